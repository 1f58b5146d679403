// Stand-in for Firebase Realtime Database: one in-memory tree on this device; there is no database server.
package com.google.firebase.database;

public class k {

    private static final k instance = new k();

    public static k a() {
        return instance;
    }

    public e b() {
        return new e("");
    }
}
