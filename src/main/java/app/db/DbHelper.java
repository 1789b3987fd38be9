/*
 * Opens the database at schema version 3, creating and upgrading it by delegating to each
 * TableSchema in list order. Its open methods return null instead of throwing, so callers can
 * treat an unavailable database as absent.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.AppContext;
import app.schema.TableSchema;

import java.util.List;

public final class DbHelper extends SQLiteOpenHelper {
    public static final Marker MARKER = new Marker((byte) 0);
    private final List<? extends TableSchema> tables;

    public DbHelper(List<? extends TableSchema> tables, String name) {
        // Version 3 is handed to SQLiteOpenHelper, so onUpgrade runs when an existing database
        // file holds a lower version.
        super(AppContext.getContext(), name, null, 3);
        this.tables = tables;
    }

    /**
     * Any exception while opening, including one from a failing onCreate or onUpgrade, becomes
     * null. Every caller must check for that null.
     */
    public final SQLiteDatabase getWritableDb() {
        try {
            return getWritableDatabase();
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Same null-on-failure rule as getWritableDb.
     */
    public final SQLiteDatabase getReadableDb() {
        try {
            return getReadableDatabase();
        } catch (Exception unused) {
            return null;
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // A failing statement propagates, so SQLiteOpenHelper rolls the creation back, leaves the
        // version unset and runs onCreate again at the next open.
        for (TableSchema table : this.tables) {
            database.execSQL(table.createSql());
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Called once with both ends of the span, for example oldVersion 1 and newVersion 3, so
        // each table must handle every step in between itself.
        for (TableSchema table : this.tables) {
            table.upgrade(database, oldVersion, newVersion);
        }
    }

    public static final class Marker {
        private Marker() {
        }

        public Marker(byte b) {
            this();
        }
    }
}
