/*
 * Shared values read by other classes through a static import. SearchRetriever builds its request
 * URLs, JSON keys, Jsoup selectors and the date parser from these strings by plain concatenation
 * and lookups, with no checks, so each one it uses must be set before a search runs.
 * ServerStatusChecker reads the probe host and the request method from here. A null string joined
 * into a URL becomes the text "null" rather than throwing, so a missing assignment shows up as a
 * bad request, not a crash at the join.
 */
package com.obvelin.t3musicplayer;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

/**
 * Holds shared settings and text as mutable statics, with no synchronization. Fields without an
 * initializer start as null, 0 or false, and anything reading them must allow for that.
 */
class SharedValues{

    /**
     * Null until a typeface is assigned. Views using it must check for null first.
     */
    static Typeface awsomeFont = null;
    /**
     * Null until assigned, so readers must check before indexing.
     */
    static int[] converterOrder;
    /**
     * Null until assigned. Running database setup before then has no statement to run.
     */
    static String dbQueryCreateTable = null;
    static String dbQuerySelectSong = null;
    static Drawable drwStatusFail = null;
    static Drawable drwStatusNatural = null;
    static Drawable drwStatusSuccess = null;
    static AnimationDrawable drwStatusWorking = null;
    static String fa_delete;
    static String fa_download;
    static String fa_downloading;
    static String fa_music;
    static String fa_pause;
    static String fa_play;
    static String fa_queued;
    static String fa_remove;
    static String fa_stop;
    static String fa_str_cancel;
    static String fa_str_delete;
    static String fa_str_listen;
    static String fa_str_mp3;
    static String fa_str_mp4;
    static String fa_str_queued;
    static String fa_str_watch;
    static String fa_str_yt;
    static String fa_video;
    static String fa_youtube;

    /**
     * These two are constants fixed at build time and cannot be switched while the app runs.
     */
    static final boolean forAll = false;

    static final boolean forceLoadAds = false;

    /**
     * Starts at 0 at every process start, because it lives only in memory.
     */
    static int iAd = 0;

    /**
     * All option flags revert to these defaults whenever the process restarts, until they are set
     * again.
     */
    static boolean option_add_thumbs = false;
    static boolean option_hd_general = false;
    static boolean option_hd_mobile = false;
    static boolean option_status;
    /**
     * Read by FragmentFleysClass.query. While false, that method returns null, so the search box
     * shows no suggestions at all.
     */
    static boolean option_suggestions;
    static boolean option_use_color_palette = false;

