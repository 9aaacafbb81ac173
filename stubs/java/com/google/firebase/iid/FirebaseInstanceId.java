// Stand-in for Firebase's instance ID (firebase-iid), not the real library. The real one asks
// Google's instance-ID service for the device token through Play services, which can't be reached
// here, so it answers null. This one gives the app installation one token of its own.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId mInstance = new FirebaseInstanceId();

    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return mInstance;
    }

    /** The device token, made on first use and the same on every later call. */
    public synchronized String getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
