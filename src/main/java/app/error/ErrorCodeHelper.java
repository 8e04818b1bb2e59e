package app.error;

/**
 * Turns a module number and that module's code into an ErrorInfo. Module 2 is the SDK itself
 * (400034 = play timeout); module 31 passes the media player's own codes through.
 */
public class ErrorCodeHelper {
    public static final int MODULE_SDK = 2;
    public static final int MODULE_PLAYER = 31;

    public static ErrorInfo getErrorInfo(int module, int code) {
        String description;
        if (module == MODULE_SDK && code == 400034) {
            description = "play timeout";
        } else if (module == MODULE_PLAYER) {
            description = "player error " + code;
        } else {
            description = "error " + code;
        }
        return new ErrorInfo(module, code, description);
    }
}
