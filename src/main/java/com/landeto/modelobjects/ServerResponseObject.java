package com.landeto.modelobjects;

/**
 * The result of one server request: success, the error code and message, and the parsed data
 * (a model object or a list, which the caller casts to what the request returns).
 */
public class ServerResponseObject {
    private boolean success;
    private int errorCode;
    private String errorMessage;
    private Object data;

    public ServerResponseObject(boolean success, int errorCode, String errorMessage) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "success : " + success + ", errorCode : " + errorCode + ", errorMessage : " + errorMessage;
    }
}
