// Stand-in for the device vendor's account (sign-in) SDK in com.heytap.msp.sdk.account. No account
// lives on this device: it reports "not signed in" until a test account is set (by a test, or by the
// assistance-server stand-in that issued it), then hands on the user id, token and auth code it was
// given. Nothing is made up here.
package com.heytap.msp.sdk.account;

public final class AccountAgent {

    public static final class SignInAccount {
        public final String userId;
        public final String token;
        public final String authCode;

        public SignInAccount(String userId, String token, String authCode) {
            this.userId = userId;
            this.token = token;
            this.authCode = authCode;
        }
    }

    private static volatile SignInAccount account;

    private AccountAgent() {
    }

    public static void setTestAccount(SignInAccount signedIn) {
        account = signedIn;
    }

    public static boolean isLogin() {
        return account != null;
    }

    /** The signed-in account, or null when not signed in. */
    public static SignInAccount getSignInAccount() {
        return account;
    }
}
