package at.huber.youtubeExtractor;

/** The video's id and title as the watch page gives them. Part of the extractor stand-in. */
public class VideoMeta {
    private final String videoId;
    private final String title;

    VideoMeta(String videoId, String title) {
        this.videoId = videoId;
        this.title = title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }
}
