/*
 * Gson target for SAML login data, whose toString prints all four strings without masking.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class SamlResponseContract {
    @SerializedName("mobileSSO")
    public String mobileSSO;
    @SerializedName("saml")
    public String saml;
    /**
     * samlurl is filled from the key samlRequest.
     */
    @SerializedName("samlRequest")
    public String samlurl;
    @SerializedName("loginUrl")
    public String loginUrl;

    @Override
    public String toString() {
        // loginUrl appears under the label doLoginUrl.
        return "mobileSSO : " + mobileSSO +
                ", saml : " + saml +
                ", samlurl : " + samlurl +
                ", doLoginUrl : " + loginUrl;
    }
}
