// Stand-in for Firebase's client library (com.google.firebase), which no reachable registry serves.
// It keeps the calls that the app makes and does their work on this machine: see README.md.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    /** Nothing to connect to here: the token and the push messages are made on this machine. */
    public static void initializeApp(Context context) {
    }
}
