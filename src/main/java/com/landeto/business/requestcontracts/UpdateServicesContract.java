package com.landeto.business.requestcontracts;

import json.FieldName;

@SuppressWarnings("ALL")
public class UpdateServicesContract {

    /**
     * Status fields are boxed Integers, so an unset value stays null and is told apart from an
     * explicit zero.
     */
    @FieldName("ziaEnabled")
    public Integer ziaEnabled;

    @FieldName("ziaHealth")
    public Integer ziaHealth;

    @FieldName("zpaEnabled")
    public Integer zpaEnabled;

    @FieldName("zpaHealth")
    public Integer zpaHealth;

    @FieldName("zdxEnabled")
    public Integer zdxEnabled;

    @FieldName("zdxHealth")
    public Integer zdxHealth;

    @FieldName("zadEnabled")
    public Integer zadEnabled;

    @FieldName("zadHealth")
    public Integer zadHealth;

    @FieldName("zdpEnabled")
    public Integer zdpEnabled;

    @FieldName("zdpHealth")
    public Integer zdpHealth;

    @FieldName("serviceId")
    public String serviceId;

    @FieldName("reason")
    public String reason;

    @FieldName("deviceTrust")
    public Byte deviceTrust;

    public UpdateServicesContract(String serviceId, String reason){
        this.serviceId = serviceId;
        this.reason = reason;
    }
    /**
     * Leaves every field null, serviceId and reason included.
     */
    public UpdateServicesContract(){}

    @Override
    public String toString() {
        // This class only extends Object, so super.toString() adds the class name and identity
        // hash code, not field data.
        return "UpdateServicesContract : {"+super.toString()+ "}, ziaEnabled : "+ziaEnabled+", ziaHealth : "+ziaHealth+", zpaEnabled : "+zpaEnabled+", zpaHealth : "+ zpaHealth+", zdxEnabled : "+ zdxEnabled +", zdxHealth : "+ zdxHealth+", zadEnabled : "+zadEnabled+", zadHealth : "+zadHealth+", zdpEnabled : "+zdpEnabled+", zdpHealth : "+zdpHealth+", serviceId : "+serviceId+", reason : "+reason+", deviceTrust : "+deviceTrust;
    }
}
