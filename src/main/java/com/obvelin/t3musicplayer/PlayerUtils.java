/*
 * Holds static state shared across the player: skin folder, current playlist, visualizer choice
 * and repeat mode. It also has helpers that save the skin path and shake flag in the private
 * "music_pref" SharedPreferences, and one that formats a duration. Each preference helper uses
 * ActivityFauteuilEdited.getAppContext() when given a null Context.
 */
package com.obvelin.t3musicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.ArrayList;

public class PlayerUtils {
    public static String SKIN_BG_PATH = Environment.getExternalStorageDirectory().toString() + "/.skin/";
    public static int playlistID = -1;

    /**
     * Index into visualizeList; it starts at 3 ("Line"). PlayerSettingsFragment reads it and
     * changes it.
     */
    public static int visulaizerPosition = 3;
    public static String[] visualizeList = new String[]{"Bar", "Circle", "Circle and Bar", "Line", "All", "Clear All"};
    public static ArrayList<Song> PLAY_LIST = new ArrayList<Song>();


    /**
     * Repeat-mode codes 0 to 3; repeateActiveState holds the active one and starts as LISTCYCLE.
     */
    static int SINGLECYCLE = 0;
    static int ORDER = 1;
    static int SHUFFLE = 2;
    static int LISTCYCLE = 3;

    static int repeateActiveState = LISTCYCLE;
    public static boolean isSDAvailable() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }


    public static void setSkinPathToPref(Context con, String path) {
        SharedPreferences pref = (con == null ? ActivityFauteuilEdited.getAppContext() :
                con).getSharedPreferences("music_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("skinPath", path);
        // commit writes to storage synchronously before it returns.
        edit.commit();
    }
    public static String getSkinPathToPref(Context con){

        SharedPreferences pref = (con == null ? ActivityFauteuilEdited.getAppContext() : con).getSharedPreferences("music_pref", Context.MODE_PRIVATE);
        // Returns null when no skin path has been saved.
        return pref.getString("skinPath", null);
    }



    public static void setShakeOnOff(Context con,Boolean on){

        SharedPreferences pref = (con == null ? ActivityFauteuilEdited.getAppContext() : con).getSharedPreferences("music_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit=pref.edit();
        edit.putBoolean("shake", on);
        edit.commit();
    }
    public static boolean getShakeOnOff(Context con){

        SharedPreferences pref = (con == null ? ActivityFauteuilEdited.getAppContext() : con).getSharedPreferences("music_pref", Context.MODE_PRIVATE);
        // Shake defaults to off until it is first set.
        return pref.getBoolean("shake", false);
    }

    /**
     * Drops leftover milliseconds. For example, 3725000 gives 3725 s and then "1:02:05", while
     * 65000 gives "01:05" because the hour field appears only when it is above zero.
     */
    static String getTotleDuration(int miliSeconds){
        long sec=miliSeconds/1000;
        long s = sec % 60;
        long m = (sec / 60) % 60;
        long h = (sec / (60 * 60)) % 24;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

}
