package com.landeto.modelobjects;

import app.dns.JsonManager;

import java.util.ArrayList;
import java.util.List;

import q3.c_2;

/**
 * Top-level application info, split into per-area objects. Any of these fields may be null when
 * absent.
 */
public class ApplicationInfoObject {
    @c_2("application")
    public ApplicationObject applicationObject;
    @c_2("aup")
    public AupObject aupObject;
    @c_2("company")
    public CompanyObject companyObject;
    @c_2("proxy")
    public ProxyPolicyObject proxyPolicyObject;
    @c_2("smcaInfo")
    public SmcaInfoObject smcaInfoObject;
    @c_2("zpn")
    public ZpnObject zpnObject;
    @c_2("zdx")
    public ZDXObject zdxObject;
    @c_2("userPrivacy")
    public UserPrivacyObject userPrivacyObject;
    @c_2("postureProfiles")
    public List<PostureProfileTunnelObject> postureProfileTunnelObjects;
    @c_2("oneIdData")
    public OneIdDataObject oneIdDataObject;
    @c_2("ziaPosture")
    public ZIAPostureObject ziaPostureObject;

    /**
     * Returns a new list on every call. It is empty rather than null when no posture profiles are
     * set. Each entry keeps only the posture id and result code.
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
     * Each entry is one posture rendered to JSON by JsonManager, carrying name and udid as well as
     * id and result code. A null profile list yields an empty list.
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
        // Profiles are joined as "{a}, {b}, " with a trailing separator. An empty list prints
        // "{}", and a null one prints "null".
        StringBuilder postureProfileTunnelBuilder = new StringBuilder();
        if (postureProfileTunnelObjects != null && !postureProfileTunnelObjects.isEmpty()) {
            for (PostureProfileTunnelObject postureProfileTunnelObject : postureProfileTunnelObjects) {
                postureProfileTunnelBuilder.append("{").append(postureProfileTunnelObject.toString()).append("}, ");
            }
        }
        // smcaInfoObject is never expanded, only shown as HIDDEN or null.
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
