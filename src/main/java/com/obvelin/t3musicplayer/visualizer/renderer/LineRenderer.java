/*
 * Draws the waveform from left to right across the view, switching to the flash paint for any
 * frame whose loudest sample exceeds half of full scale.
 */
package com.obvelin.t3musicplayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** The waveform as a line across the middle, drawn with the flash paint on loud frames. */
public class LineRenderer extends Renderer {
    private static final float LOUD = 0.5f;
    private final Paint mFlashPaint;

    public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
        super(paint, cycleColor);
        mFlashPaint = flashPaint;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        float peak = 0;
        for (int i = 0; i < waveform.length; i++) peak = Math.max(peak, Math.abs(sample(waveform, i)));
        // The flash paint is used as given; Renderer.render cycles the hue of mPaint only.
        Paint paint = peak > LOUD ? mFlashPaint : mPaint;
        float mid = rect.height() / 2f;
        for (int i = 1; i < waveform.length; i++) {
            // Sample i sits at width * i / (n - 1), so the first and last samples reach the edges;
            // y is mid + mid * sample, so byte 192 gives 0.5 and lands three quarters of the way
            // down.
            canvas.drawLine(rect.width() * (i - 1) / (float) (waveform.length - 1), mid + mid * sample(waveform, i - 1),
                    rect.width() * i / (float) (waveform.length - 1), mid + mid * sample(waveform, i), paint);
        }
    }
}
