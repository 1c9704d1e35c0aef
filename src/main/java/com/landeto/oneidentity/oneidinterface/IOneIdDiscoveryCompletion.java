/*
 * Callback contract receiving an OpenID configuration response and discovery results as untyped
 * objects.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IOneIdDiscoveryCompletion {
    void onFetchOpenIDConfigComplete(String openIdConfigResponse);
    void onOneIdDiscoveryComplete(Object zsLogin, Object companyName);
}
