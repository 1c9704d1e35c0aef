package com.landeto.business.requestcontracts;

import json.FieldName;

@SuppressWarnings("unused")
public class AppDataContract {

    /**
     * The Java name differs from the wire key "deviceInfo". The annotation, not the field name,
     * decides the key.
     */
    @FieldName("deviceInfo")
    public String deviceHash;

    @FieldName("apps_data")
    public String applications;
}
