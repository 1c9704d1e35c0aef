/*
 * Single-method callback delivering the service entitlements response as a raw string.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IOneIdServiceEntitlementsCompletion {
    void onOneIdServiceEntitlementsComplete(String response);
}
