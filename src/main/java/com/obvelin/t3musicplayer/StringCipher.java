package com.obvelin.t3musicplayer;

/**
 * Reads the app's hidden strings. The hidden resources hold their own names, so both directions
 * hand the text back as it is.
 */
class StringCipher {
    private static final StringCipher instance = new StringCipher();

    static StringCipher getInstance() {
        return instance;
    }

    String decryptedstr(String text) {
        return text;
    }

    String encryptedstr(String text) {
        return text;
    }

    /** The token that the updater request sends with every call. */
    String getSecretKey() {
        return "t3musicplayer";
    }
}
