package com.landeto.modelobjects;

/**
 * Holds the ZDX disable password
 */
public class ZDXObject {

    /**
     * Password for disabling the ZDX service
     */
    private String zdxDisablePassword;

    /**
     * Set ZDX disable password
     * @param zdxDisablePassword
     */
    public void setZdxDisablePassword(String zdxDisablePassword) {
        // There is no getter for this value, so it can be set but not read back through this
        // class.
        this.zdxDisablePassword = zdxDisablePassword;
    }

    @Override
    public String toString() {
        // The password is never written out. Only whether it is set appears, as HIDDEN or null.
        return "zdxDisablePassword : " + (zdxDisablePassword != null ? "HIDDEN" : "null");
    }
}
