package com.landeto.tuninterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native tunnel library behind com.landeto.tuninterface.TunnelLibraryInterface
 * (a Robolectric shadow of its natives). It keeps the tunnel that the app configured: the tunnel's
 * interface addresses come from the device id it was created for, its routes and its web
 * security / private access states from the configuration the app handed it (INIT and
 * UPDATE_TUNNEL_CONFIG), and the private access authentication from the SAML assertion in it.
 * What the running tunnel meets on the network (a captive portal, a server that doesn't answer,
 * ...) and when the private access sign-in lapses are the host's to say: setNetwork,
 * expireZpaSaml. It carries no traffic. Like the library, it reads the VPN interface's descriptor
 * through tunnel.TunnelIntManager.getAppVersion and reports its events through
 * TunnelIntManager.handleTunnelEvent; a SAML update reads the app's renewed assertion from the
 * configuration that TunnelIntManager.buildConfiguration gives.
 */
@Implements(TunnelLibraryInterface.class)
public class TunnelLibraryStandIn {
    // Tunnel states as the app's TunnelState reads them from proxyState / zpnState.
    static final int STATE_OFF = 0;
    static final int STATE_ON = 1;
    static final int STATE_CONNECTING = 2;

    /**
     * What the network lets the tunnel reach: the state a running, wanted service reports (the
     * app's TunnelState code) and the events the library sends for web security and private access
     * when the tunnel meets it (-1: none; one event that both share is sent once).
     */
    public enum Network {
        OPEN(STATE_ON, 2, 6),
        CAPTIVE_PORTAL(22, 8, 8),
        SERVER_DOWN(12, 3, 7),
        SERVICE_DOWN(13, 3, 7),
        INTERNET_UNREACHABLE(14, 3, 7),
        FIREWALL_BLOCKED(15, 3, 7),
        ADAPTER_DOWN(11, 20, 20),
        SOCKETS_EXHAUSTED(16, 3, 7),
        ROOT_CERT_REJECTED(26, -1, -1),
        /** The cloud is down: disaster recovery (8, 10) where the configuration's DR policy allows it. */
        DISASTER_RECOVERY(12, 3, 7);

        final int state;
        final int proxyEvent;
        final int zpnEvent;

        Network(int state, int proxyEvent, int zpnEvent) {
            this.state = state;
            this.proxyEvent = proxyEvent;
            this.zpnEvent = zpnEvent;
        }
    }

    private static String deviceId;
    private static JsonObject configuration;
    private static int descriptor = -1;
    /** The assertion a SAML update brought, until the next configuration; and the one whose sign-in lapsed. */
    private static String renewedSaml;
    private static String lapsedSaml;
    private static boolean packetCapture;
    private static int logMode;
    private static volatile Network network = Network.OPEN;
    private static final List<String> commands = new ArrayList<>();

    /** The native library is not on this host: its load is skipped, the natives below stand in. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Resetter
    public static synchronized void reset() {
        deviceId = null;
        configuration = null;
        descriptor = -1;
        renewedSaml = null;
        lapsedSaml = null;
        packetCapture = false;
        logMode = 0;
        network = Network.OPEN;
        commands.clear();
    }

    /** The host's call: the network the tunnel meets from now on. A running tunnel reports the change. */
    public static void setNetwork(Network condition) {
        synchronized (TunnelLibraryStandIn.class) {
            if (network == condition) {
                return;
            }
            network = condition;
        }
        reportNetwork();
    }

    /**
     * The host's call: the private access sign-in lapses, as time makes it on a device. The tunnel
     * reports authentication required, whatever assertion it held, until a SAML update or a new
     * configuration brings another.
     */
    public static void expireZpaSaml() {
        synchronized (TunnelLibraryStandIn.class) {
            lapsedSaml = samlAssertion();
        }
        reportAuthentication();
    }

    private static String samlAssertion() {
        return renewedSaml != null ? renewedSaml : text("tunnelZpnObject", "samlAssertion");
    }

    private static boolean authenticated() {
        String saml = samlAssertion();
        return saml != null && !saml.isEmpty() && !saml.equals(lapsedSaml);
    }

    /** A running tunnel whose private access is wanted and not signed in asks for the sign-in. */
    private static void reportAuthentication() {
        boolean required;
        synchronized (TunnelLibraryStandIn.class) {
            required = descriptor >= 0 && zpnWanted() && !authenticated();
        }
        if (required) {
            TunnelUpcalls.event(9, ""); // ZSATUNNEL_ZPN_AUTHENTICATION_REQUIRED
        }
    }

    private static boolean drAllowed(boolean zia) {
        return network == Network.DISASTER_RECOVERY && Boolean.parseBoolean(text("drPolicyObject", zia ? "ziaAllowed" : "zpaAllowed"));
    }

