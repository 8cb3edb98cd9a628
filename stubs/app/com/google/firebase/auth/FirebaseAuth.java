// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served here, and a
// sign-in service is not rebuilt): only the calls the app makes. Nobody signs in to it.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Nobody is signed in to the stand-in, so there is no session to end. */
    public void signOut() {
    }
}
