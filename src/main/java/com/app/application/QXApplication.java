/*
 * Runs once per process before any activity. It stores the application Context in a static field,
 * initializes xUtils and the global ImageLoader, and opens the xUtils database lazily on the first
 * getDB call.
 */
package com.app.application;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 应用入口: 初始化 xUtils 与图片加载, 提供全局 Context 和搜索历史数据库
 */
public class QXApplication extends Application {

    private static Context context;
    private static DbManager db;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // x.Ext.init has to come before the x.view() injection in BaseActivity and before x.getDb
        // below.
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        // Null until onCreate has run.
        return context;
    }

    /**
     * 搜索历史 (Find 表) 所在的数据库
     */
    public static synchronized DbManager getDB() {
        if (db == null) {
            try {
                db = x.getDb(new DbManager.DaoConfig().setDbName("qyg.db").setDbVersion(1));
            } catch (DbException e) {
                // A failure is rethrown unchecked and db stays null, so the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return db;
    }
}
