package com.landeto.business.responsecontracts;

import q3.c_2;

/**
 * Carries the proxy user name and password as plain strings.
 */
public class SMCAResponseContract {
    @c_2("smca_id")
    public String smcaId;
    @c_2("user_id")
    public String userId;
    @c_2("proxy_username")
    public String proxyUserName;
    @c_2("proxy_password")
    public String proxyPassword;
}
