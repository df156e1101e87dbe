/*
 * Draws FFT bars that point outward from a circle at the view's centre; the inherited render may
 * cycle the paint's hue before each frame.
 */
package com.obvelin.t3musicplayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** FFT bars standing out from a circle in the middle, one for each group of mDivisions bins. */
public class CircleBarRenderer extends Renderer {
    private final int mDivisions;

    public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
        super(paint, cycleColor);
        mDivisions = divisions;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        // With a 512-byte FFT and 8 divisions there are 512 / 2 / 8 = 32 bars, 11.25 degrees
        // apart, each showing the first bin of its group.
        int bars = fft.length / 2 / mDivisions;
        float cx = rect.width() / 2f, cy = rect.height() / 2f;
        float radius = Math.min(cx, cy) / 3;
        for (int i = 0; i < bars; i++) {
            double angle = 2 * Math.PI * i / bars;
            // Bars start on a circle whose radius is a third of half the shorter side; magnitude
            // is capped at 1, so a bar reaches at most twice that radius.
            float length = radius + Math.min(1f, magnitude(fft, i * mDivisions)) * radius;
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            canvas.drawLine(cx + radius * cos, cy + radius * sin, cx + length * cos, cy + length * sin, mPaint);
        }
    }
}
