/*
 * Holds one Session for the whole process, created lazily on the first get and returned by every
 * later call.
 */
package com.brarinor.base;

import android.content.Context;

/**
 * The user's session, one for the whole app.
 */
public class Session {

    private static Session session;

    public static synchronized Session get(Context context) {
        if (session == null) {
            session = new Session();
        }
        return session;
    }
}
