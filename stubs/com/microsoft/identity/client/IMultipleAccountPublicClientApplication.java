// Stand-in for MSAL's IMultipleAccountPublicClientApplication (com.microsoft.identity.client:msal).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {
    IAccount getAccount(String identifier) throws InterruptedException, MsalException;

    IAuthenticationResult acquireTokenSilent(String[] scopes, IAccount account, String authority) throws MsalException, InterruptedException;
}
