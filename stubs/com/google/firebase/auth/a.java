// Stand-in for Firebase Authentication's result of a sign-in.
package com.google.firebase.auth;

public class a {

    private final l user;

    a(l user) {
        this.user = user;
    }

    public l a() {
        return user;
    }
}
