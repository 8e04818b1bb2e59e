/* Stand-in for the vendor cloud SDK's stream model (vendor.stream.model, not served). */
package vendor.stream.model;

/**
 * What one cloud playback is playing: the channel, the camera, the video URL and its file type.
 */
public class PlayInfo {
    public int channelId;
    public String cameraId;
    public String videoUrl;
    public String fileType;
}
