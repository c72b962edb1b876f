/*
 * Constructing an instance sets the static OAuth URLs from the SIGN_IN_URL setting, so they stay
 * null until the first construction. When p_newState is true it also makes a new random state
 * string.
 */
package com.talvevik.util;

import com.talvevik.R;
import com.talvevik.activity.App;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * OAuth settings of the sign-in service.
 */
public class GetAccessToken {

    public static String OAUTH_URL;
    public static String SIGN_OUT_URL;
    public static String SIGN_UP_URL;
    public static final String CLIENT_ID = "talvevik-android";
    public static final String REDIRECT_URI = "http://localhost";
    public static String random_state_string;

    public GetAccessToken(boolean p_newState) {
        String signIn = App.setting("SIGN_IN_URL", R.string.sign_in_url);
        OAUTH_URL = signIn + "/o/authorize/";
        SIGN_OUT_URL = signIn + "/accounts/logout/";
        SIGN_UP_URL = signIn + "/accounts/signup/";
        if (p_newState) {
            // 130 random bits written in base 32 give at most 26 characters.
            random_state_string = new BigInteger(130, new SecureRandom()).toString(32);
        }
    }
}
