package com.landeto.modelobjects;

import q3.c_2;

/**
 * There is no constructor, so every address stays null until assigned.
 */
public class TunnelInfoObject {
    @c_2("dns1Ip")
    public String dns1Ip;
    @c_2("dns2Ip")
    public String dns2Ip;
    @c_2("dns3Ip")
    public String dns3Ip;
    @c_2("tunIPv6")
    public String tunIPv6;
    @c_2("tunIp")
    public String tunIp;
}
