/*
 * Pairs an id with a long hashcode read from JSON; toString gives, for example, "id : 3 hashcode :
 * 42", with no comma between them.
 */
package com.landeto.business.responsecontracts;

import com.google.gson.annotations.SerializedName;

public class BypassCustomAppsContract {

    @SerializedName("id")
    public int id;

    @SerializedName("hashcode")
    public long hashcode;

    @Override
    public String toString() {
        return "id : "+id+" hashcode : "+hashcode;
    }
}
