package com.obvelin.t3musicplayer;

/** An artist of the media store: id, name, number of albums and art uri. */
public class Artist {
    private final int artistID;
    private final String artistName;
    private final int noOfAlbums;
    private final String artUri;

    public Artist(int artistID, String artistName, int noOfAlbums, String artUri) {
        this.artistID = artistID;
        this.artistName = artistName;
        this.noOfAlbums = noOfAlbums;
        this.artUri = artUri;
    }

    public int getArtistID() {
        return artistID;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNoOFAlbums() {
        return noOfAlbums;
    }
}
