/*
 * Describes one posture profile: a udid, a posture id, a name, an int type, certificate and file
 * path lists, a disk encryption check flag, ownership values and a list of OS posture entries.
 * Fields cannot be reassigned, but each list is stored as the reference passed, so changes made
 * through it show in this object and to every getter caller.
 */
package com.landeto.modelobjects;

import java.util.List;

public class PostureProfileObject {


    private final String udid;
    private final long postureId;
    private final String name;
    private final int type;
    private final List<String> certs;
    private final List<String> filePaths;
    private final boolean encCheck;
    private final List<String> ownership;
    private final List<OsPostureObject> osPostureObjects;

    /**
     * diskEncryptionCheck is the value that becomes encCheck, read back through isEncCheck.
     */
    public PostureProfileObject(String udid, long postureId, String name, int type, List<String> certs, List<String> filePaths, boolean diskEncryptionCheck, boolean check, List<String> ownership, List<OsPostureObject> osPostureObjects) {

        this.udid = udid;
        this.postureId = postureId;
        this.name = name;
        this.type = type;
        this.certs = certs;
        this.filePaths = filePaths;
        this.encCheck = diskEncryptionCheck;
        this.ownership = ownership;
        this.osPostureObjects = osPostureObjects;
    }

    public List<String> getCerts() {

        return certs;
    }

    public List<String> getFilePaths() {

        return filePaths;
    }

    public String getName() {

        return name;
    }

    public List<OsPostureObject> getOsPostureObjects() {

        return osPostureObjects;
    }

    public List<String> getOwnership() {

        return ownership;
    }

    public long getPostureId() {

        return postureId;
    }

    public int getType() {

        return type;
    }

    public String getUdid() {

        return udid;
    }

    public boolean isEncCheck() {

        return encCheck;
    }
}
