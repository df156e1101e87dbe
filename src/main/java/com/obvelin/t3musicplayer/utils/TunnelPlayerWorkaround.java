package com.obvelin.t3musicplayer.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * Works around devices that decode audio in a tunnel, where the visualizer gets no data unless
 * another, silent player is running.
 */
public class TunnelPlayerWorkaround {

    /** True when the device's "tunnel.decode" system property is set. */
    public static boolean isTunnelDecodeEnabled(Context context) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return Boolean.parseBoolean((String) get.invoke(null, "tunnel.decode", "false"));
        } catch (Exception e) {
            return false;
        }
    }

    /** A looping player of one second of silence, or null when it cannot be made. */
    public static MediaPlayer createSilentMediaPlayer(Context context) {
        try {
            File silence = new File(context.getCacheDir(), "silence.wav");
            int rate = 8000;
            byte[] wav = new byte[44 + rate];
            byte[] header = ("RIFF....WAVEfmt ").getBytes("US-ASCII");
            System.arraycopy(header, 0, wav, 0, header.length);
            int[] fields = {36 + rate, 16, 1 | (1 << 16), rate, rate, 1 | (8 << 16)};
            int[] offsets = {4, 16, 20, 24, 28, 32};
            for (int i = 0; i < fields.length; i++) {
                for (int b = 0; b < 4; b++) wav[offsets[i] + b] = (byte) (fields[i] >> (8 * b));
            }
            System.arraycopy("data".getBytes("US-ASCII"), 0, wav, 36, 4);
            for (int b = 0; b < 4; b++) wav[40 + b] = (byte) (rate >> (8 * b));
            java.util.Arrays.fill(wav, 44, wav.length, (byte) 128);
            FileOutputStream out = new FileOutputStream(silence);
            out.write(wav);
            out.close();
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(silence.getPath());
            player.setLooping(true);
            player.setVolume(0f, 0f);
            player.prepare();
            player.start();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
