package app.contracts;

import com.landeto.business.responsecontracts.ZPARedirectAttributeContract;

public class SamlRedirectData {
    @q3.c_2("attributes")
    public ZPARedirectAttributeContract attributeContract;

    @q3.c_2("cookie")
    public String cookie;

    @q3.c_2("error")
    public String error;

    @q3.c_2("nameid")
    public String nameId;

    @q3.c_2("orgId")
    public String orgId;

    @q3.c_2("samlassertion")
    public String samlAssertion;

    @q3.c_2("server")
    public String server;

    @q3.c_2("success")
    public String success;

    // Sensitive values are masked, only their presence is shown
    @Override
    public String toString() {
        StringBuilder sb2 = new StringBuilder("success : ");
        sb2.append(this.success);
        sb2.append(", error : ");
        sb2.append(this.error);
        sb2.append(", nameId : ");
        // Only whether the value is null shows, so a present value prints as HIDDEN whatever it
        // holds.
        sb2.append(this.nameId != null ? "HIDDEN" : "null");
        sb2.append(", orgId : ");
        sb2.append(this.orgId != null ? "HIDDEN" : "null");
        sb2.append(", samlAssertion : ");
        sb2.append(this.samlAssertion != null ? "HIDDEN" : "null");
        sb2.append(", cookie : ");
        sb2.append(this.cookie != null ? "HIDDEN" : "null");
        sb2.append(", server : ");
        // Server and error are printed as is, unlike the masked fields.
        sb2.append(this.server);
        sb2.append(", attributeContract : ");
        // The nested attributes are masked as a whole rather than expanded.
        sb2.append(this.attributeContract != null ? "HIDDEN" : "null");
        return sb2.toString();
    }
}
