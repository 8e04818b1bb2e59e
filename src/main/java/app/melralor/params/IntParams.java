/*
 * Report payload with a code, text, frame width and height, and a bitrate.
 */
package app.melralor.params;

public class IntParams extends BaseParams {
    public int code;
    public String text;
    public int width;
    public int height;
    public int bitrate;
}
