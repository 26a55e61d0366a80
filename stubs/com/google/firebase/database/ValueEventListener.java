// Stand-in for Firebase Realtime Database's ValueEventListener: receives a node's value or a cancellation.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
