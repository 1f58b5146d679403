// Stand-in for Firebase Realtime Database's listener on a path.
package com.google.firebase.database;

/**
 * Has only onDataChange; Firebase's interface also requires onCancelled.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);
}
