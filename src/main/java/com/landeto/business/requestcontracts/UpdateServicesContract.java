/*
 * Request body that reports an enabled value and a health value for each of several services, plus
 * a serviceId, a reason and a deviceTrust byte. Every value is a boxed type, so a field left unset
 * stays null rather than 0. With Gson's default settings, null fields are left out of the JSON, so
 * a caller can send only the values it sets. The two-argument constructor fills only serviceId and
 * reason, and the no-argument constructor leaves every field null.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class UpdateServicesContract {

    @SerializedName("ziaEnabled")
    public Integer ziaEnabled;

    @SerializedName("ziaHealth")
    public Integer ziaHealth;

    @SerializedName("zpaEnabled")
    public Integer zpaEnabled;

    @SerializedName("zpaHealth")
    public Integer zpaHealth;

    @SerializedName("zdxEnabled")
    public Integer zdxEnabled;

    @SerializedName("zdxHealth")
    public Integer zdxHealth;

    @SerializedName("zadEnabled")
    public Integer zadEnabled;

    @SerializedName("zadHealth")
    public Integer zadHealth;

    @SerializedName("zdpEnabled")
    public Integer zdpEnabled;

    @SerializedName("zdpHealth")
    public Integer zdpHealth;

    @SerializedName("serviceId")
    public String serviceId;

    @SerializedName("reason")
    public String reason;

    /**
     * Byte is signed, so only values from -128 to 127 fit here.
     */
    @SerializedName("deviceTrust")
    public Byte deviceTrust;

    public UpdateServicesContract(String serviceId, String reason){
        this.serviceId = serviceId;
        this.reason = reason;
    }
    public UpdateServicesContract(){}

    @Override
    public String toString() {
        // Begins with Object's toString, which is the class name, '@' and the hex identity hash,
        // inside braces. It then lists every field, and unset fields print as null, for example
        // "ziaEnabled : null".
        return "UpdateServicesContract : {"+super.toString()+ "}, ziaEnabled : "+ziaEnabled+", ziaHealth : "+ziaHealth+", zpaEnabled : "+zpaEnabled+", zpaHealth : "+ zpaHealth+", zdxEnabled : "+ zdxEnabled +", zdxHealth : "+ zdxHealth+", zadEnabled : "+zadEnabled+", zadHealth : "+zadHealth+", zdpEnabled : "+zdpEnabled+", zdpHealth : "+zdpHealth+", serviceId : "+serviceId+", reason : "+reason+", deviceTrust : "+deviceTrust;
    }
}
