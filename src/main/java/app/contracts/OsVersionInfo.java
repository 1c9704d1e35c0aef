package app.contracts;

import q3.c_2;

/**
 * JSON "osVersion" fills sdkVersion and "buildNumber" fills securityPatchDate.
 */
public class OsVersionInfo {
    @c_2("osVersion")
    public String sdkVersion;
    @c_2("buildNumber")
    public String securityPatchDate;

    @Override
    public String toString() {
        return "sdkVersion : " + sdkVersion +
                ", securityPatchDate : " + securityPatchDate;
    }
}
