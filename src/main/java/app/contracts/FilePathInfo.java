/*
 * Gson-mapped single file path, printed by toString as path : value.
 */
package app.contracts;

import com.google.gson.annotations.SerializedName;

public class FilePathInfo {
    @SerializedName("path")
    public String path;

    @Override
    public String toString() {
        return "path : " + path;
    }
}
