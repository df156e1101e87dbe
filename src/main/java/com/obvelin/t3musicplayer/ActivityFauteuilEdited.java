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
 * FragmentKomatiks2 their values.
 */
public class ActivityFauteuilEdited extends Application {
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
        ACRAConfiguration config = ACRA.getNewDefaultConfig(this);
        config.setFormUri(getString(R.string.server_url) + "exception");
        ACRA.init(this, config);
    }

    static long secondsSince(long start) {
        return (System.currentTimeMillis() - start) / 1000;
    }

    static String stripCDATA(String text) {
        return text.replace("<![CDATA[", "").replace("]]>", "");
    }

    /** True when a file can be created in the folder (made first if it is missing). */
    static boolean isPathWritable(Context context, String path) {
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
        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                new ColorDrawable(Color.LTGRAY),
                new ClipDrawable(new ColorDrawable(Color.rgb(0x21, 0x96, 0xF3)), Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /** Writes the app's settings to str_PathForYT3Config. */
    static void createBackupFile(Context context) {
        try {
            File file = new File(FragmentKomatiks2.str_PathForYT3Config);
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(new HashMap<>(PreferenceManager.getDefaultSharedPreferences(context).getAll()));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Puts back the settings that createBackupFile wrote, and the values the app reads from them. */
    @SuppressWarnings("unchecked")
    static void restoreFromBackupFile(Context context) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(FragmentKomatiks2.str_PathForYT3Config));
            Map<String, Object> settings = (Map<String, Object>) in.readObject();
            in.close();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            for (Map.Entry<String, Object> setting : settings.entrySet()) {
                Object value = setting.getValue();
                if (value instanceof Boolean) editor.putBoolean(setting.getKey(), (Boolean) value);
                else if (value instanceof Integer) editor.putInt(setting.getKey(), (Integer) value);
                else if (value instanceof Long) editor.putLong(setting.getKey(), (Long) value);
                else if (value instanceof Float) editor.putFloat(setting.getKey(), (Float) value);
                else if (value instanceof String) editor.putString(setting.getKey(), (String) value);
            }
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
        String server = getString(R.string.server_url);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        MyConditionsEdited hidden = MyConditionsEdited.getInstance();

        FragmentKomatiks2.symBackSlash = "\\";
        FragmentKomatiks2.symColon = ":";
        FragmentKomatiks2.symComma = ",";
        FragmentKomatiks2.symDot = ".";
        FragmentKomatiks2.symGT = ">";
        FragmentKomatiks2.symHashtag = "#";
        FragmentKomatiks2.symLT = "<";
        FragmentKomatiks2.symParantesisNormalClose = ")";
        FragmentKomatiks2.symParantesisNormalOpen = "(";
        FragmentKomatiks2.symParantesisSquareOpen = "[";
        FragmentKomatiks2.symPercent = "%";
        FragmentKomatiks2.symUnderLine = "_";
        FragmentKomatiks2.strAmpercentMark = "&";
        FragmentKomatiks2.strAsterixSlashAsterix = "*/*";
        FragmentKomatiks2.strDotMark = ".";
        FragmentKomatiks2.strEquationMark = "=";
        FragmentKomatiks2.strMinusMark = "-";
        FragmentKomatiks2.strQuestionMark = "?";
        FragmentKomatiks2.strQuoteMark = "\"";
        FragmentKomatiks2.strSlashMark = "/";

        FragmentKomatiks2.strA = "a";
        FragmentKomatiks2.strAccept = "Accept";
        FragmentKomatiks2.strAction = "action";
        FragmentKomatiks2.strBanned_service_constructor = "BannedService";
        FragmentKomatiks2.strAd = "ad";
        FragmentKomatiks2.strClass = "class";
        FragmentKomatiks2.strContact = "contact";
        FragmentKomatiks2.strCtoken = "ctoken";
        FragmentKomatiks2.strDate = "date";
        FragmentKomatiks2.strDefault = "default";
        FragmentKomatiks2.strDescription = "description";
        FragmentKomatiks2.strDiv = "div";
        FragmentKomatiks2.strDownloadServiceYt3 = "com.obvelin.t3musicplayer.DownloadServiceYt3";
        FragmentKomatiks2.strDownloadServiceYt3Handler = "DownloadServiceYt3Handler";
        FragmentKomatiks2.strDownloads = "downloads";
        FragmentKomatiks2.strE = "e";
        FragmentKomatiks2.strError = "error";
        FragmentKomatiks2.strF = "f";
        FragmentKomatiks2.strFeat = "feat";
        FragmentKomatiks2.strFormat = "format";
        FragmentKomatiks2.strFt = "ft";
        FragmentKomatiks2.strGET = "GET";
        FragmentKomatiks2.strHigh = "high";
        FragmentKomatiks2.strHref = "href";
        FragmentKomatiks2.strHttp127001 = server;
        FragmentKomatiks2.strHttps = "https";
        FragmentKomatiks2.strI = "i";
        FragmentKomatiks2.strId = "id";
        FragmentKomatiks2.strIdx = "idx";
        FragmentKomatiks2.strImg = "img";
        FragmentKomatiks2.strIsMarket = "isMarket";
        FragmentKomatiks2.strItems = "items";
        FragmentKomatiks2.strL = "l";
        FragmentKomatiks2.strLan = "lan";
        FragmentKomatiks2.strLi = "li";
        FragmentKomatiks2.strLocation = "Location";
        FragmentKomatiks2.strLyrics = "lyrics";
        FragmentKomatiks2.strMain = "main";
        FragmentKomatiks2.strMb = "MB";
        FragmentKomatiks2.strMp3 = "mp3";
        FragmentKomatiks2.strMp4 = "mp4";
        FragmentKomatiks2.strMusic = "Music";
        FragmentKomatiks2.strMxm_lyrics__content = "mxm-lyrics__content";
        FragmentKomatiks2.strN = "n";
        FragmentKomatiks2.strNextPageToken = "nextPageToken";
        FragmentKomatiks2.strP = "p";
        FragmentKomatiks2.strPackage = "package";
        FragmentKomatiks2.strPageToken = "pageToken";
        FragmentKomatiks2.strPanel = "panel";
        FragmentKomatiks2.strPath = "path";
        FragmentKomatiks2.strPath_video = "path_video";
        FragmentKomatiks2.strPn = "pn";
        FragmentKomatiks2.strPref_ad_type = "pref_ad_type";
        FragmentKomatiks2.strPref_dont_show_ad_id = "pref_dont_show_ad_id";
        FragmentKomatiks2.strPref_downloads_folder = "pref_downloads_folder";
        FragmentKomatiks2.strPref_last_update_check = "pref_last_update_check";
        FragmentKomatiks2.strPref_last_update_response = "pref_last_update_response";
        FragmentKomatiks2.strProgress = ".progress";
        FragmentKomatiks2.strProgressBanned = "com.obvelin.t3musicplayer.progressBanned";
        FragmentKomatiks2.strPublishedAt = "publishedAt";
        FragmentKomatiks2.strQ = "q";
        FragmentKomatiks2.strQuality = "quality";
        FragmentKomatiks2.strReady = "ready";
        FragmentKomatiks2.strResourceId = "resourceId";
        FragmentKomatiks2.strRingtone = "ringtone";
        FragmentKomatiks2.strS = "s";
        FragmentKomatiks2.strSandeepDemoScript = "SandeepDemoScript";
        FragmentKomatiks2.strSearch = "search";
        FragmentKomatiks2.strSnippet = "snippet";
        FragmentKomatiks2.strSrc = "src";
        FragmentKomatiks2.strStatus = "status";
        FragmentKomatiks2.strT = "t";
        FragmentKomatiks2.strTable = "table";
        FragmentKomatiks2.strTbody = "tbody";
        FragmentKomatiks2.strText = "text";
        FragmentKomatiks2.strThumbnails = "thumbnails";
        FragmentKomatiks2.strTi = "ti";
        FragmentKomatiks2.strTitle = "title";
        FragmentKomatiks2.strTx = "tx";
        FragmentKomatiks2.strType = "type";
        FragmentKomatiks2.strUTC = "UTC";
        FragmentKomatiks2.strUTF8 = "UTF-8";
        FragmentKomatiks2.strUrl = "url";
        FragmentKomatiks2.strUrl64 = "url64";
        FragmentKomatiks2.strUser_Agent = "User-Agent";
        FragmentKomatiks2.strV = "v";
        FragmentKomatiks2.strVer = "ver";
        FragmentKomatiks2.strVersion = "version";
        FragmentKomatiks2.strVideoId = "videoId";
        FragmentKomatiks2.strVideoLicenseEqualsCreativeCommon = "&videoLicense=creativeCommon";
        FragmentKomatiks2.strVideo_id = "video_id";
        FragmentKomatiks2.strWatch = "watch";
        FragmentKomatiks2.strYoutube = "youtube";
        FragmentKomatiks2.strYt3_database = "yt3_database";
        FragmentKomatiks2.str360p = "360p";
        FragmentKomatiks2.str720p = "720p";
        FragmentKomatiks2.str9di2n3 = "9di2n3";
        FragmentKomatiks2.str_DateFormatYoutube = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        FragmentKomatiks2.str_converters = "Converters";
        FragmentKomatiks2.str_download_failed = "Download failed";
        FragmentKomatiks2.str_download_preparing = "Preparing download";
        FragmentKomatiks2.str_download_queued = "Queued";
        FragmentKomatiks2.str_downloaded = "Downloaded";
        FragmentKomatiks2.str_downloading = "Downloading";
        FragmentKomatiks2.str_downloads = "Downloads";
        FragmentKomatiks2.str_error_msg_link_extraction_failed = "Link extraction failed";
        FragmentKomatiks2.str_for_mimetype_Audio_Mpeg = "audio/mpeg";
        FragmentKomatiks2.str_for_mimetype_Image_JPEG = "image/jpeg";
        FragmentKomatiks2.str_for_mimetype_Text_Plain = "text/plain";
        FragmentKomatiks2.str_for_mimetype_Video_Mpeg = "video/mpeg";
        FragmentKomatiks2.str_no_app_for_mp3 = "No app plays MP3 files";
        FragmentKomatiks2.str_no_app_for_mp4 = "No app plays MP4 files";
        FragmentKomatiks2.str_preview = "Preview";
        FragmentKomatiks2.str_stop = "Stop";
        FragmentKomatiks2.str_searchs = "Search";
        FragmentKomatiks2.str_searchview_hint = "Search videos";
        FragmentKomatiks2.str_show_on_market = "Show on market";
        FragmentKomatiks2.str_suffix_provider = ".provider";
        FragmentKomatiks2.str_user_agent = "Mozilla/5.0 (Linux; Android) T3MusicPlayer";
        FragmentKomatiks2.str_search_predefined_popular_songs = "Popular songs";
        FragmentKomatiks2.str_search_predefined_popular_this_week = "Popular this week";
        FragmentKomatiks2.str_search_predefined_popular_latest = "Latest";
        FragmentKomatiks2.str_search_predefined_popular_pop = "Pop";
        FragmentKomatiks2.str_search_predefined_popular_hiphop = "Hip hop";
        FragmentKomatiks2.str_fontawsome_name = "fonts/fontawesome-webfont.ttf";

        FragmentKomatiks2.fa_delete = "\uf1f8";
        FragmentKomatiks2.fa_download = "\uf019";
        FragmentKomatiks2.fa_downloading = "\uf110";
        FragmentKomatiks2.fa_music = "\uf001";
        FragmentKomatiks2.fa_pause = "\uf04c";
        FragmentKomatiks2.fa_play = "\uf04b";
        FragmentKomatiks2.fa_queued = "\uf017";
        FragmentKomatiks2.fa_remove = "\uf00d";
        FragmentKomatiks2.fa_video = "\uf03d";
        FragmentKomatiks2.fa_str_cancel = "Cancel";
        FragmentKomatiks2.fa_str_delete = "Delete";
        FragmentKomatiks2.fa_str_mp3 = "MP3 ";
        FragmentKomatiks2.fa_str_mp4 = "MP4 ";

        String api = server + "youtube/v3/";
        String popular = api + "playlistItems?part=snippet&maxResults=20&playlistId=popular_";
        FragmentKomatiks2.str_link_for_loading_batch_info = api + "videos?part=contentDetails,statistics&key=";
        FragmentKomatiks2.strContentDetails = "contentDetails";
        FragmentKomatiks2.strDuration = "duration";
        FragmentKomatiks2.strStatistics = "statistics";
        FragmentKomatiks2.strViewCount = "viewCount";
        FragmentKomatiks2.strLikeCount = "likeCount";
        FragmentKomatiks2.strDislikeCount = "dislikeCount";
        FragmentKomatiks2.strPatternDuration = "PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?";
        FragmentKomatiks2.str_link_for_youtube_search = api + "search?part=snippet&type=video&maxResults=20&key=";
        FragmentKomatiks2.str_link_for_youtube_popular_musics = popular + "music&key=";
        FragmentKomatiks2.str_link_for_youtube_popular_this_week = popular + "this_week&key=";
        FragmentKomatiks2.str_link_for_youtube_popular_latest = popular + "latest&key=";
        FragmentKomatiks2.str_link_for_youtube_popular_pop = popular + "pop&key=";
        FragmentKomatiks2.str_link_for_youtube_popular_hiphop = popular + "hiphop&key=";
        FragmentKomatiks2.str_link_for_youtube_search_mobile = server + "results?search_query=";
        FragmentKomatiks2.str_link_for_youtube_popular_musics_mobile = server + "playlist?list=popular_music";
        FragmentKomatiks2.str_link_for_youtube_popular_this_week_mobile = server + "playlist?list=popular_this_week";
        FragmentKomatiks2.str_link_for_youtube_popular_latest_mobile = server + "playlist?list=popular_latest";
        FragmentKomatiks2.str_link_for_youtube_popular_pop_mobile = server + "playlist?list=popular_pop";
        FragmentKomatiks2.str_link_for_youtube_popular_hiphop_mobile = server + "playlist?list=popular_hiphop";
        FragmentKomatiks2.str_pattern_search_mobile_ctoken = "ctoken=([\\w-]+)";
        FragmentKomatiks2.str_link_to_youtue_video_watch = server + "watch?v=";
        FragmentKomatiks2.str_link_for_autocomplete_search = server + "complete/search?client=firefox&q=";
        FragmentKomatiks2.str_link_for_lyrics_musixmatch = server;
        FragmentKomatiks2.str_link_to_google_compute_host = server;
        FragmentKomatiks2.str_link_to_google_compute_page_convert = "convert";
        FragmentKomatiks2.str_link_to_google_compute_page_feedback = "feedback";
        FragmentKomatiks2.str_link_to_updater = server + "updater";
        FragmentKomatiks2.str_link_to_video_link_extractor = server + "extract?";
        FragmentKomatiks2.str_link_to_yt3dl = server + "yt3dl";

        FragmentKomatiks2.str_link_to_converter_engine_1_convert2mp3_net_home = server + "engine1/";
        FragmentKomatiks2.str_link_to_converter_engine_1_convert2mp3_net = server + "engine1/convert";
        FragmentKomatiks2.str_link_to_converter_engine_1_start_conversion = server + "engine1/%s/start?id=%s&key=%s&hash=%s&time=%d&client_id=%s";
        FragmentKomatiks2.str_link_to_converter_engine_1_status = server + "engine1/status?id=%s&key=%s&server=%s&time=%d";
        FragmentKomatiks2.str_link_to_converter_engine_1_final = server + "engine1/%s/download?id=%s&key=%s";
        FragmentKomatiks2.str_pattern_converter_engine_1_hidden = "<input type=\"hidden\" name=\"\\w+\" value=\"(\\d+)\"";
        FragmentKomatiks2.str_pattern_converter_engine_1_key = "\"key\":\"(\\w+)\"";
        FragmentKomatiks2.str_pattern_converter_engine_1_hash = "\"hash\":\"(\\w+)\"";
        FragmentKomatiks2.str_pattern_converter_engine_1_client_id = "\"client_id\":\"(\\w+)\"";
        FragmentKomatiks2.str_pattern_converter_engine_1_server = "\"server\":\"(\\w+)\"";
        FragmentKomatiks2.str_link_to_converter_engine_2_api = server + "engine2/api?url=";
        FragmentKomatiks2.str_link_to_converter_engine_2_api_home = server + "engine2/";
        FragmentKomatiks2.str_pattern_converter_engine_2_download_link = "href=\"(download/[^\"]+)\"";
        FragmentKomatiks2.str_link_to_converter_engine_3_apikey = pref.getString(
                hidden.decryptedstr(getString(R.string.str_centesimos)), "engine3key");
        FragmentKomatiks2.str_link_to_converter_engine_3_fetch = pref.getString(
                hidden.decryptedstr(getString(R.string.str_lithotriptor)), server + "engine3/fetch?key=");
        FragmentKomatiks2.script_base64 = Base64.encodeToString(
                "function signature(s){return String(s);}".getBytes(), Base64.NO_WRAP);
        FragmentKomatiks2.str_scriptline_part1 = "signature('";
        FragmentKomatiks2.str_scriptline_part2 = "')";

        FragmentKomatiks2.dbQueryCreateTable = "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "%s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s TEXT)";
        FragmentKomatiks2.dbQuerySelectSong = "SELECT %s, %s FROM %s WHERE %s";

        File storage = Environment.getExternalStorageDirectory();
        FragmentKomatiks2.str_PathForDownloads = pref.getString(FragmentKomatiks2.strPref_downloads_folder,
                new File(storage, "T3Music").getPath());
        FragmentKomatiks2.str_PathForDownloadYT3 = new File(storage, "Download/yt3.apk").getPath();
        FragmentKomatiks2.str_PathForYT3Config = new File(storage, "T3Music/yt3config").getPath();

        FragmentKomatiks2.option_suggestions = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_destructivities)), true);
        FragmentKomatiks2.option_hd_general = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_mainstreamed)), true);
        FragmentKomatiks2.option_hd_mobile = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_bilges)), false);
        FragmentKomatiks2.option_add_thumbs = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_doux)), false);
        FragmentKomatiks2.option_use_color_palette = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_reductors)), false);
        FragmentKomatiks2.option_status = pref.getBoolean(hidden.decryptedstr(getString(R.string.str_rundlets)), false);
        FragmentKomatiks2.iAd = pref.getInt(FragmentKomatiks2.strPref_ad_type, 0);
        String[] order = pref.getString(hidden.decryptedstr(getString(R.string.str_heronries)), "1, 2, 3, 4, 0").split(",\\s*");
        FragmentKomatiks2.converterOrder = new int[order.length];
        for (int i = 0; i < order.length; i++) {
            FragmentKomatiks2.converterOrder[i] = Integer.parseInt(order[i].trim());
        }

        FragmentKomatiks2.awsomeFont = Typeface.createFromAsset(getAssets(), FragmentKomatiks2.str_fontawsome_name);
        FragmentKomatiks2.drwStatusNatural = new ColorDrawable(Color.LTGRAY);
        FragmentKomatiks2.drwStatusSuccess = new ColorDrawable(Color.rgb(0x4C, 0xAF, 0x50));
        FragmentKomatiks2.drwStatusFail = new ColorDrawable(Color.rgb(0xF4, 0x43, 0x36));
        FragmentKomatiks2.drwStatusWorking = new AnimationDrawable();
        FragmentKomatiks2.drwStatusWorking.addFrame(new ColorDrawable(Color.rgb(0xFF, 0xC1, 0x07)), 400);
        FragmentKomatiks2.drwStatusWorking.addFrame(new ColorDrawable(Color.LTGRAY), 400);
        FragmentKomatiks2.drwStatusWorking.setOneShot(false);
    }
}
