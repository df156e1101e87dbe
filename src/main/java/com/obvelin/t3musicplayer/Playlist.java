package com.obvelin.t3musicplayer;

/**
 * Holds a playlist's id as a String, its name and a song count.
 */
public class Playlist {
    String playlistID;
    String playlistName;
    int noOfSongs;

    public int getNoOfSongs() {
        return noOfSongs;
    }

    public void setNoOfSongs(int noOfSongs) {
        this.noOfSongs = noOfSongs;
    }

    /**
     * songCount is stored as given and is not checked against any song list.
     */
    public Playlist(String playlistId, String playlistName, int songCount) {
        this.playlistID = playlistId;
        this.playlistName = playlistName;
        this.noOfSongs=songCount;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistID = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getPlaylistId() {
        return playlistID;
    }

    public String getPlaylistName() {
        return playlistName;
    }
}
