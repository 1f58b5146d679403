// Stand-in for Firebase Realtime Database's mark on a model class; unused here.
package com.google.firebase.database;

public @interface l {
}
