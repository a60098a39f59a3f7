// Stand-in for Firebase Auth's FirebaseUser: the user a credential signed in, with a Firebase uid
// derived from the Google id and the e-mail the ID token carried.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    /** The e-mail from the ID token, or null when it had none. */
    public String getEmail() {
        return email;
    }
}
