package app.contracts;

public class LogUploadResponse {
    @q3.c_2("error")
    public String error;

    /**
     * This is a boolean; the error text itself is in the error field.
     */
    @q3.c_2("errorMessage")
    public boolean errorMessage;

    @q3.c_2("logUrl")
    public String logUrl;

    @q3.c_2("success")
    public boolean success;

    @Override
    public String toString() {
        return "success : " + this.success + ", errorMessage : " + this.errorMessage + ", error : " + this.error + ", logUrl : " + this.logUrl;
    }
}
