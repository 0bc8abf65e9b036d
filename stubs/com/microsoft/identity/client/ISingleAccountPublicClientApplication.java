// Stand-in for MSAL's ISingleAccountPublicClientApplication (com.microsoft.identity.client:msal); the code only names the type.
package com.microsoft.identity.client;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {
}
