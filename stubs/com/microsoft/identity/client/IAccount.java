// Stand-in for MSAL's IAccount (com.microsoft.identity.client:msal): a signed-in account.
package com.microsoft.identity.client;

public interface IAccount {
    String getAuthority();

    String getUsername();
}
