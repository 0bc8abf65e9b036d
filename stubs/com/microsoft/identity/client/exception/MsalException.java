// Stand-in for MSAL's MsalException (com.microsoft.identity.client:msal): a failed sign-in or token request.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    public MsalException(String message) {
        super(message);
    }
}
