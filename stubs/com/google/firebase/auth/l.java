// Stand-in for Firebase Authentication's user.
package com.google.firebase.auth;

public class l {

    private final String uid;
    private final String email;
    final String password;

    l(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
