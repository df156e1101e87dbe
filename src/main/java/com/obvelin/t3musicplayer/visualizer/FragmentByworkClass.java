/*
 * Draws live audio from a MediaPlayer. link attaches an Android Visualizer to the player's audio
 * session, and its capture callbacks store the latest waveform and FFT and invalidate the view.
 * onDraw then passes both arrays and the view's bounds to each renderer in the order they were
 * added, so later renderers draw over earlier ones. Call release when the player goes away.
 */
package com.obvelin.t3musicplayer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.obvelin.t3musicplayer.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures the sound of a player and lets each added renderer draw it on every frame.
 */
public class FragmentByworkClass extends View {
    private final List<Renderer> mRenderers = new ArrayList<>();
    private final Rect mRect = new Rect();
    /**
     * Both arrays start empty, so nothing is drawn until a waveform and an FFT have both arrived.
     */
    private byte[] mWaveform = new byte[0];
    private byte[] mFft = new byte[0];
    /**
     * Bytes per capture; BarGraphRenderer with 4 divisions gets 512 / 2 / 4 = 64 bars.
     */
    private static final int CAPTURE_SIZE = 512;
    private Visualizer mVisualizer;

    public FragmentByworkClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts capturing the player's sound; the view redraws on every capture. */
    public void link(MediaPlayer player) {
        // Frees any earlier Visualizer first, so relinking to a new player leaves only one capture
        // running.
        release();
        mVisualizer = new Visualizer(player.getAudioSessionId());
        mVisualizer.setCaptureSize(CAPTURE_SIZE);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                mWaveform = waveform;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
                mFft = fft;
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, true);
        mVisualizer.setEnabled(true);
    }

    public void addRenderer(Renderer renderer) {
        if (renderer != null) mRenderers.add(renderer);
    }

    public void clearRenderers() {
        mRenderers.clear();
        invalidate();
    }

    public void release() {
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRect.set(0, 0, getWidth(), getHeight());
        if (mWaveform.length < 2 || mFft.length < 2) return;
        for (Renderer renderer : mRenderers) {
            renderer.render(canvas, mWaveform, mFft, mRect);
        }
    }
}
