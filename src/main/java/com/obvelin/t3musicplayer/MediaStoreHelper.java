package com.obvelin.t3musicplayer;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.util.ArrayList;

public class MediaStoreHelper {
    // Find the ID of the playlist given the playlist name
    public static int getPlaylistId(Context mContext, String playlistName) throws Exception {
        final String[] projection = new String[]{
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME
        };

        // Single quotes are doubled so the name stays one SQL string literal, e.g. Rock 'n' Roll
        // becomes 'Rock ''n'' Roll'.
        String selection = MediaStore.Audio.Playlists.NAME + "= '" + playlistName.replace("'", "''") + "'";
        // loadInBackground runs the query synchronously on the calling thread, despite its name.
        CursorLoader cursorLoader = new CursorLoader(mContext, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                projection, selection, null, null);
        Cursor testCursor = cursorLoader.loadInBackground();

        // -1 means no playlist has this name, and writePlaylist uses it to decide whether to
        // create one. Only the first row is read, so if several playlists share the name, the
        // first one returned wins.
        int id = -1;
        if (testCursor.moveToFirst()) {
            id = testCursor.getInt(0);
        }
        testCursor.close();
        return id;
    }

    // Delete a playlist by ID
    public static boolean deletePlaylist(Context mContext, int playlistId) throws Exception {
        boolean result = false;
        ContentResolver resolver = mContext.getContentResolver();
        // Member rows are deleted before the playlist row itself.
        Uri pUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        resolver.delete(pUri, null, null);

        String where = MediaStore.Audio.Playlists._ID + "=" + playlistId;
        int rows = resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, null);
        if (rows > 0) {
            result = true;
        }
        // The result depends only on the playlist row delete. An id with no playlist row gives
        // false, even if member rows were removed.
        return result;
    }

    // Rename a playlist by ID
    public static String renamePlaylist(Context mContext, int playlistId, String playlistNewName) throws Exception {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(MediaStore.Audio.Playlists.NAME, playlistNewName);
        int rows = resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, contentValues, MediaStore.Audio.Playlists._ID + "=" + playlistId, null);
        // Returns the new name on success and null when no playlist has this id, so callers can
        // test for null.
        if (rows <= 0) {
            playlistNewName = null;
        }
        return playlistNewName;
    }

    // Write to a playlist, the ID of the playlist is extracted from the name
    public static void writePlaylist(Context mContext, String playlistName, ArrayList<String> values) throws Exception {

        ContentResolver resolver = mContext.getContentResolver();
        // An existing playlist with this name is appended to; otherwise a new playlist is inserted
        // below.
        int id = getPlaylistId(mContext, playlistName);
        // New and empty playlists start numbering at 1. addToPlaylist starts an empty playlist at
        // 0.
        int playOrder = 1;
        Uri uri;

        // Use the ID to get the URI, if the ID is -1, then there's no such entry
        if (id == -1) {
            ContentValues value = new ContentValues(1);
            value.put(MediaStore.Audio.Playlists.NAME, playlistName);
            uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, value);
            // The songs go to the new playlist's members, not to its own row.
            uri = MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(uri));
        } else {
            uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
            Cursor orderCursor = resolver.query(
                    uri,
                    new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                    null,
                    null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC " //ordered by decreasing play_order
            );
            if (orderCursor != null) {
                // Find the biggest play order of existing songs in the playlist, so that the new songs can be added to the end of the list
                if (orderCursor.moveToFirst()) {
                    // With the descending sort the first row holds the highest play order. If the
                    // existing orders are 1 to 5, new songs get 6, 7 and so on.
                    playOrder = orderCursor.getInt(0) + 1;
                }
                orderCursor.close();
            }
        }

        Log.d("PLAYLIST ACTIVITY", String.format("Writing playlist %s", uri));

        // Support for values
        if (values != null) {

            // Insert the songs in the playlist one by one.
            final int NUM = values.size();
            ContentValues contents[] = new ContentValues[NUM];
            ContentProviderClient provider = resolver.acquireContentProviderClient(uri);
            for (int i = 0; i < NUM; i++) {
                contents[i] = new ContentValues();
                // Each string is stored as the AUDIO_ID of one member row.
                contents[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, values.get(i));
                // Post-increment gives consecutive play orders in the order of the list.
                contents[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder++);
                // Rows are inserted one at a time, each through the resolver.
                resolver.insert(uri, contents[i]);
            }

            provider.release();
        }
    }


    /**
     * Returns music rows, limited to one album unless albumsid is -1. External rows come first,
     * only when the SD card is available, followed by internal rows. Each group is sorted by
     * display name, so the whole list is not. Any exception stops collection and returns the rows
     * gathered so far.
     */
    public static ArrayList<Song> getAllSongList(Context mContext, int albumsid) throws Exception {

        ArrayList<Song> arrList = new ArrayList<Song>();
        try {
            final String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
            };

            // Keeps only rows whose IS_MUSIC flag is non-zero.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            String[] selArgs = null;
            if (albumsid != -1) {
                // The album id is passed as a bound argument, not spliced into the SQL.
                selection += " AND " + MediaStore.Audio.Media.ALBUM_ID + "=?";
                selArgs = new String[]{
                        String.valueOf(albumsid),
                };

            }
            String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";
            if (PlayerUtils.isSDAvailable()) {//check sd card is available or not.
                System.out.println("Sd Card is available");
                ContentResolver cr = mContext.getContentResolver();
                Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selArgs, sortOrder);
                System.out.println("Songs List " + cursor.getCount() + "External Storage");
                while (cursor.moveToNext()) {
                    String song_name = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

                    long id = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                    System.out.println(id);

                    long albumeId = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    System.out.println("Albums Id External ..." + albumeId);


                    String album = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));


                    String path = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumeId);
                    // The extension is cut at the last dot only when the dot is not the first
                    // character. For example, song.mp3 becomes song, a.b.mp3 becomes a.b, and
                    // .hidden is kept whole.
                    int lastDotIdx = song_name.lastIndexOf('.');
                    if (lastDotIdx > 0)
                        song_name = song_name.substring(0, lastDotIdx);


                    // The long id is narrowed to int; values beyond int range wrap.
                    Song audioListModel = new Song((int) id, song_name, album, path, albumArtUri.toString(), false);

                    arrList.add(audioListModel);
                }
                cursor.close();


            } else {
                System.out.println("Sd card is not available");

            }


            // The internal volume is always queried, whatever the SD card state.
            ContentResolver cr = mContext.getContentResolver();
            Cursor cursor = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, selection, selArgs, sortOrder);
            System.out.println("Songs List " + cursor.getCount() + "External Storage");
            while (cursor.moveToNext()) {
                String song_name = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

                long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                System.out.println(id);

                long albumeId = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                System.out.println("Albums Id internal ..." + albumeId);


                String album = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));


                String path = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                Uri sArtworkUri = Uri
                        .parse("content://media/internal/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumeId);
                int lastDotIdx = song_name.lastIndexOf('.');
                if (lastDotIdx > 0)
                    song_name = song_name.substring(0, lastDotIdx);


                Song audioListModel = new Song((int) id, song_name, album, path, albumArtUri.toString(), false);

                arrList.add(audioListModel);
            }
            cursor.close();


        } catch (Exception e) {

        }
        return arrList;
    }


    /**
     * Lists artists from the external volume (when the SD card is available) and then from the
     * internal volume, each part sorted by artist name.
     */
    public static ArrayList<Artist> getArtistList(Context mContext) throws Exception {

        ArrayList<Artist> arrList = new ArrayList<Artist>();
        try {
            final String[] projection = new String[]{
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST,
                    MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            };

            String selection = null;
            String[] selArgs = null;

            String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";


            if (PlayerUtils.isSDAvailable()) {//check sd card is available or not.
                ContentResolver cr = mContext.getContentResolver();
                Cursor cursor = cr.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, selection, selArgs, sortOrder);
                System.out.println("Artist List " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String artist = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));

                    long id = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));


                    // Every artist on this volume gets the same albumart base URI, with no id
                    // appended.
                    Uri artArtUri = Uri
                            .parse("content://media/external/audio/albumart");

                    int noOfAlbums = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));


                    Artist audioListModel = new Artist((int) id, artist, noOfAlbums, artArtUri.toString());
                    arrList.add(audioListModel);
                }
                cursor.close();


            } else {
                System.out.println("Sd card is not available");

            }
            ContentResolver cr = mContext.getContentResolver();
            Cursor cursor = cr.query(MediaStore.Audio.Artists.INTERNAL_CONTENT_URI, projection, selection, selArgs, sortOrder);
            System.out.println("Artist List " + cursor.getCount());
            while (cursor.moveToNext()) {
                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));

                long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));


                Uri artArtUri = Uri
                        .parse("content://media/internal/audio/albumart");

                int noOfAlbums = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));


                Artist audioListModel = new Artist((int) id, artist, noOfAlbums, artArtUri.toString());
                arrList.add(audioListModel);
            }
            cursor.close();


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // errors are swallowed, the list gathered so far is returned
        }
        return arrList;
    }


    /**
     * An artistID of -1 lists all albums; any other value filters on artist_id. External albums
     * come first, only when the SD card is available, then internal ones, each part sorted by
     * album name.
     */
    public static ArrayList<Album> getAlbumsList(Context mContext, int artistID) throws Exception {

        ArrayList<Album> arrList = new ArrayList<Album>();
        try {
            final String[] projection = new String[]{
                    MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.ALBUM_ART,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS
            };

            String selection = null;
            String[] selArgs = null;

            String sortOrder = MediaStore.Audio.Albums.ALBUM + " ASC";
            if (artistID != -1) {
                selection = "artist_id=?";
                selArgs = new String[]{
                        String.valueOf(artistID),
                };
            }

            if (PlayerUtils.isSDAvailable()) {// sd card is available or not.
                ContentResolver cr = mContext.getContentResolver();
                Cursor cursor = cr.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection, selArgs, sortOrder);
                System.out.println("Albume List " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String albume_name = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));

                    long id = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));


                    String artist = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));

                    int noOfSong = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));

                    Uri sArtworkUri = Uri
                            .parse("content://media/external/audio/albumart");
                    // The art URI is keyed by the album's own _ID.
                    Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, id);


                    System.out.println("Albums Id " + id + " Albums Name " + albume_name);

                    Album albumsModel = new Album((int) id, albume_name, artist, albumArtUri.toString(), noOfSong);
                    arrList.add(albumsModel);
                }
                cursor.close();


            } else {
                System.out.println("Sd card is not available");

            }
            ContentResolver cr = mContext.getContentResolver();
            Cursor cursor = cr.query(MediaStore.Audio.Albums.INTERNAL_CONTENT_URI, projection, selection, selArgs, sortOrder);
            System.out.println("Albume List " + cursor.getCount());
            while (cursor.moveToNext()) {
                String albume_name = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));

                long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));


                String artist = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));

                int noOfSong = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));

                Uri sArtworkUri = Uri
                        .parse("content://media/internal/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, id);


                System.out.println("Albums Id " + id + " Albums Name " + albume_name);

                Album albumsModel = new Album((int) id, albume_name, artist, albumArtUri.toString(), noOfSong);
                arrList.add(albumsModel);
            }
            cursor.close();


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // errors are swallowed, the list gathered so far is returned
        }
        return arrList;
    }


    /**
     * Only the external volume is read, and with no sort order, so the order is whatever the
     * provider returns.
     */
    public static ArrayList<Playlist> getPlaylist(Context mContext) throws Exception {

        ArrayList<Playlist> arrList = new ArrayList<Playlist>();
        try {
            final String[] projection = new String[]{
                    MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.NAME

            };

            ContentResolver cr = mContext.getContentResolver();
            Cursor cursor = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null);
            System.out.println("Count Play list " + cursor.getCount() + "................");
            while (cursor.moveToNext()) {
                String playlistName = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));

                long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));

                // The id is passed as a string and the count is always 0 here.
                Playlist albumsModel = new Playlist(String.valueOf(id), playlistName, 0);

                arrList.add(albumsModel);
            }
            cursor.close();


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // errors are swallowed, the list gathered so far is returned
        }
        return arrList;
    }


    /**
     * An id of -1 returns an empty list without any query.
     */
    public static ArrayList<Song> getPlaylistSongs(Context mContext, long id) throws Exception {

        if (id == -1)
            return new ArrayList<Song>();

        ArrayList<Song> listSongs = new ArrayList<Song>();

        // Members of the playlist, ordered by their play order

        final String[] projection = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
        };

        ContentResolver resolver = mContext.getContentResolver();
        // Always reads the external volume, matching where the playlist methods above write.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        Cursor cursor = resolver.query(
                uri,
                projection,
                null,
                null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER
        );


        System.out.println("Songs List " + cursor.getCount() + "External Storage");
        while (cursor.moveToNext()) {
            String song_name = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

            // A member row's own _ID is not the song's: AUDIO_ID is.
            long songId = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));

            System.out.println(songId);

            long albumeId = cursor.getLong(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));


            String album = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));


            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");
            // The art URI always points to the external volume, keyed by album id.
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumeId);


            System.out.println("Album Art Uri" + albumArtUri);
            // Strips the extension under the same rule as getAllSongList.
            int lastDotIdx = song_name.lastIndexOf('.');
            if (lastDotIdx > 0)
                song_name = song_name.substring(0, lastDotIdx);


            Song audioListModel = new Song((int) songId, song_name, album, path, albumArtUri.toString(), false);

            listSongs.add(audioListModel);
        }
        cursor.close();


        return listSongs;
    }

    /*
    * Add id to a playlist
    *
    * @param context
    * 		The activity context to resolve the content provider
    * @param playlistId
    *		The id of the playlist to be written
    * @param id
    * 		The id to be added to the playlist
    *
    * */
    public static void addToPlaylist(Context context, int playlistId, String id) throws Exception {

        ContentResolver resolver = context.getContentResolver();
        Uri pUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);

        Cursor orderCursor = resolver.query(
                pUri,
                new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null,
                null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC " //ordered by decreasing play_order
        );
        // An empty playlist starts at 0. Otherwise the new song goes one past the current highest
        // play order.
        int playOrder = 0;
        if (orderCursor != null) {
            if (orderCursor.moveToFirst()) {
                playOrder = orderCursor.getInt(0) + 1;
            }
            orderCursor.close();
        }

        ContentValues value = new ContentValues();
        // The id string is stored as the member's AUDIO_ID.
        value.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
        value.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder++);
        resolver.insert(pUri, value);
    }

}
