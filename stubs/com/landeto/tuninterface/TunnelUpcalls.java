package com.landeto.tuninterface;

import java.lang.reflect.Method;

/**
 * Part of the tunnel library stand-in (TunnelLibraryStandIn): the library's calls into the app,
 * which it makes on tunnel.TunnelIntManager by name, as native code does.
 */
final class TunnelUpcalls {
    private TunnelUpcalls() {
    }

    private static Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName("tunnel.TunnelIntManager").getMethod(name, types);
            return m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("tunnel.TunnelIntManager." + name + " unavailable", e);
        }
    }

    /** The VPN interface's descriptor, which the app hands out as getAppVersion. */
    static int tunDescriptor() {
        return (Integer) call("getAppVersion", new Class<?>[0]);
    }

    /** A tunnel event, as JSON {event, message}. */
    static void event(int code, String message) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("event", code);
        json.addProperty("message", message);
        call("handleTunnelEvent", new Class<?>[]{String.class}, json.toString());
    }

    /** The SAML assertion in the configuration the app would hand the tunnel now. */
    static String samlAssertion() {
        Object configuration = call("buildConfiguration", new Class<?>[]{boolean.class, boolean.class}, true, true);
        com.google.gson.JsonElement zpn = new com.google.gson.Gson().toJsonTree(configuration).getAsJsonObject().get("tunnelZpnObject");
        com.google.gson.JsonElement saml = zpn == null || !zpn.isJsonObject() ? null : zpn.getAsJsonObject().get("samlAssertion");
        return saml == null || saml.isJsonNull() ? null : saml.getAsString();
    }

    static int protect(int socket) {
        return (Integer) call("protectSocket", new Class<?>[]{int.class}, socket);
    }
}
