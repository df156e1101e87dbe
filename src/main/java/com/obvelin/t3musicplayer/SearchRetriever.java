package com.obvelin.t3musicplayer;

import static com.obvelin.t3musicplayer.SharedValues.*;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fetches YouTube result pages through the API, rotating keys on failure, and falls back to
 * scraping the mobile page. Paging state lives in this instance, so overlapping retrieve calls
 * share nextPageToken, latestRequestString, lastPage and keynum.
 */
class SearchRetriever {

    private final SearchListener listener;
    private final Context mContext;

    private String[] keys = null;
    private int keynum = 0;

    private String nextPageToken = null;
    private String latestRequestString = null;
    private boolean lastPage = false;

    private boolean isTester = false;

    SearchRetriever(SearchListener listener, Context ctx, boolean isTester) {
        this.listener = listener;
        this.mContext = ctx;
        this.isTester = isTester;

        // keynum indexes this array from 0, and key rotation walks it in this order.
        keys = new String[]{
                StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_amenorrhea)),
                StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_nurseryman)),
                StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_sacramentalists)),
                StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_cantankerousness)),
                StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_alienness)),
                StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_enplaned)),
                StringCipher.getInstance().decryptedstr(mContext.getString(R.string.str_interdental)),
        };


    }

    void retrieve(String query, boolean newSearch) {

        // Paging state is cleared before the task starts, so onPreExecute sees a null token and
        // reports a fresh result set.
        if (newSearch) {
            nextPageToken = null;
            lastPage = false;
            new retrieveAsync().execute(query);
        } else {
            // With no arguments, p_search is an empty array and search stays null, which requests
            // the next page of the last query.
            new retrieveAsync().execute();
        }
    }

    public void setTester(boolean b) {
        this.isTester = b;
    }


    private class retrieveAsync extends AsyncTask<String, Void, ArrayList<Track>> {

        protected void onPreExecute() {


            // True only when no page token is held, meaning the first page of a query.
            listener.onStart(nextPageToken == null);
            super.onPreExecute();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected ArrayList<Track> doInBackground(String[] p_search) {

            ArrayList<Track> output = null;


            // This reads the flag on UserInfo, not this class's isTester field, so
            // setTester has no effect here.
            if (UserInfo.getInstance(mContext).isTester) {
                output = new ArrayList<Track>();
            } else {
                // Only null triggers the fallback; an empty list from the API is returned as is.
                output = resultsFromYT3(p_search);


                if (output == null) {
                    output = resultsFromYT3MobilePage(p_search);
                }
            }

            return output;
        }


        private ArrayList<Track> resultsFromYT3(String[] p_search) {
            ArrayList<Track> output = new ArrayList<Track>();
            String search = null;
            try {
                if (p_search.length > 0) {
                    search = p_search[0];
                }


                String url_str = "";

                if (search == null) {

                    if (lastPage) {
                        return null;
                    }

                    if (nextPageToken == null) {
                        return null;
                    }

                    // A page URL is the stored first-page URL plus the page-token parameter, so it
                    // reuses the key that was current when the first page was fetched.
                    url_str = latestRequestString + strAmpercentMark + strPageToken + strEquationMark + nextPageToken;
                } else {

                    if (search.equals(str_search_predefined_popular_songs)) {
                        url_str = str_link_for_youtube_popular_musics + keys[keynum];
                        latestRequestString = null;
                        nextPageToken = null;
                    } else if (search.equals(str_search_predefined_popular_this_week)) {
                        url_str = str_link_for_youtube_popular_this_week + keys[keynum];
                        latestRequestString = null;
                        nextPageToken = null;
                    } else if (search.equals(str_search_predefined_popular_latest)) {
                        url_str = str_link_for_youtube_popular_latest + keys[keynum];
                        latestRequestString = null;
                        nextPageToken = null;
                    } else if (search.equals(str_search_predefined_popular_pop)) {
                        url_str = str_link_for_youtube_popular_pop + keys[keynum];
                        latestRequestString = null;
                        nextPageToken = null;
                    } else if (search.equals(str_search_predefined_popular_hiphop)) {

                        url_str = str_link_for_youtube_popular_hiphop + keys[keynum];
                        latestRequestString = null;
                        nextPageToken = null;
                    } else {
                        url_str = str_link_for_youtube_search + keys[keynum] + strAmpercentMark + strQ + strEquationMark + URLEncoder.encode(search, strUTF8);
                        latestRequestString = null;
                        nextPageToken = null;
                    }

                }


                if (UserInfo.getInstance(mContext).isTester) {
                    url_str += strVideoLicenseEqualsCreativeCommon;
                }


                JSONObject main = null;
                // Only the first-page URL is kept. Page requests leave it unchanged, so each token
                // is appended to the base URL and never to the previous page's URL.
                if (latestRequestString == null) {
                    latestRequestString = url_str;
                }
                String jsonOutput = null;
                try {
                    jsonOutput = HttpUtils.get(url_str);
                } catch (java.lang.OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    jsonOutput = HttpUtils.get(url_str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonOutput != null)
                    main = new JSONObject(jsonOutput);


                // Retry with the next key while the request fails or the API reports an error
                while (jsonOutput == null || (jsonOutput != null && main.has(strError) && keynum < keys.length - 1)) {

                    // keynum is never reset after a success, so later requests start from the last
                    // key that answered. Stepping past the last index wraps it to 0 and returns
                    // null, which sends doInBackground to the mobile page.
                    keynum++;
                    if (keynum >= keys.length) {
                        keynum = 0;
                        return null;
                    }

                    if (search == null) {

                        if (lastPage) {
                            return null;
                        }

                        if (nextPageToken == null) {
                            return null;
                        }

                        // The page is asked for again with the next key in place of the refused one.
                        latestRequestString = latestRequestString.replace(keys[keynum - 1], keys[keynum]);
                        url_str = latestRequestString + strAmpercentMark + strPageToken + strEquationMark + nextPageToken;
                    } else {

                        if (search.equals(str_search_predefined_popular_songs)) {
                            url_str = str_link_for_youtube_popular_musics + keys[keynum];
                            latestRequestString = null;
                            nextPageToken = null;
                        } else if (search.equals(str_search_predefined_popular_this_week)) {
                            url_str = str_link_for_youtube_popular_this_week + keys[keynum];
                            latestRequestString = null;
                            nextPageToken = null;
                        } else if (search.equals(str_search_predefined_popular_latest)) {
                            url_str = str_link_for_youtube_popular_latest + keys[keynum];
                            latestRequestString = null;
                            nextPageToken = null;
                        } else if (search.equals(str_search_predefined_popular_pop)) {
                            url_str = str_link_for_youtube_popular_pop + keys[keynum];
                            latestRequestString = null;
                            nextPageToken = null;
                        } else if (search.equals(str_search_predefined_popular_hiphop)) {

                            url_str = str_link_for_youtube_popular_hiphop + keys[keynum];
                            latestRequestString = null;
                            nextPageToken = null;
                        } else {
                            url_str = str_link_for_youtube_search + keys[keynum] + strAmpercentMark + strQ + strEquationMark + URLEncoder.encode(search, strUTF8);
                            latestRequestString = null;
                            nextPageToken = null;
                        }
                    }

                    if (UserInfo.getInstance(mContext).isTester) {
                        url_str += strVideoLicenseEqualsCreativeCommon;
                    }


                    if (latestRequestString == null) {
                        latestRequestString = url_str;
                    }

                    jsonOutput = HttpUtils.get(url_str);
                    if (jsonOutput != null) {
                        main = new JSONObject(jsonOutput);
                    }
                }



                // With no token the result set is marked finished. A later non-new retrieve then
                // returns null from both paths, and the listener gets onError.
                if (main.has(strNextPageToken)) {
                    nextPageToken = main.getString(strNextPageToken);
                    lastPage = false;
                } else {
                    lastPage = true;
                }


                JSONArray items = main.getJSONArray(strItems);
                String id;
                String title;
                String date;

                String thumbnailURL;
                String thumbnailURL2;
                String duration;
                float rate = 0.0f;
                String views = String.valueOf(0);
                String description;

                JSONObject elem;
                Date dt;
                // publishedAt values are parsed as UTC.
                SimpleDateFormat df = new SimpleDateFormat(str_DateFormatYoutube);
                df.setTimeZone(TimeZone.getTimeZone(strUTC));

                // dt starts as now and carries over between items, so an item whose date fails to
                // parse shows the previous item's date.
                dt = new Date();
                DownloadsDatabase db = DownloadsDatabase.getInstance(mContext);
                for (int i = 0; i < items.length(); i++) {
                    elem = (JSONObject) items.get(i);
                    // Items without an id object are skipped.
                    if (!elem.has(strId)) {
                        continue;
                    }

                    // Only ParseException is handled here. A missing snippet or publishedAt throws
                    // JSONException into the outer catch, and the whole page returns null.
                    try {
                        String published = elem.getJSONObject(strSnippet).getString(strPublishedAt);
                        dt = df.parse(published);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    duration = String.valueOf(0);

                    thumbnailURL = "";
                    thumbnailURL2 = "";

                    id = "";
                    title = "";
                    date = "";
                    description = "";

                    try {
                        // When id is not an object with a videoId, the exception is swallowed and
                        // id stays empty for the fallback below.
                        id = elem.getJSONObject(strId).getString(strVideoId);
                    } catch (Exception e) {
                    }

                    // Playlist items keep the video id in the snippet's resource id
                    if (id == null || id.isEmpty()) {
                        id = elem.getJSONObject(strSnippet).getJSONObject(strResourceId).getString(strVideoId);
                    }


                    try {
                        // Relative to now, with a minimum resolution of one day.
                        date = DateUtils.getRelativeTimeSpanString(dt.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        title = elem.getJSONObject(strSnippet).getString(strTitle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        description = elem.getJSONObject(strSnippet).getString(strDescription);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String url = str_link_to_youtue_video_watch + id;

                    try {
                        thumbnailURL = elem.getJSONObject(strSnippet).getJSONObject(strThumbnails).getJSONObject(strDefault).getString(strUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        thumbnailURL2 = elem.getJSONObject(strSnippet).getJSONObject(strThumbnails).getJSONObject(strHigh).getString(strUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Index 0 and 1 are passed as the favorite and downloaded flags. If either is
                    // set, stored paths are copied, paths[0] to filePath and paths[1] to
                    // filePathVideo.
                    boolean[] isFavorite_isDownloaded = db.isDownloaded(id);
                    Track t = new Track(strYoutube,
                            id, date, title, description, url, thumbnailURL, rate, views, duration, isFavorite_isDownloaded[0], isFavorite_isDownloaded[1]);

                    if (isFavorite_isDownloaded[0] || isFavorite_isDownloaded[1]) {
                        String[] paths = db.getPath(t.id);
                        t.filePath = paths[0];
                        t.filePathVideo = paths[1];
                    }

                    t.thumbnailLinkHigh = thumbnailURL2;
                    output.add(t);

                }


            } catch (Exception e) {
                e.printStackTrace();
                try {
                    return null;
                } catch (Exception e2) {
                }

            }

            return output;
        }


        private ArrayList<Track> resultsFromYT3MobilePage(String[] p_search) {
            ArrayList<Track> output = new ArrayList<Track>();
            String search = null;

            if (p_search.length > 0) {
                search = p_search[0];
            }

            String url_str = "";

            if (search == null) {

                if (lastPage) {
                    return null;
                }

                if (nextPageToken == null) {
                    return null;
                }
                // A page of the API's results has no continuation on the mobile page.
                for (String key : keys) {
                    if (latestRequestString.contains(key)) {
                        return null;
                    }
                }
                url_str = latestRequestString + strAmpercentMark + strCtoken + strEquationMark + nextPageToken;
            } else {

                if (search.equals(str_search_predefined_popular_songs)) {
                    url_str = str_link_for_youtube_popular_musics_mobile;
                    latestRequestString = null;
                    nextPageToken = null;
                } else if (search.equals(str_search_predefined_popular_this_week)) {
                    url_str = str_link_for_youtube_popular_this_week_mobile;
                    latestRequestString = null;
                    nextPageToken = null;
                } else if (search.equals(str_search_predefined_popular_latest)) {
                    url_str = str_link_for_youtube_popular_latest_mobile;
                    latestRequestString = null;
                    nextPageToken = null;
                } else if (search.equals(str_search_predefined_popular_pop)) {
                    url_str = str_link_for_youtube_popular_pop_mobile;
                    latestRequestString = null;
                    nextPageToken = null;
                } else if (search.equals(str_search_predefined_popular_hiphop)) {

                    url_str = str_link_for_youtube_popular_hiphop_mobile;
                    latestRequestString = null;
                    nextPageToken = null;
                } else {
                    try {
                        url_str = str_link_for_youtube_search_mobile + URLEncoder.encode(search, strUTF8);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return null;
                    }
                    latestRequestString = null;
                    nextPageToken = null;
                }

            }




            // Same rule as the API path: only a first-page URL is stored.
            if (latestRequestString == null) {
                latestRequestString = url_str;
            }

            String htmlOutput = HttpUtils.get(url_str);

            // A failed fetch returns null. Parse failures further down are caught and keep the
            // items found so far, so this path can return a partial list.
            if(htmlOutput==null)
                output=null;
            else{
                Pattern pNextPageToken = Pattern.compile(str_pattern_search_mobile_ctoken);

                // The second match, if any, wins
                Matcher m = pNextPageToken.matcher(htmlOutput);
                // A page without a continuation is the last one.
                if (m.find()) {
                    nextPageToken = m.group(1);
                } else {
                    lastPage = true;
                }

                if (m.find()) {
                    nextPageToken = m.group(1);
                }


                String id;
                String title;
                String date;
                String description;
                String thumbnailURL;


                Elements elems;
                Elements elem;
                Element outerElem;
                String duration;
                String link;
                Elements imageElems;


                Document doc = Jsoup.parse(htmlOutput);

                date=description="";
                float rate = 0.0f;
                String views = "";
                String url = "";
                DownloadsDatabase db = DownloadsDatabase.getInstance(mContext);
                try {
                    elems = doc.select(strTable + " " + strTbody);
                    for (Element pileElem : elems) {

                        url = "";

                        // This default stays when the block has no image.
                        thumbnailURL = strHttp127001;

                        id="";
                        rate = 0.0f;
                        views = "";
                        date="";
                        description="";


                        elem = pileElem.select(strA);
                        // Only the second anchor is checked, and it must point to a watch URL;
                        // other blocks are skipped.
                        if (elem.size() > 1) {
                            if (elem.get(1).attr(strHref).contains(strSlashMark + strWatch + strQuestionMark)) {
                                title = elem.get(1).text().trim();

                                //Get duration
                                outerElem = pileElem.select(strDiv).get(2);
                                duration = outerElem.text();

                                //Get URL
                                link = elem.get(1).attr(strHref);
                                try {
                                    Uri uri = Uri.parse(link);
                                    // getQueryParameter gives null when the link has no such
                                    // parameter.
                                    id = uri.getQueryParameter(strV);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                imageElems = pileElem.select(strImg);
                                if (!imageElems.isEmpty()) {
                                    thumbnailURL = strHttps + symColon + strSlashMark + strSlashMark + imageElems.attr(strSrc).replace(strSlashMark + strSlashMark, "");
                                }

                                url = str_link_to_youtue_video_watch + id;

                                boolean[] isFavorite_isDownloaded = db.isDownloaded(id);
                                Track t = new Track(strYoutube,
                                        id, date, title, description, url, thumbnailURL, rate, views, duration, isFavorite_isDownloaded[0], isFavorite_isDownloaded[1]);

                                if (isFavorite_isDownloaded[0] || isFavorite_isDownloaded[1]) {
                                    String[] paths = db.getPath(t.id);
                                    t.filePath = paths[0];
                                    t.filePathVideo = paths[1];
                                }

                                output.add(t);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return output;

        }


        protected void onPostExecute(ArrayList<Track> result) {
            if (result != null) {

                // Passes the key at the current index, which is 0 after a wrap.
                listener.onComplete(result, keys[keynum]);
            } else {
                listener.onError();
            }



            super.onPostExecute(result);
        }

    }
}
