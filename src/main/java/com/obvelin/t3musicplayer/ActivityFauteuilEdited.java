/*
 * Keeps the application context for static use, registers crash reporting on request, and offers
 * small static helpers for elapsed time, CDATA stripping, folder write checks and the progress bar
 * drawable. preloadAllVariables fills the static fields of SharedValues with fixed text, with
 * addresses built on the server_url resource, and with options read from the default preferences.
 * createBackupFile and restoreFromBackupFile move those preferences to and from the file at
 * SharedValues.str_PathForYT3Config, so preloadAllVariables has to have run first. Restoring runs
 * it again so the fields follow the restored settings.
 */
package com.obvelin.t3musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Gravity;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the app context, sets up crash reports and gives the shared values in
 * SharedValues their values.
 */
public class ActivityFauteuilEdited extends Application {
    /**
     * Set once in onCreate to the application context, which lives as long as the process.
     * getAppContext returns null before that.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    static Context getAppContext() {
        return context;
    }

    /** Crash reports go to the own server's exception page. */
    void registerACRA() throws Exception {
        // The form address is server_url with "exception" appended directly and no separator
        // added, so the resource needs its own trailing slash. Any exception from ACRA reaches the
        // caller.
        ACRAConfiguration config = ACRA.getNewDefaultConfig(this);
        config.setFormUri(getString(R.string.server_url) + "exception");
        ACRA.init(this, config);
    }

    /**
     * Whole seconds since a millisecond timestamp, truncated toward zero: a start 2 999 ms ago
     * gives 2, and a start in the future gives a negative count.
     */
    static long secondsSince(long start) {
        return (System.currentTimeMillis() - start) / 1000;
    }

    /**
     * Removes every opening and closing marker wherever it occurs, not only at the ends, so
     * "<![CDATA[abc]]>" becomes "abc". Text without markers comes back unchanged.
     */
    static String stripCDATA(String text) {
        return text.replace("<![CDATA[", "").replace("]]>", "");
    }

