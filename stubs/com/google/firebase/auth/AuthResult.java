// Stand-in for Firebase Authentication's result of a sign-in.
package com.google.firebase.auth;

public class AuthResult {

    private final l user;

    AuthResult(l user) {
        this.user = user;
    }

    public l getUser() {
        return user;
    }
}
