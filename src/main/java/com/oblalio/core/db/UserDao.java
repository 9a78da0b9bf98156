/*
 * Keeps one SQLite helper per application Context over a single user table keyed by account. Each
 * save replaces the row and stamps it with the current time, so findAllByTimeOrder lists accounts
 * newest first. That listing leaves out the "cur" row. The database is opened lazily by the helper
 * on the first lookup or save.
 */
package com.oblalio.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblalio.core.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device: account to password, with the time last saved. The row
 * "cur" holds the current account's name in place of a password.
 */
public class UserDao extends SQLiteOpenHelper {
    private static UserDao instance;
    private final Context context;

    private UserDao(Context context) {
        super(context, "union_user.db", null, 1);
        this.context = context;
    }

    public static synchronized UserDao getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        // A different application Context replaces the helper, so the helper is never left bound
        // to an old Context.
        if (instance == null || instance.context != app) {
            instance = new UserDao(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (account TEXT PRIMARY KEY, password TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(String account, String password) {
        update(account, password);
    }

    /** Saves the row, new or not, as the newest. */
    public void update(String account, String password) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE deletes any old row for that account and inserts a new one. Either way
        // the row gets a fresh time and a new rowid.
        getWritableDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean findUserAccount(String account) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM user WHERE account = ?", new String[]{account})) {
            return c.moveToFirst();
        }
    }

    public String findPassword(String account) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT password FROM user WHERE account = ?", new String[]{account})) {
            // A missing account and a null password both give "".
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        }
    }

    public List<UserInfo> findAllByTimeOrder() {
        List<UserInfo> list = new ArrayList<>();
        // rowid DESC breaks ties between rows saved in the same millisecond, putting the later
        // insert first.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT account, password FROM user WHERE account != ? ORDER BY time DESC, rowid DESC", new String[]{"cur"})) {
            while (c.moveToNext()) {
                UserInfo info = new UserInfo();
                info.setUserAccount(c.getString(0));
                info.setPassword(c.getString(1));
                list.add(info);
            }
        }
        return list;
    }
}
