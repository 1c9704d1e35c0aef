/*
 * Single-method callback delivering the MA discovery response as a raw string.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IOneIdMADiscoveryCompletion {
    void onOneIdMADiscoveryComplete(String response);
}
