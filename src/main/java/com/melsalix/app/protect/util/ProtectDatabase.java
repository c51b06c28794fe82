package com.melsalix.app.protect.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsalix.app.protect.model.AppInfo;

import java.util.ArrayList;

/**
 * Shared SQLite helper for the "protect" table. Obtain it through getInstance so every caller uses
 * one helper.
 */
public class ProtectDatabase extends SQLiteOpenHelper {
    public static final Object lock = new Object();
    private static ProtectDatabase instance;

    private ProtectDatabase(Context context) {
        super(context, "database", null, 1);
    }

    /**
     * Creation is guarded by lock so concurrent first calls build only one helper. The context
     * passed on later calls is ignored.
     */
    public static ProtectDatabase getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ProtectDatabase(context);
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        /**
         * Create new table for apps to be protected.
         */
        db.execSQL("CREATE TABLE protect (appCls TEXT, _id INTEGER PRIMARY KEY, appName TEXT, appPackage TEXT, appIcon BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Retrieves a list of package names stored in Protect database.
     *
     * @return List of package names.
     */
    public ArrayList<String> getPackageNames() {
        // Stays null when the table has no rows or the query throws, so callers must handle null
        // as well as a list.
        ArrayList<String> packages = null;
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().query(
                    "protect",
                    new String[]{"appPackage"},
                    null, null, null, null, null);
            if (cursor != null) {
                int count;
                int column;
                int i;
                count = cursor.getCount();
                // The loop runs exactly getCount times, so moveToNext never reads past the last
                // row.
                cursor.moveToFirst();
                if (count > 0) {
                    packages = new ArrayList<>(count);
                    for (i = 0; i < count; i++) {
                        column = cursor.getColumnIndexOrThrow("appPackage");
                        String packageName = cursor.getString(column);
                        packages.add(packageName);
                        cursor.moveToNext();
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;
    }

    /**
     * Retrieve a list of apps stored in Protect database.
     *
     * @return List of protected apps.
     */
    public ArrayList<AppInfo> getApps() {
        // Unlike getPackageNames, this never returns null. With no rows it returns an empty list.
        ArrayList<AppInfo> apps = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().query(
                "protect",
                new String[]{"appPackage", "appName", "appIcon"},
                null, null, null, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.moveToFirst();
            // Column indexes are resolved once per cursor and shared by every AppInfo built from
            // it.
            ColumnIndexes columns = new ColumnIndexes(cursor);
            for (int i = 0; i < count; i++) {
                AppInfo app = new AppInfo(cursor, columns);
                app.packageName = cursor.getString(cursor.getColumnIndexOrThrow("appPackage"));
                app.name = cursor.getString(cursor.getColumnIndexOrThrow("appName"));
                cursor.moveToNext();
                // Rows under the "com.melsalix.app" prefix are read but never returned.
                if (!app.packageName.startsWith("com.melsalix.app")) {
                    apps.add(app);
                }
            }
            cursor.close();
        }
        return apps;
    }

    /**
     * Delete an app from database.
     *
     * @param app AppInfo object with details of the app.
     * @return True if the database is affected, false otherwise.
     */
    public boolean deleteApp(AppInfo app) {
        SQLiteDatabase sqlite = this.getWritableDatabase();
        // The package name goes through sqlEscapeString, so quotes in it cannot break the WHERE
        // clause. Every row with that package is deleted, and the result is true if at least one
        // was.
        return sqlite.delete("protect", "appPackage = " + DatabaseUtils.sqlEscapeString(app.packageName), null) > 0;
    }

    /**
     * Insert an app into database.
     *
     * @param app AppInfo object with details of the app.
     * @return True if the database row is inserted successfully, false otherwise.
     */
    public boolean insertApp(AppInfo app) {
        boolean insertStatus;
        ContentValues cv = new ContentValues();

        // Only package and name are written, so appCls and appIcon stay NULL and SQLite assigns
        // _id. Nothing prevents duplicates: inserting the same package twice gives two rows.
        cv.put("appPackage", app.packageName);
        cv.put("appName", app.name);

        SQLiteDatabase sqlite = this.getWritableDatabase();
        long insertedId = sqlite.insert(
                "protect", null, cv);
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
        insertStatus = (insertedId != -1);
        return insertStatus;
    }

    /**
     * Column indexes for protect database.
     */
    public class ColumnIndexes {
        /**
         * getColumnIndex gives -1 for a column missing from the cursor's projection.
         */
        public int packageColumn, nameColumn;

        public ColumnIndexes(Cursor cursor) {
            this.packageColumn = cursor.getColumnIndex("appPackage");
            this.nameColumn = cursor.getColumnIndex("appName");
        }
    }
}
