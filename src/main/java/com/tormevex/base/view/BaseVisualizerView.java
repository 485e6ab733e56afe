package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the playing audio as a row of vertical bars. {@link #setVisualizer} subscribes to the
 * visualizer's FFT capture; each capture updates the bar heights (louder bands give taller bars,
 * falling back gradually). With no data the bars rest at a small height.
 */
public class BaseVisualizerView extends View {

    private static final int BAR_COUNT = 12;
    private static final float MIN_LEVEL = 0.08f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each level is a fraction of the drawable height, kept between MIN_LEVEL and 1.
     */
    private final float[] levels = new float[BAR_COUNT];

    public BaseVisualizerView(Context context) {
        this(context, null);
    }

    public BaseVisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF2A9BE8);
        // Bars start at the resting height, so the view is not empty before the first capture.
        for (int i = 0; i < BAR_COUNT; i++) levels[i] = MIN_LEVEL;
    }

    public void setVisualizer(Visualizer visualizer) {
        if (visualizer == null) return;
        // Requests FFT data only (waveform off) at half the fastest capture rate the device
        // allows.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                updateVisualizer(fft);
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
    }

    /**
     * Takes FFT bytes (real and imaginary parts in pairs after the first two) and spreads the
     * lower half of the spectrum over the bars.
     */
    public void updateVisualizer(byte[] fft) {
        if (fft == null || fft.length < 4) return;
        // The first two bytes hold the DC and Nyquist terms, leaving n/2 - 1 complex bins: 1024
        // bytes give 511.
        int bins = fft.length / 2 - 1;
        // Only the lower half of the bins is used: 511 bins give 255 / 12 = 21 bins per bar, and
        // never fewer than one.
        int perBar = Math.max(1, bins / 2 / BAR_COUNT);
        for (int i = 0; i < BAR_COUNT; i++) {
            float sum = 0;
            for (int j = 0; j < perBar; j++) {
                int k = 1 + i * perBar + j;
                // Stops at the end of the array when the bins run short.
                if (2 * k + 1 >= fft.length) break;
                float re = fft[2 * k], im = fft[2 * k + 1];
                // Decibels of the bin's power; the +1 keeps log10 away from zero.
                sum += (float) (10 * Math.log10(re * re + im * im + 1));
            }
            // Dividing by 40 maps an average of about 40 dB to a full bar.
            float level = Math.min(1f, Math.max(MIN_LEVEL, sum / perBar / 40f));
            // A louder value takes over at once. Otherwise the bar falls to 80% of its last height
            // on each capture.
            levels[i] = Math.max(level, levels[i] * 0.8f);
        }
        // postInvalidate works from any thread, so captures need not arrive on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        // Each bar fills 60% of its slot and is centred, leaving gaps between the bars.
        float slot = w / (float) BAR_COUNT;
        float barWidth = slot * 0.6f;
        float bottom = getPaddingTop() + h;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2f;
            canvas.drawRect(left, bottom - levels[i] * h, left + barWidth, bottom, paint);
        }
    }
}
