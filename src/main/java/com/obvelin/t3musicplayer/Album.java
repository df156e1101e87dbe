package com.obvelin.t3musicplayer;

/** An album of the media store: id, name, artist, art uri and number of songs. */
public class Album {
    private final int albumID;
    private final String albumName;
    private final String albumArtist;
    private final String artUri;
    private final int noOfSongs;

    public Album(int albumID, String albumName, String albumArtist, String artUri, int noOfSongs) {
        this.albumID = albumID;
        this.albumName = albumName;
        this.albumArtist = albumArtist;
        this.artUri = artUri;
        this.noOfSongs = noOfSongs;
    }

    public int getAlbumID() {
        return albumID;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public int getNoOfSongs() {
        return noOfSongs;
    }
}
