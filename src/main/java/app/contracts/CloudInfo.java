package app.contracts;

import q3.c_2;

/**
 * JSON keys cloud_name and ma_hostname fill cloud and maHostName.
 */
public class CloudInfo {
    @c_2("cloud_name")
    public String cloud;
    @c_2("ma_hostname")
    public String maHostName;

    @Override
    public String toString() {
        return "cloud : " + cloud + ", maHostName : " + maHostName;
    }
}
