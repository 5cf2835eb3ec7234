// Stand-in for Firebase Performance's URL wrapper: it records nothing and returns the connection.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
