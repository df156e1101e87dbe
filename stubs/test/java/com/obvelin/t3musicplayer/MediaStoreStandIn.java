/*
 * Serves media-store URIs from an in-memory SQLite database: each query wraps the rows its URI
 * names in a sub-query, and artist and album ids come from the songs themselves.
 */
package com.obvelin.t3musicplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host stand-in for the device's media store (authority "media"), registered by the runs and
 * tests that need it. Songs, playlists and playlist members live in an in-memory SQLite database;
 * artists and albums are computed from the songs it holds. Volumes are "external" and "internal".
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _display_name TEXT,"
                + " title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, _data TEXT,"
                + " is_music INTEGER DEFAULT 1, duration INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, name TEXT)");
        db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                + " audio_id INTEGER, play_order INTEGER)");
        return true;
    }

    /** The rows a URI names, as a sub-query and its arguments. */
    private String source(Uri uri, List<String> args) {
        List<String> path = uri.getPathSegments();
        args.add(path.get(0));
        // The item id after the collection is ignored, so a URI for one song still reads the whole
        // volume, unlike the platform's store.
        switch (path.size() > 2 ? path.get(2) : "") {
            case "media":
                return "SELECT * FROM audio WHERE volume=?";
            case "artists":
                return "SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                        + " COUNT(*) AS number_of_tracks FROM audio WHERE volume=? GROUP BY artist_id";
            case "albums":
                // album_art is always NULL here, where the platform gives a path to cached art.
                return "SELECT album_id AS _id, album, artist, artist_id, NULL AS album_art, COUNT(*) AS numsongs"
                        + " FROM audio WHERE volume=? GROUP BY album_id";
            case "playlists":
                if (path.size() < 5) return "SELECT * FROM playlists WHERE volume=?";
                args.set(0, path.get(3));
                return "SELECT m._id AS _id, a.album_id AS album_id, a.album AS album, a.artist AS artist,"
                        + " a._display_name AS _display_name, a.title AS title, a._data AS _data,"
                        + " m.audio_id AS audio_id, m.play_order AS play_order, m.playlist_id AS playlist_id"
                        + " FROM playlist_members m JOIN audio a ON a._id = m.audio_id"
                        + " WHERE m.playlist_id=?";
            default:
                throw new IllegalArgumentException("Unknown media URI " + uri);
        }
    }

    /** The table a URI writes to. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.get(2).equals("media")) return "audio";
        return path.size() < 5 ? "playlists" : "playlist_members";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection))
                + " FROM (" + source(uri, args) + ")"
                + (selection == null ? "" : " WHERE " + selection)
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return db.rawQuery(sql, args.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        String table = table(uri);
        if (table.equals("playlist_members")) {
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else {
            values.put("volume", uri.getPathSegments().get(0));
        }
        if (table.equals("audio")) {
            values.put("artist_id", idFor("artist", values.getAsString("artist")));
            values.put("album_id", idFor("album", values.getAsString("album")));
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    /** The id that songs of the same artist (or album) share: that of the first such song. */
    private long idFor(String column, String name) {
        Cursor c = db.rawQuery("SELECT MIN(_id) FROM audio WHERE " + column + "=?", new String[]{String.valueOf(name)});
        long id = c.moveToFirst() && !c.isNull(0) ? c.getLong(0)
                : 1 + db.compileStatement("SELECT IFNULL(MAX(_id), 0) FROM audio").simpleQueryForLong();
        c.close();
        return id;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table.equals("playlist_members")) {
            List<String> args = new ArrayList<>();
            args.add(uri.getPathSegments().get(3));
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
            return db.delete(table, "playlist_id=?" + (selection == null ? "" : " AND (" + selection + ")"),
                    args.toArray(new String[0]));
        }
        return db.delete(table, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type, where the platform's store gives one for each media URI.
        return null;
    }
}
