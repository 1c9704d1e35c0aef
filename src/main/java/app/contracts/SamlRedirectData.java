package app.contracts;

import com.google.gson.annotations.SerializedName;

import com.landeto.business.responsecontracts.ZPARedirectAttributeContract;

public class SamlRedirectData {
    @SerializedName("attributes")
    public ZPARedirectAttributeContract attributeContract;

    @SerializedName("cookie")
    public String cookie;

    @SerializedName("error")
    public String error;

    @SerializedName("nameid")
    public String nameId;

    @SerializedName("orgId")
    public String orgId;

    @SerializedName("samlassertion")
    public String samlAssertion;

    @SerializedName("server")
    public String server;

    /**
     * A string rather than a boolean, so whatever text arrives is printed as is.
     */
    @SerializedName("success")
    public String success;

    // Sensitive values are masked, only their presence is shown
    @Override
    public String toString() {
        StringBuilder sb2 = new StringBuilder("success : ");
        sb2.append(this.success);
        sb2.append(", error : ");
        sb2.append(this.error);
        sb2.append(", nameId : ");
        // Any non-null value prints as HIDDEN, and only a null field prints null; the same rule
        // holds for the masked fields below.
        sb2.append(this.nameId != null ? "HIDDEN" : "null");
        sb2.append(", orgId : ");
        sb2.append(this.orgId != null ? "HIDDEN" : "null");
        sb2.append(", samlAssertion : ");
        sb2.append(this.samlAssertion != null ? "HIDDEN" : "null");
        sb2.append(", cookie : ");
        sb2.append(this.cookie != null ? "HIDDEN" : "null");
        sb2.append(", server : ");
        sb2.append(this.server);
        sb2.append(", attributeContract : ");
        sb2.append(this.attributeContract != null ? "HIDDEN" : "null");
        return sb2.toString();
    }
}
