package com.landeto.modelobjects;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs an int event code with a message string under fixed Gson names; the no-argument
 * constructor leaves event 0 and message null.
 */
public class NotificationInfoObject {

  @SerializedName("event")
  public int event;

  @SerializedName("message")
  public String message;

  public NotificationInfoObject(){

  }

  public NotificationInfoObject(int event,String message){

    this.event = event;
    this.message = message;
  }
}
