/*
 * Gson model for a reply that carries a list of CloudServiceInfo entries on top of BaseResponse.
 */
package app.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MaCloudsResponse extends BaseResponse {
    /**
     * The Java name differs from the JSON key, which is still "maClouds".
     */
    @SerializedName("maClouds")
    public List<CloudServiceInfo> maCloudContract;
}
