package com.elsatec.maximus.networkCalls.login;

/**
 * code: 1 registered, 2 registration failed, 3 signed in, 4 weak password (sign up) or no such
 * account / no details online (sign in), 5 details saved, 6 saving failed, 7 details found online,
 * 8 invalid credentials or failure, 9 already registered (sign up) or wrong password (sign in),
 * 10 password reset mail sent.
 */
public interface LoginCallResponseListener {
    void loginCallResponse(int code);
}
