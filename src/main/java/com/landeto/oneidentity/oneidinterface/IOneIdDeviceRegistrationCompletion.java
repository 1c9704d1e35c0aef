/*
 * Callback contract with three methods, each delivering a device registration response string:
 * general, ZIA and ZPA.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IOneIdDeviceRegistrationCompletion {
    void onOneIdDeviceRegistrationCompletion(String deviceResponse);
    void onOneIdDeviceRegistrationZIACompletion(String ziaRegistrationResponse);
    void onOneIdDeviceRegistrationZPACompletion(String zpaRegistrationResponse);
}
