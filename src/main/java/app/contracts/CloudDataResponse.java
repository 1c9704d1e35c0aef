/*
 * Gson-mapped reply carrying a success string and a list of cloud entries. toString wraps each
 * entry in braces followed by ", ", prints {} for an empty list and prints null when the list is
 * absent.
 */
package app.contracts;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CloudDataResponse {
    @SerializedName("success")
    public String success;
    @SerializedName("cloud_data")
    public List<CloudInfo> cloudData;

    @Override
    public String toString() {
        StringBuilder sCloudData = new StringBuilder();
        if (cloudData != null && !cloudData.isEmpty()) {
            for (CloudInfo cloudInfo : cloudData) {
                sCloudData.append("{");
                sCloudData.append(cloudInfo.toString());
                sCloudData.append("}, ");
            }
        }

        return "success : " + success +
                ", cloudData : " + (cloudData != null ? "{" + sCloudData + "}" : "null");
    }
}
