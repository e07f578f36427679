/*
 * Owns one ContentDao, made with the session and returned on every call.
 */
package com.brarinor.modules.spec.dao;

public class DaoSession {

    private final ContentDao contentDao = new ContentDao();

    public ContentDao getContentDao() {
        return contentDao;
    }
}
