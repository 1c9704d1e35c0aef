package app.zpn;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the One ID ZPA registration: the device's ZPN id and its certificate signing request.
 */
public class ZpnRegistrationRequest {

    @SerializedName("zpnId")
    public String zpnId;

    @SerializedName("csr")
    public String csr;
}
