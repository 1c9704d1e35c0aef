package com.landeto.modelobjects;

import q3.c_2;

/**
 * Plain holder of an event code and a message. Both fields are public and mutable.
 */
public class NotificationInfoObject {

  @c_2("event")
  public int event;

  @c_2("message")
  public String message;

  public NotificationInfoObject(){

  }

  public NotificationInfoObject(int event,String message){

    this.event = event;
    this.message = message;
  }
}
