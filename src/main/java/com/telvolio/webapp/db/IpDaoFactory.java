/*
 * Opens the SQLite database for ad filter rules and hands out DAOs over it. DatabaseHelper creates
 * the single rules table at version 1; the factory wraps an already opened database.
 */
package com.telvolio.webapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 广告过滤规则数据库
 */
public class IpDaoFactory {
    private SQLiteDatabase db;

    public IpDaoFactory(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns this same object, so every session shares one database.
     */
    public IpDaoFactory newSession() {
        return this;
    }

    public IpModelDao getIpModelDao() {
        // Each call makes a new DAO over the same database handle.
        return new IpModelDao(db);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // content holds the address and type holds the match mode; _id is assigned
            // automatically on insert.
            db.execSQL("CREATE TABLE " + IpModelDao.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "content TEXT, type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
