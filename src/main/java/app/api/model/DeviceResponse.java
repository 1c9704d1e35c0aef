package app.api.model;

import q3.c_2;

public class DeviceResponse extends BaseResponse {

    @c_2("loginName")
    public String loginName;

    @c_2("devicePubKey")
    public String devicePubKey;

    @c_2("devicePrivKey")
    public String devicePrivKey;

    @c_2("serviceId")
    public String serviceId;

    /**
     * deviceId is a long, while companyId is an int and oneIdDeviceId a String.
     */
    @c_2("deviceId")
    public long deviceId;

    @c_2("status")
    public String status;

    @c_2("companyId")
    public int companyId;

    @c_2("oneIdDeviceId")
    public String oneIdDeviceId;

}