    static String script_base64;
    static String str360p;
    static String str3A;
    static String str720p;
    static String str9di2n3;
    /**
     * Jsoup tag selector for the anchors in each mobile result block. The watch link is expected
     * at index 1 of the matches, so a block needs at least two anchors to be read.
     */
    static String strA;
    static String strAccept;
    static String strAction;
    static String strAd;
    static String strAhref;
    static String strAll;
    /**
     * Joins a parameter onto a stored URL, together with strEquationMark and the name in
     * strPageToken, strQ or strCtoken, as in base + this + name + strEquationMark + token.
     */
    static String strAmpercentMark;
    static String strApikey;
    static String strAsterixSlashAsterix;
    static String strAudio;
    static String strBanned_service_constructor;
    static String strBitrate;
    static String strCURRENTLYRIC;
    static String strClass;
    static String strContact;
    static String strContentDetails;
    /**
     * Parameter name that carries the continuation token on mobile-page URLs. It takes the place
     * of strPageToken on that path.
     */
    static String strCtoken;
    static String strDate;
    static String strDefault;
    static String strDescription;
    static String strDisable_suggestions;
    static String strDislikeCount;
    /**
     * The third match of this selector in a result block holds the duration text. A block with
     * fewer than three matches throws, which stops the mobile parse and keeps only the items read
     * before it.
     */
    static String strDiv;
    static String strDivClass;
    static String strDivId;
    static String strDotMark;
    static String strDownloadServiceYt3;
    static String strDownloadServiceYt3Handler;
    static String strDownloads;
    static String strDuration;
    static String strE;
    static String strEquationMark;
    /**
     * If this key is present in an API response, SearchRetriever moves on to the next API key and
     * repeats the request, until it reaches the last key.
     */
    static String strError;
    static String strExtension;
    static String strF;
    static String strFeat;
    static String strFormat;
    static String strFree;
    static String strFreeMusicArchive;
    static String strFt;
    /**
     * Passed to setRequestMethod by ServerStatusChecker. A value HttpURLConnection rejects throws
     * ProtocolException, an IOException, so the probe reports offline.
     */
    static String strGET;
    static String strGetMore;
    static String strGptest;
    static String strH;
    static String strH2;
    static String strHEAD;
    static String strHigh;
    static String strHref;
    /**
     * Thumbnail URL given to a mobile result whose block has no image.
     */
    static String strHttp127001;
    static String strHttps;
    static String strI;
    /**
     * API items without this key are skipped. Its value is read as an object that holds the video
     * id.
     */
    static String strId;
    static String strIdx;
    static String strImg;
    static String strIsMarket;
    /**
     * Read with getJSONArray. If a response lacks it, the call throws, the API path returns null,
     * and the mobile page is tried next.
     */
    static String strItems;
    static String strKeyword;
    static String strL;
    static String strLan;
    static String strLi;
    static String strLikeCount;
    static String strLink;
    static String strLinks;
    static String strLocation;
    static String strLyric_Space;
    static String strLyrics;
    static String strM4a;
    static String strMain;
    static String strMb;
    static String strMinusMark;
    static String strMp3;
    static String strMp4;
    static String strMusic;
    static String strMxm_lyrics__content;
    static String strN;
    /**
     * If a response lacks this key, SearchRetriever sets lastPage. Any later next-page request
     * then returns null from both paths.
     */
    static String strNextPageToken;
    static String strP;
    static String strPOST;
    static String strPackage;
    /**
     * Parameter name for the API page token, appended to the stored first-page URL.
     */
    static String strPageToken;
    static String strPanel;
    static String strPath;
    static String strPath_video;
    static String strPatternDuration;
    static String strPlusMark;
    static String strPn;
    static String strPref_ad_type;
    static String strPref_dont_show_ad_id;
    static String strPref_downloads_folder;
    static String strPref_hd_general;
    static String strPref_hd_mobile;
    static String strPref_last_update_check;
    static String strPref_last_update_response;
    static String strPref_suggestions;
    static String strProgress;
    static String strProgressBanned;
    /**
     * Each item's snippet must have this key. A missing one throws a JSONException that aborts the
     * whole page, unlike a value that fails to parse.
     */
    static String strPublishedAt;
    static String strPurpose;
    static String strQ;
    static String strQuality;
    static String strQuery;
    static String strQuestionMark;
    static String strQuoteMark;
    static String strR;
    static String strReady;
    static String strReferrer;
    /**
     * Snippet key that holds the video id for items whose id object gives none.
     */
    static String strResourceId;
    static String strRingtone;
    static String strRow;
    static String strRxtest;
    static String strS;
    static String strSandeepDemoScript;
    static String strSearch;
    static String strServing;
    /**
     * Used doubled to form "//" and with strWatch and strQuestionMark to spot watch links. In
     * thumbnail sources every doubled occurrence is stripped before the scheme prefix is added.
     */
    static String strSlashMark;
    static String strSnippet;
    static String strSrc;
    static String strStatistics;
    static String strStatus;
    static String strSuggestions;
    static String strT;
    /**
     * Joined with strTbody by a space into a descendant selector. Each match is handled as one
     * candidate result block.
     */
    static String strTable;
    static String strTbody;
    static String strTester;
    static String strTesttest;
    static String strText;
    static String strThumbnails;
    static String strTi;
    static String strTitle;
    static String strToken;
    static String strTs_create;
    static String strTx;
    static String strType;
    /**
     * Passed to TimeZone.getTimeZone. An unknown ID yields GMT rather than an error.
     */
    static String strUTC;
    /**
     * Passed as the charset name to URLEncoder.encode. An unknown or null name throws there, and
     * the suggestion query falls back to recent queries only.
     */
    static String strUTF8;
    static String strUrl;
    static String strUrl64;
    static String strUser_Agent;
    /**
     * Query parameter read from a watch link as the video id. A link without it gives a null id,
     * which is then appended to the watch URL.
     */
    static String strV;
    static String strVer;
    static String strVersion;
    static String strVideoId;
    /**
     * Appended as is to the API URL whenever UserInfo reports a tester, so it must include its own
     * leading separator.
     */
    static String strVideoLicenseEqualsCreativeCommon;
    static String strVideo_id;
    static String strVideos;
    static String strViewCount;
    static String strWatch;
    static String strWhat;
    static String strYT3;
    /**
     * Source tag passed first to the Track constructor for every result from either path.
     */
    static String strYoutube;
    static String strYt3_database;
    /**
     * Pattern for the SimpleDateFormat that reads publishedAt. An invalid or null pattern throws
     * inside the API path's try block, so the page falls back to the mobile source.
     */
    static String str_DateFormatYoutube;
    static String str_PathForDownloadYT3;
    static String str_PathForDownloads;
    static String str_PathForYT3Config;
    static String str_converter_parameters;
    static String str_converter_parameters2;
    static String str_converters;
    static String str_download_failed;
    static String str_download_mp3;
    static String str_download_preparing;
    static String str_download_queued;
    static String str_downloaded;
    static String str_downloading;
    static String str_downloads;
    static String str_error_mp3;
    static String str_error_msg_link_extraction_failed;
    static String str_fontawsome_name;
    static String str_for_mimetype_Audio_Mpeg;
    static String str_for_mimetype_Image_JPEG;
    static String str_for_mimetype_Text_Plain;
    static String str_for_mimetype_Video_Mpeg;
    static String str_getvideo;
    static String str_iteminfo;
    /**
     * The URL-encoded search text is appended directly to this value. It must therefore end where
     * the query parameter's value begins.
     */
    static String str_link_for_autocomplete_search;
    static String str_link_for_loading_batch_info;
    static String str_link_for_lyrics_home;
    static String str_link_for_lyrics_musixmatch;
    static String str_link_for_lyrics_search;
    /**
     * Each popular-list API link gets a key appended directly, so it must end where the key's
     * value begins, as str_link_for_youtube_search does.
     */
    static String str_link_for_youtube_popular_hiphop;
    static String str_link_for_youtube_popular_hiphop_mobile;
    static String str_link_for_youtube_popular_latest;
    static String str_link_for_youtube_popular_latest_mobile;
    static String str_link_for_youtube_popular_musics;
    static String str_link_for_youtube_popular_musics_mobile;
    static String str_link_for_youtube_popular_pop;
    static String str_link_for_youtube_popular_pop_mobile;
    static String str_link_for_youtube_popular_this_week;
    static String str_link_for_youtube_popular_this_week_mobile;
    /**
     * Built as this + key + strAmpercentMark + strQ + strEquationMark + encoded query. On retry
     * the key is swapped by a string replace on the stored URL.
     */
    static String str_link_for_youtube_search;
    /**
     * The encoded query is appended directly, with no API key. Mobile next pages use strCtoken
     * instead of strPageToken.
     */
    static String str_link_for_youtube_search_mobile;
    static String str_link_to_converter;
    static String str_link_to_converter_engine_1_convert2mp3_net;
    static String str_link_to_converter_engine_1_convert2mp3_net_home;
    static String str_link_to_converter_engine_1_final;
    static String str_link_to_converter_engine_1_start_conversion;
    static String str_link_to_converter_engine_1_status;
    static String str_link_to_converter_engine_2_api;
    static String str_link_to_converter_engine_2_api_home;
    static String str_link_to_converter_engine_3_apikey;
    static String str_link_to_converter_engine_3_fetch;
    static String str_link_to_google_appengine_updater;
    /**
     * Opened by ServerStatusChecker with a 4000 ms connect timeout. A malformed value throws
     * MalformedURLException, an IOException, which reports offline.
     */
    static String str_link_to_google_compute_host;
    static String str_link_to_google_compute_page_convert;
    static String str_link_to_google_compute_page_exception;
    static String str_link_to_google_compute_page_feedback;
    static String str_link_to_updater;
    static String str_link_to_video_link_extractor;
    /**
     * The video id is appended directly to build each result's url field.
     */
    static String str_link_to_youtue_video_watch;
    static String str_link_to_yt3dl;
    static String str_new_folder_name;
    static String str_no_app_for_mp3;
    static String str_no_app_for_mp4;
    static String str_pattern_converter_engine_1_client_id;
    static String str_pattern_converter_engine_1_hash;
    static String str_pattern_converter_engine_1_hidden;
    static String str_pattern_converter_engine_1_key;
    static String str_pattern_converter_engine_1_server;
    static String str_pattern_converter_engine_2_download_link;
    /**
     * Compiled and run against the mobile HTML. Group 1 of a match is taken as the token, so the
     * pattern needs at least one capturing group.
     */
    static String str_pattern_search_mobile_ctoken;
    static String str_play_mp3;
    static String str_preview;
    static String str_pushitem;
    static String str_scriptline_part1;
    static String str_scriptline_part2;
    /**
     * These five labels are both shown and submitted as the fixed search entries. If one is null,
     * its row has no text.
     */
    static String str_search_predefined_popular_hiphop;
    static String str_search_predefined_popular_latest;
    static String str_search_predefined_popular_pop;
    static String str_search_predefined_popular_songs;
    static String str_search_predefined_popular_this_week;
    static String str_searchs;
    static String str_searchview_hint;
    static String str_show_on_market;
    static String str_stop;
    static String str_suffix_provider;
    static String str_user_agent;
    static String str_user_agent_post;
    static String symBackSlash;
    /**
     * Joined as strHttps + this + two strSlashMark to form the scheme prefix for mobile thumbnail
     * links.
     */
    static String symColon;
    static String symComma;
    static String symDash;
    static String symDot;
    static String symExclamation;
    static String symGT;
    static String symHashtag;
    static String symLT;
    static String symParantesisCurlyClose;
    static String symParantesisCurlyOpen;
    static String symParantesisNormalClose;
    static String symParantesisNormalOpen;
    static String symParantesisSquareClose;
    static String symParantesisSquareOpen;
    static String symPercent;
    static String symUnderLine;
    static String symVerticalLine;

    /**
     * These flags default to false until set.
     */
    static boolean sendExtraInfo = false;
    static boolean isMp4ButtonEnabled = false;
    static boolean isFFmpegSupported = false;
}