    private static int state(boolean wanted, boolean zia) {
        return !wanted ? STATE_OFF : descriptor < 0 ? STATE_CONNECTING : drAllowed(zia) ? (zia ? 8 : 10) : network.state;
    }

    private static void reportNetwork() {
        int proxyEvent;
        int zpnEvent;
        synchronized (TunnelLibraryStandIn.class) {
            if (configuration == null || descriptor < 0) {
                return;
            }
            proxyEvent = !proxyWanted() ? -1 : drAllowed(true) ? 48 : network.proxyEvent;
            zpnEvent = !zpnWanted() ? -1 : drAllowed(false) ? 46 : network.zpnEvent;
        }
        if (proxyEvent >= 0) {
            TunnelUpcalls.event(proxyEvent, "");
        }
        if (zpnEvent >= 0 && zpnEvent != proxyEvent) {
            TunnelUpcalls.event(zpnEvent, "");
        }
    }

    /** The commands the app sent, in order (for tests). */
    public static synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    /** The VPN interface descriptor the tunnel runs on, or -1. */
    public static synchronized int descriptor() {
        return descriptor;
    }

    private static void record(String command) {
        commands.add(command);
    }

    private static boolean flag(String name) {
        JsonElement e = configuration == null ? null : configuration.get(name);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean proxyWanted() {
        return flag("proxyEnabled") && !flag("webSecurityOff");
    }

    private static boolean zpnWanted() {
        return flag("zpnEnabled") && !flag("zpnOff");
    }

    /** A field of one of the configuration's objects, or null. */
    private static String text(String object, String name) {
        JsonElement o = configuration == null ? null : configuration.get(object);
        JsonElement e = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Two bytes derived from the device id, so each device gets its own interface address. */
    private static int hostPart() {
        int h = deviceId == null ? 0 : deviceId.hashCode() & 0xfffe;
        return h == 0 ? 2 : h;
    }

    @Implementation
    protected static synchronized int initTunnel(String id, String tunnelConfiguration) {
        record("INIT");
        if (id == null || tunnelConfiguration == null) {
            return -1;
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(tunnelConfiguration);
        } catch (RuntimeException e) {
            return -1;
        }
        if (!parsed.isJsonObject()) {
            return -1;
        }
        deviceId = id;
        configuration = parsed.getAsJsonObject();
        return 0;
    }

    @Implementation
    protected static int startTunnel() {
        synchronized (TunnelLibraryStandIn.class) {
            record("START");
            if (configuration == null) {
                return -1;
            }
        }
        return attach();
    }

    @Implementation
    protected static int restartTunnel() {
        synchronized (TunnelLibraryStandIn.class) {
            record("RESTART");
            if (configuration == null) {
                return -1;
            }
        }
        return attach();
    }

    /** Reads the VPN interface's descriptor from the app, as the library does, and runs on it. */
    private static int attach() {
        int fd = TunnelUpcalls.tunDescriptor();
        synchronized (TunnelLibraryStandIn.class) {
            if (fd < 0) {
                descriptor = -1;
                return -1;
            }
            descriptor = fd;
        }
        TunnelUpcalls.event(13, ""); // ZSATUNNEL_START_COMPLETE
        if (network != Network.OPEN) {
            reportNetwork();
        } else if (getZpnSearchDomainsStr() != null) {
            TunnelUpcalls.event(15, ""); // ZSATUNNEL_ZPN_SEARCH_DOMAIN_COMPLETE
        }
        reportAuthentication();
        return 0;
    }

    @Implementation
    protected static synchronized int shutdownTunnel() {
        record("SHUTDOWN_TUNNEL");
        descriptor = -1;
        configuration = null;
        deviceId = null;
        renewedSaml = null;
        return 0;
    }

    private static int setFlag(String command, String name, boolean value) {
        synchronized (TunnelLibraryStandIn.class) {
            record(command);
            if (configuration == null) {
                return -1;
            }
            configuration.addProperty(name, value);
        }
        return 0;
    }

    @Implementation
    protected static int startProxy() {
        int r = setFlag("START_PROXY", "webSecurityOff", false);
        if (r == 0 && descriptor >= 0 && proxyWanted()) {
            TunnelUpcalls.event(0, ""); // ZSATUNNEL_PROXY_ON
        }
        return r;
    }

    @Implementation
    protected static int stopProxy() {
        int r = setFlag("STOP_PROXY", "webSecurityOff", true);
        if (r == 0 && descriptor >= 0) {
            TunnelUpcalls.event(1, ""); // ZSATUNNEL_PROXY_OFF
        }
        return r;
    }

    @Implementation
    protected static int startZpn() {
        int r = setFlag("START_ZPN", "zpnOff", false);
        if (r == 0 && descriptor >= 0 && zpnWanted()) {
            TunnelUpcalls.event(4, ""); // ZSATUNNEL_ZPN_ON
        }
        return r;
    }

    @Implementation
    protected static int stopZpn() {
        int r = setFlag("STOP_ZPN", "zpnOff", true);
        if (r == 0 && descriptor >= 0) {
            TunnelUpcalls.event(5, ""); // ZSATUNNEL_ZPN_OFF
        }
        return r;
    }

    @Implementation
    protected static int updateTunnelConfig(String tunnelConfiguration) {
        synchronized (TunnelLibraryStandIn.class) {
            record("UPDATE_TUNNEL_CONFIG");
            if (configuration == null || tunnelConfiguration == null) {
                return -1;
            }
            try {
                configuration = JsonParser.parseString(tunnelConfiguration).getAsJsonObject();
            } catch (RuntimeException e) {
                return -1;
            }
            renewedSaml = null;
        }
        TunnelUpcalls.event(58, ""); // ZSATUNNEL_UPDATE_CONFIG
        return 0;
    }

    @Implementation
    protected static synchronized int startPacketCapture() {
        record("START_PACKET_CAPTURE");
        packetCapture = descriptor >= 0;
        return packetCapture ? 0 : -1;
    }

    @Implementation
    protected static synchronized int stopPacketCapture() {
        record("STOP_PACKET_CAPTURE");
        packetCapture = false;
        return 0;
    }

    /** Takes the app's current assertion; one other than the lapsed one signs private access in again. */
    @Implementation
    protected static int updateZpaSaml() {
        synchronized (TunnelLibraryStandIn.class) {
            record("UPDATE_ZPA_SAML");
            if (configuration == null) {
                return -1;
            }
        }
        String saml = TunnelUpcalls.samlAssertion();
        synchronized (TunnelLibraryStandIn.class) {
            if (saml == null || saml.isEmpty() || saml.equals(lapsedSaml)) {
                return -1;
            }
            renewedSaml = saml;
        }
        TunnelUpcalls.event(21, ""); // ZSATUNNEL_ZPN_AUTHENTICATION_SUCCESS
        return 0;
    }

    @Implementation
    protected static synchronized String getTunnelState() {
        if (configuration == null) {
            return null;
        }
        boolean running = descriptor >= 0;
        JsonObject state = new JsonObject();
        state.addProperty("tunnelVersion", "stand-in");
        state.addProperty("proxyState", String.valueOf(state(proxyWanted(), true)));
        state.addProperty("zpnState", String.valueOf(state(zpnWanted(), false)));
        state.addProperty("zpnAuthState", zpnWanted() ? (authenticated() ? 0 : 1) : -1);
        state.addProperty("networkState", running ? 1 : 0);
        return state.toString();
    }

    @Implementation
    protected static synchronized String getTunnelInfo() {
        if (configuration == null) {
            return null;
        }
        int h = hostPart();
        JsonObject info = new JsonObject();
        info.addProperty("tunIp", "100.64." + (h >> 8) + "." + (h & 0xff));
        info.addProperty("tunIPv6", "fd00::64:" + Integer.toHexString(h));
        info.addProperty("dns1Ip", "100.64.0.1");
        info.addProperty("dns2Ip", "100.64.0.2");
        return info.toString();
    }

    private static JsonObject route(String address, int mask, int exclude) {
        JsonObject r = new JsonObject();
        r.addProperty("address", address);
        r.addProperty("mask", mask);
        r.addProperty("isExclude", exclude);
        return r;
    }

    /**
     * Web security takes all traffic; private access alone takes the tunnel's own range. The
     * tunnel's DNS servers are always routed in.
     */
    @Implementation
    protected static synchronized String getTunnelRoutes() {
        JsonArray routes = new JsonArray();
        if (configuration != null) {
            if (proxyWanted()) {
                routes.add(route("0.0.0.0", 0, 0));
                routes.add(route("::", 0, 0));
            } else if (zpnWanted()) {
                routes.add(route("100.64.0.0", 10, 0));
                routes.add(route("fd00::", 64, 0));
            } else {
                routes.add(route("100.64.0.0", 30, 0));
            }
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("desiredRoutes", routes);
        return wrapper.toString();
    }

    /** The well-known NAT64 prefix, while private access runs. */
    @Implementation
    protected static synchronized String getNAT64Routes() {
        JsonArray routes = new JsonArray();
        if (configuration != null && zpnWanted() && descriptor >= 0) {
            routes.add(route("64:ff9b::", 96, 0));
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("desiredRoutes", routes);
        return wrapper.toString();
    }

    /** The search domains of the configuration's forwarding profile, while private access is wanted. */
    @Implementation
    protected static synchronized String getZpnSearchDomainsStr() {
        return zpnWanted() ? text("forwardingProfileObject", "dnsSearchDomains") : null;
    }

    @Implementation
    protected static synchronized void setLogMode(int mode) {
        logMode = mode;
    }

    @Implementation
    protected static int isFipsEnabled() {
        return 0;
    }

    @Implementation
    protected static synchronized void clearLogs() {
        commands.clear();
    }
}
