/*
 * Gson target for the keys FirstName, LastName and Email. Matching is case-sensitive, so lowercase
 * keys would leave these fields null.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class ZPARedirectAttributeContract {
    @SerializedName("FirstName")
    public String firstName;
    @SerializedName("LastName")
    public String lastName;
    @SerializedName("Email")
    public String email;
}
