/*
 * Callback contract delivering exchanged access token and user access token responses as strings.
 */
package com.landeto.oneidentity.oneidinterface;

public interface IUserAuthencitationCompletion {
    void onExchanceAccessTokenComplete(String exchangeAccessTokenResponse);
    void onUserAccessTokenComplete(String userAccessTokenResponse);
}
