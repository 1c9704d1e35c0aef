/*
 * Callback contract delivering device unregistration response strings through three methods:
 * general, ZIA and ZPA.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IOneIdDeviceUnregistrationCompletion {
    void onOneIdDeviceUnregistrationCompletion(String response);
    void onOneIdDeviceUnregistrationZIACompletion(String response);
    void onOneIdDeviceUnregistrationZPACompletion(String response);
}
