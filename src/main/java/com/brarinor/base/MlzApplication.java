/*
 * When the process starts, sets up the shared Universal Image Loader with its default settings and
 * creates the one DaoSession that getDaoSession hands out to the rest of the app.
 */
package com.brarinor.base;

import android.app.Application;

import com.brarinor.modules.spec.dao.DaoSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MlzApplication extends Application {

    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        daoSession = new DaoSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
