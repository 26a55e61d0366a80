// Stand-in for Firebase Realtime Database's DatabaseError: why a read was cancelled (the stand-in never cancels).
package com.google.firebase.database;

public class DatabaseError {
}
