package com.oblatix.stream;

/**
 * Parameters of a cloud-recording download. While a player holds one, its stream client
 * downloads instead of previewing or playing back.
 */
public class DownloadCloudParam {
}
