/*
 * Single-method callback delivering a keep-alive response as a raw string.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IOneIdKeepAliveCompletion {
    void onKeepAliveCompletion(String response);
}
