package com.obvelin.t3musicplayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A way of drawing the visualizer's audio data. The view hands each renderer the latest waveform
 * (unsigned 8-bit samples) and FFT (real/imaginary byte pairs) on every frame.
 */
public abstract class Renderer {
    protected final Paint mPaint;
    private final boolean mCycleColor;
    private float mHue;

    protected Renderer(Paint paint, boolean cycleColor) {
        mPaint = paint;
        mCycleColor = cycleColor;
    }

    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (mCycleColor) {
            mHue = (mHue + 2f) % 360f;
            mPaint.setColor(Color.HSVToColor(Color.alpha(mPaint.getColor()), new float[]{mHue, 0.7f, 1f}));
        }
        onRender(canvas, waveform, fft, rect);
    }

    protected abstract void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);

    /** The loudness of FFT bin i, from 0 upwards (about 0 to 1 for normal music). */
    protected static float magnitude(byte[] fft, int i) {
        float re = fft[2 * i], im = fft[2 * i + 1];
        return (float) Math.log10(1 + re * re + im * im) / 4.2f;
    }

    /** Sample i of the waveform, from -1 to 1. */
    protected static float sample(byte[] waveform, int i) {
        return ((waveform[i] & 0xFF) - 128) / 128f;
    }
}
