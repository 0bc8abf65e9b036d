// Stand-in for MSAL's IAuthenticationResult (com.microsoft.identity.client:msal): an access token and its account.
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();

    IAccount getAccount();
}
