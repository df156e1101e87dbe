package com.obvelin.t3musicplayer.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Bars of the FFT, one for each group of mDivisions bins, from the bottom or the top edge. */
public class BarGraphRenderer extends Renderer {
    private final int mDivisions;
    private final boolean mTop;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        super(paint, false);
        mDivisions = divisions;
        mTop = top;
    }

    @Override
    protected void onRender(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        int bars = fft.length / 2 / mDivisions;
        for (int i = 0; i < bars; i++) {
            float x = rect.width() * (i + 0.5f) / bars;
            float height = Math.min(1f, magnitude(fft, i * mDivisions)) * rect.height() / 2;
            canvas.drawLine(x, mTop ? 0 : rect.height(), x, mTop ? height : rect.height() - height, mPaint);
        }
    }
}
