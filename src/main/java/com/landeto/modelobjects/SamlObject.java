/*
 * Holds the SAML sign-on settings as four immutable values set once in the constructor: whether
 * SAML is enabled, its URL, whether mobile SSO applies, and a login URL. The getters return them
 * unchanged.
 */
package com.landeto.modelobjects;

public class SamlObject {
    private final String loginUrl;
    private final boolean mobileSSO;
    private final boolean samlEnabled;
    private final String samlUrl;

    public SamlObject(boolean samlEnabled, String samlUrl, boolean mobileSSO, String loginUrl) {
        this.samlEnabled = samlEnabled;
        this.samlUrl = samlUrl;
        this.mobileSSO = mobileSSO;
        this.loginUrl = loginUrl;
    }

    public String getLoginUrl() {
        return this.loginUrl;
    }

    public String getSamlUrl() {
        return this.samlUrl;
    }

    public boolean isMobileSSO() {
        return this.mobileSSO;
    }

    public boolean isSamlEnabled() {
        return this.samlEnabled;
    }
}
