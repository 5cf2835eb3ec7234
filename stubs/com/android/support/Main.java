// Stand-in for a start-up hook that this build calls before anything else. Its own code is not part of the project; this does nothing.
package com.android.support;

import android.content.Context;

public class Main {
    public static void Start(Context context) {
    }
}
