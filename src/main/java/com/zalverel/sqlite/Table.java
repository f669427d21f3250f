package com.zalverel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A table of the app's database, with a connection of its own between open() and close().
 */
abstract class Table {

    protected final Context context;
    protected SQLiteDatabase db;
    private final DatabaseHelper helper;

    Table(Context context) {
        this.context = context;
        this.helper = new DatabaseHelper(context);
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }
}
