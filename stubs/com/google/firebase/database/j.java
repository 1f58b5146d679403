// Stand-in for Firebase Realtime Database's mark on a member not stored; unused here.
package com.google.firebase.database;

public @interface j {
}
