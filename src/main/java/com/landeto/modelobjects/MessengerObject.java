package com.landeto.modelobjects;

import app.constants.ServiceEvent;

/**
 * Wraps one ServiceEvent, fixed at construction and returned unchanged by getMessageCodeEnum.
 */
public class MessengerObject {

    private final ServiceEvent messageCodeEnum;

    public MessengerObject(ServiceEvent messageCodeEnum) {
            this.messageCodeEnum = messageCodeEnum;
        }

        public ServiceEvent getMessageCodeEnum() {
            return messageCodeEnum;
        }

}