    /** True when a file can be created in the folder (made first if it is missing). */
    static boolean isPathWritable(Context context, String path) {
        // Any failure to create the probe file is caught and gives false, including a folder that
        // mkdirs could not make. The result is that of the delete, so a probe that was created but
        // could not be removed also gives false.
        try {
            File folder = new File(path);
            folder.mkdirs();
            File probe = File.createTempFile("write", ".tmp", folder);
            return probe.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /** The progress bars' drawable: a grey track with a clipped accent bar. */
    static Drawable createDrawable() {
        // Layer 0 is drawn first as the full track, and layer 1 is drawn on top of it. The clip
        // shows its share of the width from the start edge according to its level, 0 to 10000, so
        // level 5000 covers half the bar.
        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                new ColorDrawable(Color.LTGRAY),
                new ClipDrawable(new ColorDrawable(Color.rgb(0x21, 0x96, 0xF3)), Gravity.START, ClipDrawable.HORIZONTAL)});
        // These ids let a ProgressBar find the track, and the part whose level it sets from its
        // progress.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /** Writes the app's settings to str_PathForYT3Config. */
    static void createBackupFile(Context context) {
        try {
            File file = new File(SharedValues.str_PathForYT3Config);
            // The parent folder is made first, since FileOutputStream does not create folders.
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            // A HashMap copy of all entries is written, so the written object is a serializable
            // HashMap whatever map the preferences return. Later changes to the preferences do not
            // reach the file.
            out.writeObject(new HashMap<>(PreferenceManager.getDefaultSharedPreferences(context).getAll()));
            out.close();
        } catch (Exception e) {
            // Failures are only printed, and the caller gets no sign that the backup was not
            // written.
            e.printStackTrace();
        }
    }

    /** Puts back the settings that createBackupFile wrote, and the values the app reads from them. */
    @SuppressWarnings("unchecked")
    static void restoreFromBackupFile(Context context) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(SharedValues.str_PathForYT3Config));
            // The whole map is read as one object. A file that does not hold a map fails the cast,
            // and that error is caught below like a missing file.
            Map<String, Object> settings = (Map<String, Object>) in.readObject();
            in.close();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Only boolean, int, long, float and string values are put back, and any other type,
            // such as a string set, is skipped. Keys absent from the file keep their current
            // values, because the editor is never cleared.
            for (Map.Entry<String, Object> setting : settings.entrySet()) {
                Object value = setting.getValue();
                if (value instanceof Boolean) editor.putBoolean(setting.getKey(), (Boolean) value);
                else if (value instanceof Integer) editor.putInt(setting.getKey(), (Integer) value);
                else if (value instanceof Long) editor.putLong(setting.getKey(), (Long) value);
                else if (value instanceof Float) editor.putFloat(setting.getKey(), (Float) value);
                else if (value instanceof String) editor.putString(setting.getKey(), (String) value);
            }
            // apply updates the in-memory preferences at once and writes to disk later, so
            // preloadAllVariables on the next line already reads the restored values. That call
            // needs the app's Application to be this class, or the cast fails and is caught.
            editor.apply();
            ((ActivityFauteuilEdited) context.getApplicationContext()).preloadAllVariables();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives every shared value its text, builds every web service address from the server_url
     * setting, and reads the options from the keys the settings screen writes them under.
     */
    void preloadAllVariables() {
        // Every web address below is this value with a path appended, so changing the resource
        // moves all of them together.
        String server = getString(R.string.server_url);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Its decryptedstr results, applied to string resources, are the preference keys for the
        // options and the engine 3 settings.
        StringCipher hidden = StringCipher.getInstance();

        // Every field in these blocks gets a fixed value each time this runs, so calling it again,
        // as restoreFromBackupFile does, overwrites all of them.
        SharedValues.symBackSlash = "\\";
        SharedValues.symColon = ":";
        SharedValues.symComma = ",";
        SharedValues.symDot = ".";
        SharedValues.symGT = ">";
        SharedValues.symHashtag = "#";
        SharedValues.symLT = "<";
        SharedValues.symParantesisNormalClose = ")";
        SharedValues.symParantesisNormalOpen = "(";
        SharedValues.symParantesisSquareOpen = "[";
        SharedValues.symPercent = "%";
        SharedValues.symUnderLine = "_";
        SharedValues.strAmpercentMark = "&";
        SharedValues.strAsterixSlashAsterix = "*/*";
        SharedValues.strDotMark = ".";
        SharedValues.strEquationMark = "=";
        SharedValues.strMinusMark = "-";
        SharedValues.strQuestionMark = "?";
        SharedValues.strQuoteMark = "\"";
        SharedValues.strSlashMark = "/";

        SharedValues.strA = "a";
        SharedValues.strAccept = "Accept";
        SharedValues.strAction = "action";
        SharedValues.strBanned_service_constructor = "BannedService";
        SharedValues.strAd = "ad";
        SharedValues.strClass = "class";
        SharedValues.strContact = "contact";
        SharedValues.strCtoken = "ctoken";
        SharedValues.strDate = "date";
        SharedValues.strDefault = "default";
        SharedValues.strDescription = "description";
        SharedValues.strDiv = "div";
        SharedValues.strDownloadServiceYt3 = "com.obvelin.t3musicplayer.DownloadServiceYt3";
        SharedValues.strDownloadServiceYt3Handler = "DownloadServiceYt3Handler";
        SharedValues.strDownloads = "downloads";
        SharedValues.strE = "e";
        SharedValues.strError = "error";
        SharedValues.strF = "f";
        SharedValues.strFeat = "feat";
        SharedValues.strFormat = "format";
        SharedValues.strFt = "ft";
        SharedValues.strGET = "GET";
        SharedValues.strHigh = "high";
        SharedValues.strHref = "href";
        // Gets the server_url value, not a fixed host.
        SharedValues.strHttp127001 = server;
        SharedValues.strHttps = "https";
        SharedValues.strI = "i";
        SharedValues.strId = "id";
        SharedValues.strIdx = "idx";
        SharedValues.strImg = "img";
        SharedValues.strIsMarket = "isMarket";
        SharedValues.strItems = "items";
        SharedValues.strL = "l";
        SharedValues.strLan = "lan";
        SharedValues.strLi = "li";
        SharedValues.strLocation = "Location";
        SharedValues.strLyrics = "lyrics";
        SharedValues.strMain = "main";
        SharedValues.strMb = "MB";
        SharedValues.strMp3 = "mp3";
        SharedValues.strMp4 = "mp4";
        SharedValues.strMusic = "Music";
        SharedValues.strMxm_lyrics__content = "mxm-lyrics__content";
        SharedValues.strN = "n";
        SharedValues.strNextPageToken = "nextPageToken";
        SharedValues.strP = "p";
        SharedValues.strPackage = "package";
        SharedValues.strPageToken = "pageToken";
        SharedValues.strPanel = "panel";
        SharedValues.strPath = "path";
        SharedValues.strPath_video = "path_video";
        SharedValues.strPn = "pn";
        SharedValues.strPref_ad_type = "pref_ad_type";
        SharedValues.strPref_dont_show_ad_id = "pref_dont_show_ad_id";
        SharedValues.strPref_downloads_folder = "pref_downloads_folder";
        SharedValues.strPref_last_update_check = "pref_last_update_check";
        SharedValues.strPref_last_update_response = "pref_last_update_response";
        SharedValues.strProgress = ".progress";
        SharedValues.strProgressBanned = "com.obvelin.t3musicplayer.progressBanned";
        SharedValues.strPublishedAt = "publishedAt";
        SharedValues.strQ = "q";
        SharedValues.strQuality = "quality";
        SharedValues.strReady = "ready";
        SharedValues.strResourceId = "resourceId";
        SharedValues.strRingtone = "ringtone";
        SharedValues.strS = "s";
        SharedValues.strSandeepDemoScript = "SandeepDemoScript";
        SharedValues.strSearch = "search";
        SharedValues.strSnippet = "snippet";
        SharedValues.strSrc = "src";
        SharedValues.strStatus = "status";
        SharedValues.strT = "t";
        SharedValues.strTable = "table";
        SharedValues.strTbody = "tbody";
        SharedValues.strText = "text";
        SharedValues.strThumbnails = "thumbnails";
        SharedValues.strTi = "ti";
        SharedValues.strTitle = "title";
        SharedValues.strTx = "tx";
        SharedValues.strType = "type";
        SharedValues.strUTC = "UTC";
        SharedValues.strUTF8 = "UTF-8";
        SharedValues.strUrl = "url";
        SharedValues.strUrl64 = "url64";
        SharedValues.strUser_Agent = "User-Agent";
        SharedValues.strV = "v";
        SharedValues.strVer = "ver";
        SharedValues.strVersion = "version";
        SharedValues.strVideoId = "videoId";
        SharedValues.strVideoLicenseEqualsCreativeCommon = "&videoLicense=creativeCommon";
        SharedValues.strVideo_id = "video_id";
        SharedValues.strWatch = "watch";
        SharedValues.strYoutube = "youtube";
        SharedValues.strYt3_database = "yt3_database";
        SharedValues.str360p = "360p";
        SharedValues.str720p = "720p";
        SharedValues.str9di2n3 = "9di2n3";
        // The 'T' and 'Z' are quoted literals, so a date format built from this pattern treats Z
        // as plain text and reads no time zone from the input.
        SharedValues.str_DateFormatYoutube = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        SharedValues.str_converters = "Converters";
        SharedValues.str_download_failed = "Download failed";
        SharedValues.str_download_preparing = "Preparing download";
        SharedValues.str_download_queued = "Queued";
        SharedValues.str_downloaded = "Downloaded";
        SharedValues.str_downloading = "Downloading";
        SharedValues.str_downloads = "Downloads";
        SharedValues.str_error_msg_link_extraction_failed = "Link extraction failed";
        SharedValues.str_for_mimetype_Audio_Mpeg = "audio/mpeg";
        SharedValues.str_for_mimetype_Image_JPEG = "image/jpeg";
        SharedValues.str_for_mimetype_Text_Plain = "text/plain";
        SharedValues.str_for_mimetype_Video_Mpeg = "video/mpeg";
        SharedValues.str_no_app_for_mp3 = "No app plays MP3 files";
        SharedValues.str_no_app_for_mp4 = "No app plays MP4 files";
        SharedValues.str_preview = "Preview";
        SharedValues.str_stop = "Stop";
        SharedValues.str_searchs = "Search";
        SharedValues.str_searchview_hint = "Search videos";
        SharedValues.str_show_on_market = "Show on market";
        SharedValues.str_suffix_provider = ".provider";
        SharedValues.str_user_agent = "Mozilla/5.0 (Linux; Android) T3MusicPlayer";
        SharedValues.str_search_predefined_popular_songs = "Popular songs";
        SharedValues.str_search_predefined_popular_this_week = "Popular this week";
        SharedValues.str_search_predefined_popular_latest = "Latest";
        SharedValues.str_search_predefined_popular_pop = "Pop";
        SharedValues.str_search_predefined_popular_hiphop = "Hip hop";
        SharedValues.str_fontawsome_name = "fonts/fontawesome-webfont.ttf";

        // These are private-use code points of the icon font at str_fontawsome_name. They show as
        // icons only in views that use awsomeFont.
        SharedValues.fa_delete = "\uf1f8";
        SharedValues.fa_download = "\uf019";
        SharedValues.fa_downloading = "\uf110";
        SharedValues.fa_music = "\uf001";
        SharedValues.fa_pause = "\uf04c";
        SharedValues.fa_play = "\uf04b";
        SharedValues.fa_queued = "\uf017";
        SharedValues.fa_remove = "\uf00d";
        SharedValues.fa_video = "\uf03d";
        SharedValues.fa_str_cancel = "Cancel";
        SharedValues.fa_str_delete = "Delete";
        // The trailing space separates the label from whatever text is appended after it.
        SharedValues.fa_str_mp3 = "MP3 ";
        SharedValues.fa_str_mp4 = "MP4 ";

        String api = server + "youtube/v3/";
        // Each popular link below is this prefix plus a list suffix and "&key=", so popular +
        // "pop&key=" ends in "playlistId=popular_pop&key=". Every API link ends at "key=", leaving
        // the key value to be appended.
        String popular = api + "playlistItems?part=snippet&maxResults=20&playlistId=popular_";
        SharedValues.str_link_for_loading_batch_info = api + "videos?part=contentDetails,statistics&key=";
        SharedValues.strContentDetails = "contentDetails";
        SharedValues.strDuration = "duration";
        SharedValues.strStatistics = "statistics";
        SharedValues.strViewCount = "viewCount";
        SharedValues.strLikeCount = "likeCount";
        SharedValues.strDislikeCount = "dislikeCount";
        // Captures the hours, minutes and seconds of a duration in groups 1 to 3, each optional.
        // "PT4M13S" gives null, "4" and "13", and "PT1H" gives "1", null and null.
        SharedValues.strPatternDuration = "PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?";
        SharedValues.str_link_for_youtube_search = api + "search?part=snippet&type=video&maxResults=20&key=";
        SharedValues.str_link_for_youtube_popular_musics = popular + "music&key=";
        SharedValues.str_link_for_youtube_popular_this_week = popular + "this_week&key=";
        SharedValues.str_link_for_youtube_popular_latest = popular + "latest&key=";
        SharedValues.str_link_for_youtube_popular_pop = popular + "pop&key=";
        SharedValues.str_link_for_youtube_popular_hiphop = popular + "hiphop&key=";
        SharedValues.str_link_for_youtube_search_mobile = server + "results?search_query=";
        SharedValues.str_link_for_youtube_popular_musics_mobile = server + "playlist?list=popular_music";
        SharedValues.str_link_for_youtube_popular_this_week_mobile = server + "playlist?list=popular_this_week";
        SharedValues.str_link_for_youtube_popular_latest_mobile = server + "playlist?list=popular_latest";
        SharedValues.str_link_for_youtube_popular_pop_mobile = server + "playlist?list=popular_pop";
        SharedValues.str_link_for_youtube_popular_hiphop_mobile = server + "playlist?list=popular_hiphop";
        // Group 1 captures the token, made of word characters and hyphens, up to the first other
        // character.
        SharedValues.str_pattern_search_mobile_ctoken = "ctoken=([\\w-]+)";
        SharedValues.str_link_to_youtue_video_watch = server + "watch?v=";
        SharedValues.str_link_for_autocomplete_search = server + "complete/search?client=firefox&q=";
        SharedValues.str_link_for_lyrics_musixmatch = server;
        SharedValues.str_link_to_google_compute_host = server;
        SharedValues.str_link_to_google_compute_page_convert = "convert";
        SharedValues.str_link_to_google_compute_page_feedback = "feedback";
        SharedValues.str_link_to_updater = server + "updater";
        SharedValues.str_link_to_video_link_extractor = server + "extract?";
        SharedValues.str_link_to_yt3dl = server + "yt3dl";

        SharedValues.str_link_to_converter_engine_1_convert2mp3_net_home = server + "engine1/";
        SharedValues.str_link_to_converter_engine_1_convert2mp3_net = server + "engine1/convert";
        // Format templates filled in argument order. time takes %d, so it must be an integer type,
        // such as a long, or String.format throws.
        SharedValues.str_link_to_converter_engine_1_start_conversion = server + "engine1/%s/start?id=%s&key=%s&hash=%s&time=%d&client_id=%s";
        SharedValues.str_link_to_converter_engine_1_status = server + "engine1/status?id=%s&key=%s&server=%s&time=%d";
        SharedValues.str_link_to_converter_engine_1_final = server + "engine1/%s/download?id=%s&key=%s";
        // Each pattern returns the wanted value in group 1. The hidden-input one accepts digits
        // only.
        SharedValues.str_pattern_converter_engine_1_hidden = "<input type=\"hidden\" name=\"\\w+\" value=\"(\\d+)\"";
        SharedValues.str_pattern_converter_engine_1_key = "\"key\":\"(\\w+)\"";
        SharedValues.str_pattern_converter_engine_1_hash = "\"hash\":\"(\\w+)\"";
        SharedValues.str_pattern_converter_engine_1_client_id = "\"client_id\":\"(\\w+)\"";
        SharedValues.str_pattern_converter_engine_1_server = "\"server\":\"(\\w+)\"";
        SharedValues.str_link_to_converter_engine_2_api = server + "engine2/api?url=";
        SharedValues.str_link_to_converter_engine_2_api_home = server + "engine2/";
        SharedValues.str_pattern_converter_engine_2_download_link = "href=\"(download/[^\"]+)\"";
        // The engine 3 key and fetch link come from the preferences when they are set there, under
        // keys given by hidden.decryptedstr. Otherwise the defaults "engine3key" and server +
        // "engine3/fetch?key=" apply.
        SharedValues.str_link_to_converter_engine_3_apikey = pref.getString(
                hidden.decryptedstr(getString(R.string.str_centesimos)), "engine3key");
        SharedValues.str_link_to_converter_engine_3_fetch = pref.getString(
                hidden.decryptedstr(getString(R.string.str_lithotriptor)), server + "engine3/fetch?key=");
        // NO_WRAP keeps the encoded script on one line. The two parts below wrap an argument as a
        // call of the script's function, so part1 + "abc" + part2 gives "signature('abc')".
        SharedValues.script_base64 = Base64.encodeToString(
                "function signature(s){return String(s);}".getBytes(), Base64.NO_WRAP);
        SharedValues.str_scriptline_part1 = "signature('";
        SharedValues.str_scriptline_part2 = "')";

        // Seven %s slots, in order: the table name, the autoincrement id column, three TEXT
        // columns, one INTEGER column and a last TEXT column. IF NOT EXISTS makes a repeat run
        // leave an existing table as it is.
        SharedValues.dbQueryCreateTable = "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "%s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT)";
        // Four %s slots: two column names, the table, and the whole WHERE condition.
        SharedValues.dbQuerySelectSong = "SELECT %s, %s FROM %s WHERE %s";

