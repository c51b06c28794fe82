/*
 * Holds one app's package name, stored name and label, built either from a launcher resolve entry
 * or from a row of the protect table, and renders the installed app's icon into a bitmap. Equality
 * and hashing use only the package name. An entry read from the launcher and one read from the
 * database therefore match in sets and list lookups even when their labels differ.
 */
package com.melsalix.app.protect.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.melsalix.app.protect.util.ProtectDatabase;

import java.util.Objects;

/**
 * One app as listed, locked and shown: two AppInfo are the same app when their package names are.
 */
public class AppInfo {

    /**
     * This is the app's identity: equals and hashCode compare only this field, and both use
     * Objects, so a null package name from the cursor still compares and hashes without throwing.
     */
    public String packageName;
    public String name;
    public String label;

    /**
     * A launcher entry: its package, and its label as both label and the stored name.
     */
    public AppInfo(PackageManager packageManager, ResolveInfo info) {
        packageName = info.activityInfo.packageName;
        label = info.loadLabel(packageManager).toString();
        name = label;
    }

    /**
     * A row of the protect table; the stored name is shown as the label.
     */
    public AppInfo(Cursor cursor, ProtectDatabase.ColumnIndexes columns) {
        packageName = cursor.getString(columns.packageColumn);
        name = cursor.getString(columns.nameColumn);
        label = name;
    }

    /**
     * The app's icon drawn into a bitmap, or null when the app is not installed.
     */
    public Bitmap getIcon(Context context) {
        Drawable icon;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // Drawables with no intrinsic size report -1, so each side is clamped to at least one
        // pixel, because createBitmap rejects zero or negative sizes.
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A drawable paints into its bounds, so they are set to the whole bitmap before drawing.
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AppInfo && Objects.equals(packageName, ((AppInfo) other).packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(packageName);
    }
}
