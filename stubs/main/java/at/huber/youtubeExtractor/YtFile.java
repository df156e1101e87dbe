package at.huber.youtubeExtractor;

/** One stream of a video: its format tag and address. Part of the extractor stand-in. */
public class YtFile {
    private final int itag;
    private final String url;

    YtFile(int itag, String url) {
        this.itag = itag;
        this.url = url;
    }

    public int getItag() {
        return itag;
    }

    public String getUrl() {
        return url;
    }
}
