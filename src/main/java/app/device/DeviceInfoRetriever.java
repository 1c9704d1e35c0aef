/*
 * Gathers identifiers and properties of the running Android device into one DeviceObject held by a
 * double-checked singleton. The private constructor builds that object at once through
 * initDeviceObject. It pulls in the UDID (from preferences, a validated file or a name-based UUID
 * of the Android ID), a hashed ID trimmed to fit beside the user's e-mail domain, a hashed device
 * UID and build fields. getDeviceObject refills the UDID and the trimmed ID when they are empty.
 * updateChromeOsIps parses getprop output and stores the Chrome OS host IP, DNS list and gateway
 * on the same object, while the emulator and root checks are static and touch no shared state.
 */
package app.device;

import app.devicemanager.DeviceManager;
import app.devicemanager.FileManager;
import app.devicemanager.SessionPreferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.DeviceObject;

import crypto.IdHasher;
import app.constants.LogLevel;
import app.network2.NetworkMonitor;
import rootcheck.RootChecker;
import app.util.ExceptionFormatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class DeviceInfoRetriever {
    private static final String TAG = "DeviceInfoRetriever";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DeviceInfoRetriever instance;
    /**
     * Built by the constructor and replaceable through setDeviceObject; getDeviceObject rebuilds
     * it if it is null.
     */
    private DeviceObject deviceObject;
    private final DeviceManager preferences = DeviceManager.getInstance();
    /**
     * Filled with exact, case-sensitive manufacturer strings at the end of initDeviceObject;
     * isQuirkDevice compares the object's manufacturer against it.
     */
    private final Set<String> quirkManufacturers = new HashSet<>();

    private DeviceInfoRetriever() {
        initDeviceObject();
    }

    private boolean containsQuirk(String manufacturer) {
        return quirkManufacturers.contains(manufacturer);
    }

    private String getBuildId() {
        return Build.ID;
    }

    private String getFingerprint() {
        return Build.FINGERPRINT;
    }

    private String getHardware() {
        return Build.HARDWARE;
    }

    /**
     * Only the first caller that still finds no instance while holding the class lock builds one,
     * so initDeviceObject runs once per process through this path.
     */
    public static DeviceInfoRetriever getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoRetriever.class) {
                if (instance == null) {
                    instance = new DeviceInfoRetriever();
                }
            }
        }
        return instance;
    }

    private String getModel() {
        return Build.MODEL;
    }

    private String getFallbackId() {
        return "12345";
    }

    /**
     * Gives for example "Android-14", or "chromeOS Android-14" when running on Chrome OS;
     * getUserAgent puts it in front of the ABI list.
     */
    private String getOsVersionString() {
        StringBuilder osVersion = new StringBuilder();
        if (Application.isChromeOs()) {
            osVersion.append("chromeOS ");
        }
        osVersion.append("Android-");
        return osVersion.append(Build.VERSION.RELEASE).toString();
    }

    /**
     * Returns an empty string when hashing throws, so callers get "" rather than an exception.
     */
    private String computeDeviceUid(String androidId, String buildInfo) {
        try {
            return IdHasher.hashDeviceUid(androidId, buildInfo);
        } catch (Exception e) {
            ZLogger.e(TAG, "Exception while retrieving device UID: " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
        }
        return "";
    }

    /**
     * Looks the key up under the "arc.net." prefix and prefers a non-empty "vendor."-prefixed
     * entry: for "host_dns" it tries "vendor.arc.net.host_dns", then "arc.net.host_dns", and
     * yields "" when neither exists.
     */
    private String getChromeOsProp(HashMap<String, String> props, String key) {
        key = "arc.net." + key;
        String value = "";
        String tempValue;
        if ((tempValue = props.get("vendor." + key)) != null && !tempValue.isEmpty()) {
            value = tempValue;
        } else if ((tempValue = props.get(key)) != null) {
            value = tempValue;
        }
        return value;
    }

    /**
     * A stored external device ID wins outright; otherwise a UDID is resolved only while none is
     * stored, and the stored value is what this and every later call return.
     */
    private String getUdid() {
        // Check if UDID is already present in preferences
        String udid = preferences.getExternalDeviceId();
        if (udid != null && !udid.isEmpty()) {
            return udid; // Return cached UDID if available
        }

        try {
            // Only resolve a UDID when none is stored yet
            if (preferences.getDeviceUdid() == null) {
                FileManager fileManager = new FileManager(Application.getAppContext());
                File udidFile = new File(Application.getMetaDir(), "Zdinfo");

                udid = null;
                // The file content is used only when it is a well-formed UUID; anything else falls
                // through to the Android ID.
                if (udidFile.exists()) {
                    udid = readStoredUdid(fileManager, "Zdinfo");
                    if (udid != null) {
                        ZLogger.logAtLevel(TAG, "Valid UDID exists " + udid, LogLevel.DEBUG);
                    }
                }

                // Fallback to generating UUID from Android ID if necessary
                if (udid == null) {
                    ZLogger.logAtLevel(TAG, "Valid UDID does not exist, so returning android id", LogLevel.DEBUG);
                    // Name-based UUID built from the Android ID bytes in the default charset, so
                    // the same Android ID always yields the same UDID.
                    udid = UUID.nameUUIDFromBytes(getAndroidId().getBytes()).toString();
                }

                // Cache the UDID in preferences
                preferences.setDeviceUdid(udid);
            }
        } catch (Exception e) {
            ZLogger.logAtLevel(TAG, "Error while getting UDID: " + e.getLocalizedMessage(), LogLevel.ERROR);
            ZLogger.logAtLevel(TAG, Arrays.toString(e.getStackTrace()), LogLevel.ERROR);
        }

        // If an exception struck before setDeviceUdid, this returns whatever was stored before,
        // which may be null.
        return preferences.getDeviceUdid(); // Return the final UDID from preferences
    }

    /**
     * Reads and validates UDID from the given file.
     */
    private String readStoredUdid(FileManager fileManager, String fileName) {
        String metaContent = fileManager.readFile(Application.getMetaDir(), fileName);
        String uuidPattern = "[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}";

        // Pattern.matches needs the whole content to match, so a trailing newline or extra
        // whitespace makes the file count as invalid.
        if (metaContent == null || !Pattern.matches(uuidPattern, metaContent)) {
            return null; // Missing or invalid UDID format
        }

        return metaContent;
    }

    /**
     * fqdn is the registration e-mail's domain. The UDID is hashed and cut so that the hash, one
     * separator and the domain fit in 63 characters: for "corp.example" (12 characters) the limit
     * is 63 - 13 = 50, so a longer hash keeps its first 50 characters.
     */
    private String getZpaId(String fqdn) {
        String zpaId = getUdid();
        try {
            int limit = 63 - (fqdn.length() + 1);
            zpaId = IdHasher.hashId(zpaId);
            if (zpaId != null && limit < zpaId.length()) {
                zpaId = zpaId.substring(0, limit);
            }
        } catch (Exception ex) {
            // On failure the value reached so far is returned: the raw UDID if hashing threw, or
            // the untrimmed hash if cutting it did.
            ZLogger.e(TAG, "ZPA Id Error: " + ex.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(ex));
        }

        return zpaId;
    }

    /**
     * True as soon as any enabled input method has the fixed marker in its lower-cased service
     * name or ID; an empty list gives false.
     */
    private static boolean hasEmulatorIme() {
        InputMethodManager imm =
                (InputMethodManager)
                        Application.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> methods = imm.getEnabledInputMethodList();
        if (methods.isEmpty()) {
            return false;
        }
        for (InputMethodInfo method : methods) {
            final String serviceName = method.getServiceName().toLowerCase(Locale.ROOT);
            final String id = method.getId().toLowerCase(Locale.ROOT);
            if (serviceName.contains("memuime".toLowerCase(Locale.ROOT))
                    || id.contains("memuime".toLowerCase(Locale.ROOT))) {
                ZLogger.v(TAG, "serviceName : " + serviceName + " id : " + id);
                return true;
            }
        }
        return false;
    }

    private void initDeviceObject() {
        SessionPreferences sessionManager = SessionPreferences.getInstance();
        String process = "";
        try {
            String email = sessionManager.getUserObject().getEmail();
            if (email != null) process = email.split("@")[1];
            else ZLogger.e(TAG, "email for registration found : null");
        } catch (Exception e) {
            ZLogger.errorWithStackTrace(TAG, " Error while fetching domain", e);
        }
        String appVersion = Application.getAppVersion();
        // Java evaluates arguments left to right, so getUdid stores the UDID before getZpaId, and
        // getUserDeviceUid when the Android ID is empty, call it again and read the cached value.
        deviceObject =
                new DeviceObject(
                        getUdid(),
                        "",
                        getFallbackId(),
                        Build.MANUFACTURER,
                        getModel(),
                        appVersion,
                        Build.VERSION.RELEASE,
                        isRooted(),
                        Locale.getDefault().getLanguage(),
                        "",
                        getAndroidId(),
                        sessionManager.getUserObject().getLoginName(),
                        getBuildId(),
                        getFingerprint(),
                        getZpaId(process),
                        getUserDeviceUid(),
                        getDeviceName());


        // Quirk manufacturer Added Xiaomi and Fujitsu
        quirkManufacturers.add("Xiaomi");
        quirkManufacturers.add("FUJITSU");
    }

    /**
     * Reads ro.kernel.qemu through a getprop child process, then ORs many build-field heuristics.
     * && binds tighter than ||, so each exclusion, such as the manufacturer test beside the
     * reference-board check, applies only to its own clause.
     */
    public static boolean isEmulator() {
        String qemu = "";
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.kernel.qemu");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            // readLine yields null on empty output; Objects.equals below treats null as not equal
            // to "1".
            qemu = reader.readLine();
        } catch (IOException ignored) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The first clause needs both the manufacturer and brand checks plus one of the two
        // sdk_gphone fingerprint, product and model patterns.
        boolean result = Build.MANUFACTURER.equals("Google")
                && Build.BRAND.equals("google")
                && ((Build.FINGERPRINT.startsWith("google/sdk_gphone_")
                && Build.FINGERPRINT.endsWith(":user/release-keys")
                && Build.PRODUCT.startsWith("sdk_gphone_")
                && Build.MODEL.startsWith("sdk_gphone_"))

                //alternative
                || (Build.FINGERPRINT.startsWith("google/sdk_gphone64_")
                && (Build.FINGERPRINT.endsWith(":userdebug/dev-keys")
                || Build.FINGERPRINT.endsWith(":user/release-keys"))
                && Build.PRODUCT.startsWith("sdk_gphone64_")
                && Build.MODEL.startsWith("sdk_gphone64_"))
        )
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.toLowerCase(Locale.ROOT).contains("droid4x")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || "QC_Reference_Phone".equals(Build.BOARD) && !"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HOST.startsWith("Build") && !Build.MANUFACTURER.equals("Sony")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || "google_sdk".equals(Build.PRODUCT)
                || Build.PRODUCT.toLowerCase(Locale.ROOT).contains("nox")
                || Build.BOARD.toLowerCase(Locale.ROOT).contains("nox")
                || Build.PRODUCT.contains("sdk_google")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("sdk_x86")
                || Build.PRODUCT.contains("sdk_gphone64_arm64")
                || Build.PRODUCT.contains("vbox86p")
                || Build.PRODUCT.contains("emulator")
                || Build.PRODUCT.contains("simulator")
                || hasEmulatorIme()
                || Objects.equals(qemu , "1");
        // The properties that drove the decision are logged only for a positive result.
        if (result) {
            ZLogger.v(TAG, "getprop ro.kernel.qemu : " + qemu);
            ZLogger.v(TAG, "Build.MANUFACTURER : " + Build.MANUFACTURER);
            ZLogger.v(TAG, "Build.BRAND : " + Build.BRAND);
            ZLogger.v(TAG, "Build.FINGERPRINT : " + Build.FINGERPRINT);
            ZLogger.v(TAG, "Build.PRODUCT : " + Build.PRODUCT);
            ZLogger.v(TAG, "Build.MODEL : " + Build.MODEL);
            ZLogger.v(TAG, "Build.HARDWARE : " + Build.HARDWARE);
            ZLogger.v(TAG, "Build.BOARD : " + Build.BOARD);
            ZLogger.v(TAG, "Build.HOST : " + Build.HOST);
        }

        return result;
    }

    /**
     * Delegates to RootChecker with its own logging turned off and logs only the boolean outcome.
     */
    public static boolean isRooted() {
        boolean result;
        RootChecker rootBean = new RootChecker(Application.getAppContext());
        rootBean.setLogging(false);
        result = rootBean.isRooted();
        ZLogger.i(TAG, "Root check result : " + result);

        return result;
    }

    /**
     * Exact, case-sensitive lookup in the set, so a manufacturer string that differs only in case
     * does not count.
     */
    public boolean isQuirkDevice() {
        return containsQuirk(deviceObject.getManufacturer());
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        return Settings.Secure.getString(Application.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Joins the supported ABIs with commas and drops the trailing one: {"arm64-v8a",
     * "armeabi-v7a"} gives "arm64-v8a,armeabi-v7a".
     */
    public String getAbis() {
        StringBuilder abis = new StringBuilder();
        for (String s : Build.SUPPORTED_ABIS) {
            abis.append(s).append(",");
        }
        return abis.substring(0, abis.length() - 1);
    }

    /**
     * Lazily rebuilds the object and refills an empty UDID or trimmed ID, for instance on an
     * object supplied through setDeviceObject without them. Unlike initDeviceObject, a missing "@"
     * here yields an empty domain without throwing.
     */
    public DeviceObject getDeviceObject() {
        if (deviceObject == null) {
            initDeviceObject();
        }
        if (deviceObject.getUdid() == null || deviceObject.getUdid().isEmpty()) {
            deviceObject.setUdid(getUdid());
        }
        if (deviceObject.getZpnId() == null || deviceObject.getZpnId().isEmpty()) {
            String email = SessionPreferences.getInstance().getUserObject().getEmail();
            String[] values = email != null ? email.split("@") : new String[0];
            String process = values.length > 1 ? values[1] : ""; // domain part of the registration e-mail
            deviceObject.setZpnId(getZpaId(process));
        }

        return deviceObject;
    }

    /**
     * Falls back to the UDID when the Android ID is null or empty, and hashes it together with
     * model plus hardware; returns "" if hashing fails.
     */
    public String getUserDeviceUid() {
        String androidId = getAndroidId();
        if (androidId == null || androidId.isEmpty()) androidId = getUdid();
        String deviceUid = computeDeviceUid(androidId, getModel() + getHardware());
        ZLogger.d(TAG, "device uid: " + deviceUid);
        return deviceUid;
    }

    /**
     * Uses the global device-name setting, or Build.MODEL when that setting is absent.
     */
    public String getDeviceName() {
        String deviceName = Settings.Global.getString(Application.getAppContext().getContentResolver(), Settings.Global.DEVICE_NAME);
        if (deviceName == null) {
            deviceName = Build.MODEL;
        }
        return deviceName;
    }

    /**
     * For example "Android-14;arm64-v8a,armeabi-v7a".
     */
    public String getUserAgent() {
        String userAgent = getOsVersionString();
        userAgent += ";" + getAbis();
        return userAgent;
    }

    /**
     * Reads the JVM proxy system properties; with neither set the result is "Not Set:Not Set".
     */
    public String getProxySetting() {
        String httpProxyHost = System.getProperty("http.proxyHost");
        String httpProxyPort = System.getProperty("http.proxyPort");

        // Set default values if empty or null
        httpProxyHost = (httpProxyHost == null || httpProxyHost.isEmpty()) ? "Not Set" : httpProxyHost;
        httpProxyPort = (httpProxyPort == null || httpProxyPort.isEmpty()) ? "Not Set" : httpProxyPort;
        ZLogger.d(TAG, "Current proxy setting: " + httpProxyHost + ":" + httpProxyPort);

        return httpProxyHost + ":" + httpProxyPort;
    }

    public void setDeviceObject(DeviceObject deviceObject) {
        this.deviceObject = deviceObject;
    }

    /**
     * Runs getprop and keeps each "[key]: [value]" line in a map, then writes the IP, DNS list and
     * gateway onto the device object. Host-wide keys win. Only when they are empty does the
     * network type 0, 1 or 3 pick the ethernet, wifi or cellular key, and any other type leaves
     * the value empty.
     */
    public void updateChromeOsIps() {
        NetworkMonitor preference = NetworkMonitor.getInstance();
        int networkType = preference.getNetworkType();

        HashMap<String, String> chromeosProps = new HashMap<>();
        BufferedReader reader = null;
        try {
            Process process = new ProcessBuilder().command("/system/bin/getprop").redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));

            String line;
            while ((line = reader.readLine()) != null) {
                String[] keyValue = line.split(":", 2);
                if (keyValue.length == 2) {
                    keyValue[0] = keyValue[0].replace("[", "").replace("]", "").trim();
                    keyValue[1] = keyValue[1].replace("[", "").replace("]", "").trim();
                    chromeosProps.put(keyValue[0], keyValue[1]);
                }
            }
        } catch (IOException e) {
            ZLogger.d(TAG, "Exception updateChromeOsIpAndDNS : " + e.getMessage());
        }

        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }

        // With no properties, as when the process could not start, the device object's Chrome OS
        // fields stay unchanged.
        if (chromeosProps.isEmpty()) return;

        // Update ip
        String ipAddress = getChromeOsProp(chromeosProps, "ipv4.host_address");
        if (ipAddress.isEmpty()) {
            switch (networkType) {
                case 0 -> ipAddress = getChromeOsProp(chromeosProps, "ipv4.host_eth_address");
                case 1 -> ipAddress = getChromeOsProp(chromeosProps, "ipv4.host_wifi_address");
                case 3 -> ipAddress = getChromeOsProp(chromeosProps, "ipv4.host_cell_address");
            }
        }
        // getDeviceObject rebuilds the object first if it is null.
        getDeviceObject().setChromeDeviceIp(ipAddress);

        // Update DNS (comma-separated list)
        String dns = getChromeOsProp(chromeosProps, "host_dns");
        if (dns.isEmpty()) {
            switch (networkType) {
                case 0 -> dns = getChromeOsProp(chromeosProps, "host_eth_dns");
                case 1 -> dns = getChromeOsProp(chromeosProps, "host_wifi_dns");
                case 3 -> dns = getChromeOsProp(chromeosProps, "host_cell_dns");
            }
        }
        List<String> dnsList = new ArrayList<>();
        // Guarded because splitting "" on commas would give a one-element list holding "".
        if (!dns.isEmpty()) dnsList.addAll(Arrays.asList(dns.split(",")));

        ZLogger.d(TAG," All Client DNS IPs:" + dnsList);
        getDeviceObject().setChromeDeviceDNS(dnsList);

        String gateway = getChromeOsProp(chromeosProps,"ipv4.host_gateway");
        getDeviceObject().setChromeGatewayIp(gateway);

        ZLogger.i(TAG, "updatedChromebookIPs ip:" + ipAddress +
                " gateway:" + gateway +
                " dns:" + dns);
    }
}
