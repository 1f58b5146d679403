/*
 * Pairs a username with an email; SignInActivity stores one per user id.
 */
package com.miritor.lifemessage.b;

import com.google.firebase.database.l;

@l
public class User {

    public String username;
    public String email;

    public User() {
    }

    public User(String username, String email) {
        this.username = username;
        this.email = email;
    }

}
