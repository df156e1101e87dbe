/*
 * Singleton SQLite helper that keeps one row per video id in a downloads table, with separate
 * nullable columns for an audio path and a video path. The add methods update the matching path
 * column when a row for the id exists; otherwise they insert a new row with the title and the
 * current time. The delete methods set one path column to null and leave the row in place. Reads
 * return Track lists, per-id flags or paths. All of them use static table and column names, which
 * onCreate may first replace with decoded resource values.
 */
package com.obvelin.t3musicplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class DownloadsDatabase extends SQLiteOpenHelper {
    /**
     * Application context from getInstance, used to read the string resources for names and the
     * upgrade statement.
     */
    private final Context mContext;
    /**
     * Names start from the SharedValues values. ensureVariablesLoaded() replaces them with
     * decoded resources, but only while the table name is null.
     */
    private static String KEY_ID = SharedValues.strId;
    private static String KEY_VIDEO_ID = SharedValues.strVideo_id;
    private static String KEY_PATH = SharedValues.strPath;   //database strings
    private static String KEY_TITLE = SharedValues.strTitle;
    private static String KEY_DATE = SharedValues.strDate;
    private static String KEY_PATH_VIDEO = SharedValues.strPath_video;
    private static String DATABASE_NAME = SharedValues.strYt3_database;
    private static String DATABASE_TABLE_DOWNLOADS = SharedValues.strDownloads;
    /**
     * Passed to SQLiteOpenHelper; onUpgrade runs only when the stored database has a lower
     * version.
     */
    private static int DATABASE_VERSION = 1;
    
    /**
     * Held for the life of the process; the instance methods open the database through this field.
     */
    private static DownloadsDatabase mInstance = null;
    
    /**
     * synchronized, so two threads calling at once cannot build two helpers.
     */
    public static synchronized DownloadsDatabase getInstance(Context ctx) {
        
        if (mInstance == null) {
            // Uses the application context, so the helper never keeps an Activity alive.
            mInstance = new DownloadsDatabase(ctx.getApplicationContext());
        }
        return mInstance;
    }
    
    private DownloadsDatabase(Context ctx) {
        // DATABASE_NAME is read here, before ensureVariablesLoaded() can run, so the database file
        // uses the SharedValues value.
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        mContext=ctx;
    }
    
    /**
     * Reached only through onCreate, directly or from onUpgrade. When the table already exists on
     * the device, the other methods keep using the SharedValues names.
     */
    private void ensureVariablesLoaded(){
        if(DATABASE_TABLE_DOWNLOADS==null){
            DATABASE_TABLE_DOWNLOADS = StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_scrupulousness));
            KEY_ID = StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_pancreozymin));
            KEY_VIDEO_ID = StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_conjoined));
            KEY_PATH = StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_seasonless));
            KEY_TITLE = StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_reprobances));
            KEY_DATE = StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_trance));
            KEY_PATH_VIDEO = StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_melanic));
            // Changing DATABASE_NAME here does not affect this helper, because its file name was
            // fixed in the constructor.
            DATABASE_NAME = StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_pacifically));
        }
    }
    
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    
        ensureVariablesLoaded();
        
        // The format string takes the table name followed by six column names in this order, which
        // must match its placeholders.
        String table1 = String.format(SharedValues.dbQueryCreateTable, 	//table
                DATABASE_TABLE_DOWNLOADS, KEY_ID, KEY_VIDEO_ID,
                KEY_TITLE,
                KEY_PATH, KEY_DATE, KEY_PATH_VIDEO);

        db.execSQL(table1);

    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs a decoded statement and then calls onCreate to build the table again.
        db.execSQL(StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_sorption)));
        onCreate(db);
    }

    
    /**
     * Rows are sorted by title. A row with both paths gives two Tracks, audio first and then
     * video; a row with neither gives none. For example, rows A (audio and video) and B (audio
     * only) give A-audio, A-video, B-audio.
     */
    ArrayList<Track> getAllDownloadsAsTrack() {
        ArrayList<Track> data = new ArrayList<>();
        SQLiteDatabase db = mInstance.getReadableDatabase();
    
        Cursor cursor = db.query(DATABASE_TABLE_DOWNLOADS,
                new String[] { KEY_VIDEO_ID, KEY_TITLE, KEY_PATH, KEY_PATH_VIDEO}, null, null, null, null,
                KEY_TITLE);
    
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(2) != null) {// MP3 path
                        Track item2 = new Track(cursor.getString(0),
                                cursor.getString(1), cursor.getString(2), null);
                        data.add(item2);
                    }
                    if (cursor.getString(3) != null) {// MP4 path
                        Track item2 = new Track(cursor.getString(0),
                                cursor.getString(1), null, cursor.getString(3));
                        data.add(item2);
                    }
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;

    }
    
    /**
     * Looks up the id first so that each video id has only one row. An existing row gets only its
     * audio path replaced and keeps its title and date; a new row gets the id, path, title and
     * current time.
     */
    void addDownload(String videoId, String audioPath, String title) {
        SQLiteDatabase db = mInstance.getReadableDatabase();
        Cursor cursor = db.query(DATABASE_TABLE_DOWNLOADS,
                new String[] { KEY_ID }, KEY_VIDEO_ID+SharedValues.strEquationMark+SharedValues.strQuestionMark,
                new String[] { videoId }, null, null, null);
        
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_PATH, audioPath);
            // The read cursor is closed before the write.
            cursor.close();
            SQLiteDatabase db1 = mInstance.getWritableDatabase();
            db1.update(DATABASE_TABLE_DOWNLOADS, values, KEY_VIDEO_ID+SharedValues.strEquationMark+SharedValues.strQuestionMark,
                    new String[] { videoId });
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_VIDEO_ID, videoId);
            values.put(KEY_PATH, audioPath);
            values.put(KEY_TITLE, title);
            values.put(KEY_DATE, System.currentTimeMillis());
            cursor.close();
            SQLiteDatabase db2 = mInstance.getWritableDatabase();
            db2.insert(DATABASE_TABLE_DOWNLOADS, null, values);
        }
    }

    /**
     * Same flow as addDownload, but it writes the video path column.
     */
    void addDownloadVideo(String videoId, String videoPath, String title) {
        SQLiteDatabase db = mInstance.getReadableDatabase();
        Cursor cursor = db.query(DATABASE_TABLE_DOWNLOADS,
                new String[] { KEY_ID }, KEY_VIDEO_ID+SharedValues.strEquationMark+SharedValues.strQuestionMark,
                new String[] { videoId }, null, null, null);
        
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_PATH_VIDEO, videoPath);
            cursor.close();
            SQLiteDatabase db1 = mInstance.getWritableDatabase();
            db1.update(DATABASE_TABLE_DOWNLOADS, values, KEY_VIDEO_ID+SharedValues.strEquationMark+SharedValues.strQuestionMark,
                    new String[] { videoId });
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_VIDEO_ID, videoId);
            values.put(KEY_PATH_VIDEO, videoPath);
            values.put(KEY_TITLE, title);
            values.put(KEY_DATE, System.currentTimeMillis());
            cursor.close();
            SQLiteDatabase db2 = mInstance.getWritableDatabase();
            db2.insert(DATABASE_TABLE_DOWNLOADS, null, values);
        }
        
    }
    
    /**
     * Returns {hasAudio, hasVideo} from the first matching row; an unknown id gives {false,
     * false}.
     */
    boolean[] isDownloaded(String videoId) {
        boolean[] data={false, false};
        
        {
            SQLiteDatabase db = mInstance.getReadableDatabase();
            // The formatted query must end with the id column, so that appending strEquationMark
            // and strQuestionMark forms the bound condition.
            Cursor cursor = db.rawQuery(String.format(SharedValues.dbQuerySelectSong, KEY_PATH,
                    KEY_PATH_VIDEO, DATABASE_TABLE_DOWNLOADS,
                    KEY_VIDEO_ID)+SharedValues.strEquationMark+SharedValues.strQuestionMark, new String[] { videoId });
            boolean b = cursor.getCount() > 0;
            if (b) {
                cursor.moveToFirst();
                if (cursor.getString(0) != null)
                { data[0]=true; }
                if (cursor.getString(1) != null)
                { data[1]=true; }
            }
            cursor.close();
        }
        return data;
        
    }

    /**
     * Returns {audioPath, videoPath}. If several rows match, the last row's values win, and an
     * unknown id leaves both null. A read error is printed, and whatever was filled so far is
     * returned.
     */
    String[] getPath(String videoId) {
        
        String[] path={null, null};
        
        SQLiteDatabase db = mInstance.getReadableDatabase();
        
        Cursor cursor = db.query(DATABASE_TABLE_DOWNLOADS, new String[] { KEY_PATH, KEY_PATH_VIDEO },
                KEY_VIDEO_ID+SharedValues.strEquationMark+SharedValues.strQuestionMark,
                new String[] { videoId }, null, null, null);
        try{
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        path[0] = cursor.getString(0);
                        path[1] = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor!=null)
            { cursor.close(); }
        }
        
        return path;
    }
    
    /**
     * Clears only the audio path and keeps the row, title and video path, so a later addDownload
     * updates this row. Returns true when at least one row changed; an unknown id or an exception
     * gives false.
     */
    boolean delete(String videoId) {
        boolean b =false;
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_PATH, (String)null);
            b = mInstance.getWritableDatabase().update(DATABASE_TABLE_DOWNLOADS, values,
                KEY_VIDEO_ID+SharedValues.strEquationMark+SharedValues.strQuestionMark, new String[] { videoId }) > 0;
        }catch(Exception e){
            e.printStackTrace();
        }
        return b ;
        
    }

    /**
     * Same as delete, but it clears the video path and leaves the audio path alone.
     */
    boolean deleteVideo(String videoId) {
        boolean b =false;
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_PATH_VIDEO, (String)null);
            b = mInstance.getWritableDatabase().update(DATABASE_TABLE_DOWNLOADS, values,
                KEY_VIDEO_ID+SharedValues.strEquationMark+SharedValues.strQuestionMark, new String[] { videoId }) > 0;
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return b;
        
    }

  
}
