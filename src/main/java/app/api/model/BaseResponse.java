package app.api.model;

import q3.c_2;

/**
 * Most response models here extend this; AppConfigResponse does not.
 */
public class BaseResponse {
    @c_2("success")
    public boolean success;

    @c_2("error_code")
    public String errorCode;

    @c_2("error_desc")
    public String errorDesc;
}
