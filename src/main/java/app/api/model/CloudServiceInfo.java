package app.api.model;

import q3.c_2;

/**
 * Element type of MaCloudsResponse.maCloudContract.
 */
public class CloudServiceInfo {

    @c_2(value="name")
    public String name;

    @c_2(value="hostname")
    public String hostname;

    @c_2(value="serviceId")
    public String serviceId;

}
