package app.api.model;

import q3.c_2;

/**
 * Gets its success and error fields from BaseResponse.
 */
public class RegistrationResponse extends BaseResponse {
    @c_2("zdxEnabled")
    public boolean zdxEnabled;

    @c_2("zpaEnabled")
    public boolean zpaEnabled;

    @c_2("ziaEnabled")
    public boolean ziaEnabled;

    @c_2("registrationToken")
    public String registrationToken;

}
