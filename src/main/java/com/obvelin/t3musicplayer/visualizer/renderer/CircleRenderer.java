/*
 * Draws the waveform as a closed ring around the view's centre, joining consecutive samples with
 * straight lines.
 */
package com.obvelin.t3musicplayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** The waveform bent around a circle in the middle. */
public class CircleRenderer extends Renderer {

    public CircleRenderer(Paint paint, boolean cycleColor) {
        super(paint, cycleColor);
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        float cx = rect.width() / 2f, cy = rect.height() / 2f;
        float radius = Math.min(cx, cy) / 2;
        float lastX = 0, lastY = 0;
        // Runs one step past the end and wraps with the modulo, so the last segment returns to
        // sample 0 and closes the ring.
        for (int i = 0; i <= waveform.length; i++) {
            double angle = 2 * Math.PI * i / waveform.length;
            // A sample of -1 pulls the point in to half the base radius and one near 1 pushes it
            // out to about 1.5 times it; the base radius is a quarter of the shorter side.
            float r = radius * (1 + sample(waveform, i % waveform.length) / 2);
            float x = cx + r * (float) Math.cos(angle), y = cy + r * (float) Math.sin(angle);
            if (i > 0) canvas.drawLine(lastX, lastY, x, y, mPaint);
            lastX = x;
            lastY = y;
        }
    }
}
