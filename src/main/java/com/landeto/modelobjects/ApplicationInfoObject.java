/*
 * Gson target grouping the nested objects of an application-info response. Its two posture methods
 * turn postureProfileTunnelObjects into DevicePostureObject items, either as objects or as JSON
 * strings. toString builds a log line that shows smcaInfoObject only as HIDDEN.
 */
package com.landeto.modelobjects;

import app.dns.JsonManager;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ApplicationInfoObject {
    @SerializedName("application")
    public ApplicationObject applicationObject;
    @SerializedName("aup")
    public AupObject aupObject;
    @SerializedName("company")
    public CompanyObject companyObject;
    @SerializedName("proxy")
    public ProxyPolicyObject proxyPolicyObject;
    @SerializedName("smcaInfo")
    public SmcaInfoObject smcaInfoObject;
    @SerializedName("zpn")
    public ZpnObject zpnObject;
    @SerializedName("zdx")
    public ZDXObject zdxObject;
    @SerializedName("userPrivacy")
    public UserPrivacyObject userPrivacyObject;
    @SerializedName("postureProfiles")
    public List<PostureProfileTunnelObject> postureProfileTunnelObjects;
    @SerializedName("oneIdData")
    public OneIdDataObject oneIdDataObject;
    @SerializedName("ziaPosture")
    public ZIAPostureObject ziaPostureObject;

    /**
     * Builds a fresh list on every call, so changing the result does not affect this object. A
     * null source list gives an empty list. Each entry becomes a DevicePostureObject from its
     * posture id and result code, in source order; three entries give three items.
     */
    public List<DevicePostureObject> getDevicePostures() {
        List<DevicePostureObject> listDevicePosture = new ArrayList<>();
        if (postureProfileTunnelObjects != null) {
            for (PostureProfileTunnelObject postureProfileTunnelObject : postureProfileTunnelObjects) {
                listDevicePosture.add(new DevicePostureObject(postureProfileTunnelObject.getPostureId(), postureProfileTunnelObject.getResultCode()));
            }
        }
        return listDevicePosture;
    }

    /**
     * Like getDevicePostures, but each item also carries the name and udid, and is serialized by
     * JsonManager.toJson into one string per entry. A null list gives an empty list.
     */
    public List<String> getDevicePostureSummaries() {
        List<String> summaryList = new ArrayList<>();
        if (postureProfileTunnelObjects != null){
            for (PostureProfileTunnelObject postureProfileTunnelObject : postureProfileTunnelObjects) {
                summaryList.add(JsonManager.toJson(new DevicePostureObject(
                        postureProfileTunnelObject.getPostureId(),
                        postureProfileTunnelObject.getResultCode(),
                        postureProfileTunnelObject.getName(),
                        postureProfileTunnelObject.getUdid()
                )));
            }
        }
        return summaryList;
    }

    @Override
    public String toString() {
        // Wraps each profile in braces followed by ", ". Two entries A and B give {A}, {B}, , and
        // the outer braces below turn that into {{A}, {B}, }. An empty list prints {}, while a
        // null list prints null.
        StringBuilder postureProfileTunnelBuilder = new StringBuilder();
        if (postureProfileTunnelObjects != null && !postureProfileTunnelObjects.isEmpty()) {
            for (PostureProfileTunnelObject postureProfileTunnelObject : postureProfileTunnelObjects) {
                postureProfileTunnelBuilder.append("{").append(postureProfileTunnelObject.toString()).append("}, ");
            }
        }
        return "applicationObject : " + (applicationObject != null ? "{" + applicationObject + "}" : "null") +
                ", aupObject : " + (aupObject != null ? "{" + aupObject + "}" : "null") +
                ", companyObject : " + (companyObject != null ? "{" + companyObject + "}" : "null") +
                ", proxyPolicyObject : " + (proxyPolicyObject != null ? "{" + proxyPolicyObject + "}" : "null") +
                ", smcaInfoObject : " + (smcaInfoObject != null ? "HIDDEN" : "null") +
                ", zpnObject : " + (zpnObject != null ? "{" + zpnObject + "}" : "null") +
                ", zdxObject : " + (zdxObject != null ? "{" + zdxObject + "}" : "null") +
                ", userPrivacyObject : " + (userPrivacyObject != null ? "{" + userPrivacyObject + "}" : "null") +
                ", postureProfileTunnelObjects : " + (postureProfileTunnelObjects != null ? "{" + postureProfileTunnelBuilder + "}" : "null") +
                ", ziaPostureObject : " + (ziaPostureObject != null ? "{" + ziaPostureObject + "}" : "null");
    }
}
