/*
 * Immutable pair of an SDK version and a security patch date, both kept as strings exactly as
 * passed in.
 */
package com.landeto.modelobjects;

public class OsPostureObject {

    private final String sdkVersion;
    private final String securityPatchDate;

    public OsPostureObject(String sdkVersion, String securityPatchDate) {

        this.sdkVersion = sdkVersion;
        this.securityPatchDate = securityPatchDate;
    }

    public String getSdkVersion() {

        return sdkVersion;
    }

    public String getSecurityPatchDate() {

        return securityPatchDate;
    }
}
