/*
 * Opens the local SQLite database with one user table (name, pwd, time, realname, restime,
 * logincount) and runs raw SQL statements against it.
 */
package com.elnorix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本机登录过的帐号: 表 user
 */
public class UserDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "elnorix_user.db";

    public UserDbHelper(Context context) {
        // Version 1. onUpgrade does nothing, so raising this number leaves the existing table
        // unchanged.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists user(name text, pwd text, time text, realname text, restime text, logincount integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs one statement with no bind arguments and returns nothing, so it suits inserts, updates
     * and deletes, not queries.
     */
    public void executeSql(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
