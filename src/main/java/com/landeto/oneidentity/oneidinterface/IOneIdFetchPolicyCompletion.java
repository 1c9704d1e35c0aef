/*
 * Callback contract delivering device policy responses, fetched directly or by token.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IOneIdFetchPolicyCompletion {
    void onFetchDevicePolicyCompletion(String policyResponse);
    void onFetchDevicePolicyByTokenCompletion(String policyResponse);
}
