package app.contracts;

import java.util.List;

import q3.c_2;

public class CloudDataResponse {
    @c_2("success")
    public String success;
    @c_2("cloud_data")
    public List<CloudInfo> cloudData;

    @Override
    public String toString() {
        // A null list prints "null", an empty one "{}", and each entry "{...}, " inside the outer
        // braces.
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