        File storage = Environment.getExternalStorageDirectory();
        // The downloads folder follows the strPref_downloads_folder setting and defaults to
        // T3Music under the external storage root. The config file path below stays fixed under
        // T3Music whatever that setting holds.
        SharedValues.str_PathForDownloads = pref.getString(SharedValues.strPref_downloads_folder,
                new File(storage, "T3Music").getPath());
        SharedValues.str_PathForDownloadYT3 = new File(storage, "Download/yt3.apk").getPath();
        SharedValues.str_PathForYT3Config = new File(storage, "T3Music/yt3config").getPath();

        // Missing options take these defaults: suggestions and general HD on, the rest off, and
        // iAd 0.
        SharedValues.option_suggestions = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_destructivities)), true);
        SharedValues.option_hd_general = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_mainstreamed)), true);
        SharedValues.option_hd_mobile = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_bilges)), false);
        SharedValues.option_add_thumbs = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_doux)), false);
        SharedValues.option_use_color_palette = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_reductors)), false);
        SharedValues.option_status = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_rundlets)), false);
        SharedValues.iAd = pref.getInt(SharedValues.strPref_ad_type, 0);
        // The order is a comma list with optional spaces, so the default "1, 2, 3, 4, 0" gives {1,
        // 2, 3, 4, 0}. split drops trailing empty items, but an empty string or a non-number item
        // makes parseInt throw, and nothing here catches it.
        String[] order = pref.getString(hidden.decryptedstr(getString(R.string.str_heronries)), "1, 2, 3, 4, 0").split(",\\s*");
        SharedValues.converterOrder = new int[order.length];
        for (int i = 0; i < order.length; i++) {
            SharedValues.converterOrder[i] = Integer.parseInt(order[i].trim());
        }

        // Loaded once per run of this method and shared by every view that reads awsomeFont.
        SharedValues.awsomeFont = Typeface.createFromAsset(getAssets(), SharedValues.str_fontawsome_name);
        SharedValues.drwStatusNatural = new ColorDrawable(Color.LTGRAY);
        SharedValues.drwStatusSuccess = new ColorDrawable(Color.rgb(0x4C, 0xAF, 0x50));
        SharedValues.drwStatusFail = new ColorDrawable(Color.rgb(0xF4, 0x43, 0x36));
        // Alternates amber and grey every 400 ms and repeats, since it is not one-shot. Like any
        // AnimationDrawable, it moves only after start is called on it.
        SharedValues.drwStatusWorking = new AnimationDrawable();
        SharedValues.drwStatusWorking.addFrame(new ColorDrawable(Color.rgb(0xFF, 0xC1, 0x07)), 400);
        SharedValues.drwStatusWorking.addFrame(new ColorDrawable(Color.LTGRAY), 400);
        SharedValues.drwStatusWorking.setOneShot(false);
    }
}
