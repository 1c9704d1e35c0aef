/*
 * Single-method callback delivering the AUP response as a raw string.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IOneIdGetAupCompletion {
    void onOneIdGetAupComplete(String aupResponse);
}
