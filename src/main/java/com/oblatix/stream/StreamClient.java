/*
 * Contract for a stream client covering preview, playback, cloud download, data callbacks, play
 * port and parameters. NativeStreamClient returns its native calls' int status codes through it.
 */
package com.oblatix.stream;

public interface StreamClient {

    void unregister();

    int startPreview();

    int stopPreview();

    int stopDownloadFromCloud();

    int startDownloadFromCloud(DownloadCloudParam param);

    int startPlayback(String startTime, String endTime, String sessionId);

    int stopPlayback();

    void setDataCallback(boolean enable);

    String getPlayInfo();

    int getClientType();

    void setPlayPort(int port);

    int setCallback(EZStreamCallback callback);

    int updateParam(InitParam param);
}
