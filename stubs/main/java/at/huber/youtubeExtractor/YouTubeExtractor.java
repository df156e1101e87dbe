/*
 * Fetches a watch page and turns each listed stream into a YtFile keyed by itag.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small replacement for the stream-extractor library, which no registry serves. It reads the
 * watch page it is given and collects the streams the page lists as
 * {@code <a class="stream" data-itag="N" href="URL">}, then calls onExtractionComplete on its
 * worker thread (null streams when the page cannot be read).
 */
public abstract class YouTubeExtractor {
    private static final Pattern STREAM = Pattern.compile(
            "<a class=\"stream\" data-itag=\"(\\d+)\" href=\"([^\"]+)\"");
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");

    public YouTubeExtractor(Context context) {
    }

    public abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

    /**
     * Unlike the library, which reports on the main thread, this calls onExtractionComplete on its
     * own thread and ignores both flags.
     */
    public void extract(final String watchUrl, boolean parseDashManifest, boolean includeWebM) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String page = read(watchUrl);
                if (page == null) {
                    onExtractionComplete(null, null);
                    return;
                }
                SparseArray<YtFile> files = new SparseArray<>();
                Matcher stream = STREAM.matcher(page);
                while (stream.find()) {
                    int itag = Integer.parseInt(stream.group(1));
                    files.put(itag, new YtFile(itag, stream.group(2).replace("&amp;", "&")));
                }
                Matcher title = TITLE.matcher(page);
                onExtractionComplete(files, new VideoMeta(Uri.parse(watchUrl).getQueryParameter("v"),
                        title.find() ? title.group(1) : ""));
            }
        }).start();
    }

    private static String read(String address) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) body.write(buffer, 0, read);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
