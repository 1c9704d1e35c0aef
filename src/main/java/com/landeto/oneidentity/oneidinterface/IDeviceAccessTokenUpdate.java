/*
 * Callback contract delivering a device access token update response string.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IDeviceAccessTokenUpdate {
    void onDeviceAccessTokenUpdated(String tokenResponse);
}
