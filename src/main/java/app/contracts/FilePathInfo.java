package app.contracts;

import q3.c_2;

/**
 * One path per entry in DevicePosture.filePaths, printed unmasked.
 */
public class FilePathInfo {
    @c_2("path")
    public String path;

    @Override
    public String toString() {
        return "path : " + path;
    }
}
