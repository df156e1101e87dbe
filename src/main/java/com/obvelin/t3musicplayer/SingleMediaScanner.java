package com.obvelin.t3musicplayer;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/** Hands a finished download to the media scanner, so it shows in the media store. */
class SingleMediaScanner {
    SingleMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
