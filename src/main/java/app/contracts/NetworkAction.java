package app.contracts;

import q3.c_2;

/**
 * Holds the same byte-typed actionType and networkType as ProxyConfig.
 */
public class NetworkAction {
    @c_2("actionType")
    public byte actionType;
    @c_2("networkType")
    public byte networkType;

    @Override
    public String toString() {
        return "actionType : " + actionType + ", networkType : " + networkType;
    }
}
