// Stand-in for BeginSignInRequest (play-services-auth, One Tap sign-in). The stand-in SignInClient offers its one
// local account whatever is asked, so the options are accepted and not kept.
package com.google.android.gms.auth.api.identity;

public final class BeginSignInRequest {

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setPasswordRequestOptions(PasswordRequestOptions options) {
            return this;
        }

        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            return this;
        }

        /**
         * Ignored here; in the library, true lets sign-in finish without a prompt when only one
         * account qualifies.
         */
        public Builder setAutoSelectEnabled(boolean enabled) {
            return this;
        }

        public BeginSignInRequest build() {
            return new BeginSignInRequest();
        }
    }

    public static final class PasswordRequestOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setSupported(boolean supported) {
                return this;
            }

            public PasswordRequestOptions build() {
                return new PasswordRequestOptions();
            }
        }
    }

    public static final class GoogleIdTokenRequestOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public Builder setSupported(boolean supported) {
                return this;
            }

            public Builder setServerClientId(String serverClientId) {
                return this;
            }

            /**
             * Ignored here; in the library, true offers only accounts that have already authorised
             * the app.
             */
            public Builder setFilterByAuthorizedAccounts(boolean filter) {
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions();
            }
        }
    }
}
