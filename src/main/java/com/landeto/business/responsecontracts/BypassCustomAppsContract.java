package com.landeto.business.responsecontracts;

import json.FieldName;

public class BypassCustomAppsContract {

    @FieldName("id")
    public int id;

    /**
     * A wire field read as a long. It is unrelated to Object.hashCode().
     */
    @FieldName("hashcode")
    public long hashcode;

    @Override
    public String toString() {
        return "id : "+id+" hashcode : "+hashcode;
    }
}
