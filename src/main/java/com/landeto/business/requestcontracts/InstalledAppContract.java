/*
 * Immutable entry of the installed-app upload: the constructor sets the three final fields once,
 * and Gson writes them under the snake_case keys given by their SerializedName annotations.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

/**
 * One installed app in the app-list upload ("apps_data" of AppDataContract).
 */
public class InstalledAppContract {

    @SerializedName("app_name")
    public final String appName;

    @SerializedName("package_name")
    public final String packageName;

    @SerializedName("app_icon")
    public final String appIcon;

    public InstalledAppContract(String appName, String packageName, String appIcon) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIcon = appIcon;
    }
}
