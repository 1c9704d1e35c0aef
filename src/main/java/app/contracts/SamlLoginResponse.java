package app.contracts;

import com.google.gson.annotations.SerializedName;

import com.landeto.business.responsecontracts.SamlResponseContract;

public class SamlLoginResponse {
    @SerializedName("errorCode")
    public String errorCode;

    @SerializedName("errorMessage")
    public String errorMessage;

    /**
     * The Java name differs from the JSON key, and Gson goes by the annotation, so renaming this
     * field leaves parsing unchanged.
     */
    @SerializedName("response")
    public SamlResponseContract samlResponse;

    @SerializedName("success")
    public String success;

    @Override
    public String toString() {
        StringBuilder sb2 = new StringBuilder("success : ");
        sb2.append(this.success);
        sb2.append(", samlResponse : ");
        SamlResponseContract samlResponseContract = this.samlResponse;
        // Wraps the nested contract's own text in braces, or prints null when the reply carried
        // none.
        sb2.append(samlResponseContract != null ? "{" + samlResponseContract + "}" : "null");
        sb2.append(", errorCode : ");
        sb2.append(this.errorCode);
        sb2.append(", errorMessage : ");
        sb2.append(this.errorMessage);
        return sb2.toString();
    }
}
