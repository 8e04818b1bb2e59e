package app.error;

/**
 * An SDK error as handed to the app: the final errorCode, the module that raised it and a short
 * description. EZPlayer posts it as message 103.
 */
public class ErrorInfo {
    public int errorCode;
    public int moduleCode;
    public String description;

    public ErrorInfo(int moduleCode, int errorCode, String description) {
        this.moduleCode = moduleCode;
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{module=" + moduleCode + ", code=" + errorCode + ", " + description + "}";
    }
}
