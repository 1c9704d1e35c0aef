/*
 * Callback delivering a SAML assertion string together with an error string.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IOneIdSAMLAssertionCompletion {
    void onFetchSAMLAssertionComplete(String samlAssertion, String error);
}
