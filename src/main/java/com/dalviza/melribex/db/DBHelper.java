/*
 * Opens the app's SQLite database "slideshow.db" at schema version 29 through one shared instance,
 * which SqlBrite wraps into a BriteDatabase whose queries run on the io scheduler. A fresh install
 * runs four SQL string resources, each split into single statements by executeStatements.
 * onUpgrade handles single-version steps from 21 up to 29 directly, and any wider jump is broken
 * into single steps that call onUpgrade again once per version.
 */
package com.dalviza.melribex.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.annimon.stream.Stream;
import com.dalviza.melribex.R;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.Strings;
import com.crashlytics.android.Crashlytics;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import rx.schedulers.Schedulers;

public class DBHelper extends SQLiteOpenHelper {
    private Resources resources;
    private static DBHelper instance = null;

    public SqlBrite sqlBrite;
    public BriteDatabase briteDatabase;

    /**
     * Synchronized so that concurrent first calls create one helper; only the first context's
     * resources are kept, and later contexts are ignored.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
            instance.sqlBrite = SqlBrite.create();
            instance.briteDatabase = instance.sqlBrite.wrapDatabaseHelper(instance, Schedulers.io());
        }
        return instance;
    }

    private DBHelper(Context context) {
        // Version 29 must match the last step handled in onUpgrade; raising it needs a new
        // single-step branch and a matching change to the 29 in the fallback loop.
        super(context, "slideshow.db", null, 29);
        resources = context.getResources();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The same four scripts used by the upgrade steps, so a fresh install ends with the schema
        // that stepping 21 to 29 produces.
        executeStatements(resources.getString(R.string.sql_create_dm_tables), db);
        executeStatements(resources.getString(R.string.sql_create_melribex_feed_tables), db);
        executeStatements(resources.getString(R.string.sql_create_creation_melribex_tables), db);
        executeStatements(resources.getString(R.string.sql_pending_notifications), db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 21 && newVersion == 22) {
            executeStatements(resources.getString(R.string.sql_create_dm_tables), db);
        } else if (oldVersion == 22 && newVersion == 23) {
            executeStatements(resources.getString(R.string.sql_create_melribex_feed_tables), db);
            executeStatements(resources.getString(R.string.sql_create_creation_melribex_tables), db);
        } else if (oldVersion == 23 && newVersion == 24) {
            // The old direct-message tables are dropped before being recreated from the current
            // script.
            db.execSQL("drop table if exists dm_room;");
            db.execSQL("drop table if exists dm_room_message;");
            db.execSQL("drop table if exists dm_room_invite;");
            executeStatements(resources.getString(R.string.sql_create_dm_tables), db);
        } else if (oldVersion == 24 && newVersion == 25) {
            executeStatements(resources.getString(R.string.sql_pending_notifications), db);
        } else if (oldVersion == 25 && newVersion == 26) {
            // A failing ALTER is reported to Crashlytics instead of aborting the upgrade, so the
            // remaining steps still run.
            try {
                db.execSQL("alter table creation_melribex add column is_uploading integer default 0;");
                db.execSQL("alter table creation_melribex add column upload_failed integer default 0;");
                db.execSQL("alter table creation_melribex add column upload_start_ts timestamp;");
            } catch (Exception e) {
                Crashlytics.setString("onUpgrade", "DB Upgrade Error : " + e.getMessage());
                Crashlytics.logException(e);
            }
        } else if (oldVersion == 26 && newVersion == 27) {
            db.execSQL("drop table if exists cloud_melribex;");
        } else if (oldVersion == 27 && newVersion == 28) {
            try {
                db.execSQL("alter table creation_melribex add column start_upload integer default 0;");
            } catch (Exception e) {
                Crashlytics.setString("onUpgrade", "DB Upgrade Error : " + e.getMessage());
                Crashlytics.logException(e);
            }
        } else if (oldVersion == 28 && newVersion == 29) {
            try {
                db.execSQL("alter table creation_melribex add column upload_attempts integer default 0;");
            } catch (Exception e) {
                Crashlytics.setString("onUpgrade", "DB Upgrade Error : " + e.getMessage());
                Crashlytics.logException(e);
            }
        } else {
            // Example: upgrading 25 to 29 matches no single branch, so the loop calls onUpgrade
            // for 25 to 26, 26 to 27, 27 to 28 and 28 to 29 in order.
            int newerVersion = newVersion;
            int olderVersion = oldVersion;
            // For these old versions the loop always stops at 29, whatever newVersion was passed.
            if (oldVersion < 21) {
                // Versions older than 21 are upgraded as if starting from 21, up to 29
                newerVersion = 29;
                olderVersion = 21;
            }
            // Apply the upgrade one version step at a time
            for (int i = olderVersion; i < newerVersion; i++) {
                onUpgrade(db, i, i + 1);
            }
        }
    }

    /**
     * Splits the script on the ";--" delimiter and runs each piece separately; for "create table
     * a(x);--create table b(y)" it runs two execSQL calls, and pieces that trimToNull turns into
     * null are skipped.
     */
    private static void executeStatements(String statements, final SQLiteDatabase db) {
        Stream<String> commands = Stream.of(statements.split(";--"))
                .map(Strings::trimToNull)
                .filter(Lambdas::isNotNull);
        commands.forEach(db::execSQL);
    }
}
