package app.api.model;

import java.util.List;

import q3.c_2;

public class MaCloudsResponse extends BaseResponse {
    /**
     * The field name differs from its key, maClouds.
     */
    @c_2("maClouds")
    public List<CloudServiceInfo> maCloudContract;
}
