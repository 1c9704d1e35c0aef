/*
 * Gson model for a device reply that adds login name, device key pair, service id, status and
 * company id to BaseResponse.
 */
package app.api.model;

import com.google.gson.annotations.SerializedName;

public class DeviceResponse extends BaseResponse {

    @SerializedName("loginName")
    public String loginName;

    @SerializedName("devicePubKey")
    public String devicePubKey;

    @SerializedName("devicePrivKey")
    public String devicePrivKey;

    @SerializedName("serviceId")
    public String serviceId;

    /**
     * deviceId is a numeric long, while oneIdDeviceId below is a separate string id.
     */
    @SerializedName("deviceId")
    public long deviceId;

    @SerializedName("status")
    public String status;

    @SerializedName("companyId")
    public int companyId;

    @SerializedName("oneIdDeviceId")
    public String oneIdDeviceId;

}
