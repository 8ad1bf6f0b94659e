// Stand-in for the AWS Mobile Client (com.amazonaws.mobile.client.UserStateDetails).
package com.amazonaws.mobile.client;

public class UserStateDetails {
    /**
     * Only two states here; the real enum also has SIGNED_IN and token-invalid states.
     */
    public enum UserState { SIGNED_OUT, GUEST }

    private final UserState userState;

    public UserStateDetails(UserState userState) {
        this.userState = userState;
    }

    public UserState getUserState() {
        return userState;
    }
}
