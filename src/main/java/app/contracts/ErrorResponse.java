package app.contracts;

import q3.c_2;

/**
 * The JSON key "error" fills errorCode; all three values are strings.
 */
public class ErrorResponse {
    @c_2("success")
    public String success;
    @c_2("error")
    public String errorCode;
    @c_2("errorMessage")
    public String errorMessage;

    @Override
    public String toString() {
        return "success : " + success +
                ", errorCode : " + errorCode +
                ", errorMessage : " + errorMessage;
    }
}
