/*
 * Carries one song's id, title, artist, audio location, art location and a play-list flag in
 * public fields, with package-level setters and getters that read and write those same fields
 * directly.
 */
package com.obvelin.t3musicplayer;

/**
 * Plain song record. With the no-argument constructor, the text fields start as empty strings
 * rather than null.
 */
public class Song {
    public String artistName = "";
    public int audioID;
    public String audioName = "";
    public String audioUURL = "";
    public String audioArt = "";
    /**
     * Left false by the no-argument and copy constructors; only the six-argument constructor and
     * setInList set it.
     */
    public boolean isInList;

    public Song() {
    }

    /**
     * Arguments are stored as given, so passing null replaces the empty-string default with null.
     */
    public Song(int id, String nm, String artis, String url, String img_url, boolean inList) {
        audioID = id;
        audioName = nm;
        artistName = artis;
        audioUURL = url;
        audioArt = img_url;
        isInList = inList;
    }

    /**
     * Copies every field except isInList, which stays false in the copy.
     */
    public Song(Song item) {
        audioID = item.audioID;
        audioName = item.audioName;
        artistName = item.artistName;
        audioUURL = item.audioUURL;
        audioArt = item.audioArt;
    }

    /**
     * Setters do no checks; a null string stored through them comes back as null from the matching
     * getter.
     */
    void setSongId(int videoId) {
        this.audioID = videoId;
    }

    void setSongName(String videoDuration) {
        this.audioName = videoDuration;
    }

    void setSongArtistName(String videoName) {
        this.artistName = videoName;
    }

    void setSongUrl(String thumbnailUrl) {
        this.audioUURL = thumbnailUrl;
    }

    void setImageUrl(String etag) {
        this.audioArt = etag;
    }

    void setInList(boolean inList) {
        this.isInList = inList;
    }

    int getSongId() {
        return audioID;
    }

    String getSongName() {
        return this.audioName;
    }

    String getSongArtistName() {
        return this.artistName;
    }

    String getSongUrl() {
        return this.audioUURL;
    }

    String getImageUrl() {
        return this.audioArt;
    }

    boolean getIsInList() {
        return this.isInList;
    }
}
