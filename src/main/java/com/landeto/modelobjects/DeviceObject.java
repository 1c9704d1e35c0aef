/*
 * Holds one device's identity and platform details, such as hardware ids, OS build, locale, owner
 * and rooted state, plus network details filled in after construction. Most fields are final and
 * come from a single positional constructor. udid, zpnId, the tunnel interface name and the three
 * chrome network fields can be changed through setters. toString lists every field and replaces
 * only zpnId with HIDDEN.
 */
package com.landeto.modelobjects;

import java.util.ArrayList;
import java.util.List;

public class DeviceObject {
    /**
     * The three chrome fields start as an empty string or empty list rather than null, so their
     * getters return non-null values until a setter stores null.
     */
    private String chromeDeviceIp         = "";
    private String chromeGatewayIp        = "";
    private List<String> chromeDeviceDNS  = new ArrayList<String>();
    /**
     * Not a constructor argument, so it stays null until setTunInterface is called.
     */
    private String tunInterface;
    private String udid;
    private final String macAddress;
    private final String notificationKey;
    private final String manufacturer;
    private final String model;
    private final String carrier;
    private final String OSVersion;
    private final boolean rooted;
    private final String locale;
    private final String miscellaneousInfo;
    private final String hardwareId;
    private final String owner;
    private final String buildId;
    private final String fingerprint;
    private String zpnId;
    private final String deviceUid;
    private final String deviceHostname;

    /**
     * Takes seventeen positional arguments, sixteen of them strings. Swapping two of them compiles
     * without error and silently stores values in the wrong fields, so call sites must keep this
     * exact order.
     */
    public DeviceObject(String udid, String macAddress, String notificationKey, String manufacturer, String model, String carrier, String OSVersion, boolean rooted, String locale, String miscellaneousInfo, String hardwareId, String owner, String buildId, String fingerprint, String zpnId, String deviceUid, String deviceHostname) {
        this.udid = udid;
        this.macAddress = macAddress;
        this.notificationKey = notificationKey;
        this.manufacturer = manufacturer;
        this.model = model;
        this.carrier = carrier;
        this.OSVersion = OSVersion;
        this.rooted = rooted;
        this.locale = locale;
        this.miscellaneousInfo = miscellaneousInfo;
        this.hardwareId = hardwareId;
        this.owner = owner;
        this.buildId = buildId;
        this.fingerprint = fingerprint;
        this.zpnId = zpnId;
        this.deviceUid = deviceUid;
        this.deviceHostname = deviceHostname;
    }

    public void setZpnId(String zpnId) {
        this.zpnId = zpnId;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getCarrier() {
        return carrier;
    }

    public List<String> getChromeDeviceDNS() {
        // Returns the stored list rather than a copy, so any change the caller makes shows up in
        // this object.
        return chromeDeviceDNS;
    }

    public String getChromeDeviceIp() {
        return chromeDeviceIp;
    }

    public String getChromeGatewayIp() {
        return chromeGatewayIp;
    }

    public String getDeviceHostname() {
        return deviceHostname;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getLocale() {
        return locale;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMiscellaneousInfo() {
        return miscellaneousInfo;
    }

    public String getModel() {
        return model;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public String getOwner() {
        return owner;
    }

    public String getTunInterface() {
        return tunInterface;
    }

    public String getUdid() {
        return udid;
    }

    public String getZpnId() {
        return zpnId;
    }

    @Override
    public String toString() {
        // Every field except zpnId is printed as stored, and null values print as the text null.
        // The DNS list gets an extra pair of braces: a list holding two servers a and b prints as
        // {[a, b]}.
        return "udid : " + getUdid()
                + ", macAddress : " + getMacAddress() + ", "
                + "notificationKey : " + getNotificationKey()
                + ", manufacturer : " + getManufacturer()  + ", "
                + "model : " + getModel()
                + ", carrier : " + getCarrier()  + ", "
                + "OSVersion : " + getOSVersion()
                + ", rooted : " + isRooted()     + ", "
                + "locale : " + getLocale()
                + ", miscellaneousInfo : " + getMiscellaneousInfo() + ", "
                + "hardwareId : " + getHardwareId()
                + ", owner : " + getOwner()      + ", "
                + "buildId : " + getBuildId()
                + ", fingerprint : " + getFingerprint() + ", "
                + "zpnId : " + ((zpnId != null) ? "HIDDEN" : "null")
                + ", deviceUid : " + getDeviceUid() + ", "
                + "deviceHostname : " + getDeviceHostname()
                + ", TunInterface : " + getTunInterface()
                + ", chromeDeviceIp : " + getChromeDeviceIp()
                + ", chromeGatewayIp : " + getChromeGatewayIp()
                + ", chromeDeviceDNS : " +
                ((getChromeDeviceDNS() != null)
                ? "{" + getChromeDeviceDNS() + "}" : "null");
    }

    public boolean isRooted() {
        return rooted;
    }

    public void setChromeDeviceDNS(List<String> chromeDeviceDNS) {
        // Keeps the caller's list reference. Passing null makes toString print null for this
        // field.
        this.chromeDeviceDNS = chromeDeviceDNS;
    }

    public void setChromeDeviceIp(String chromeDeviceIp) {
        this.chromeDeviceIp = chromeDeviceIp;
    }

    public void setChromeGatewayIp(String chromeGatewayIp) {
        this.chromeGatewayIp = chromeGatewayIp;
    }

    public void setTunInterface(String tunInterface) {
        this.tunInterface = tunInterface;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
