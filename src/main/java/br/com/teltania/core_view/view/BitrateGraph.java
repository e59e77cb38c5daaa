/*
 * Samples the device's total received bytes once a second on a Timer thread, turns each change
 * into bits per second, and keeps the last 60 rates newest-first in rateSamples. The tick then
 * posts a redraw to the UI thread, where dispatchDraw draws a framed bar graph scaled to the
 * largest sample, a line at the current rate, and the rate as text in a 160 px panel on the right.
 * rateSamples is also the lock that both threads take around the samples and the rate fields. The
 * timer exists only between attach and detach.
 */
package br.com.teltania.core_view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.TrafficStats;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import app.format.Formats;

import br.com.teltania.iptv.rapid.R;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BitrateGraph extends View
{
	public static final int ZERO_VALUE = 0;
	/**
	 * Posts from the timer thread land on the looper of the thread that built the view, since
	 * invalidate must not be called off the UI thread.
	 */
	public final Handler handler = new Handler();
	public final Paint lightPaint, darkPaint, columnPaint;
	/**
	 * Slot 0 is the newest second and slot 59 the oldest.
	 */
	public final long[] rateSamples = new long[60];
	public long lastSampleTime = 0;
	public long currentRate = 0;
	public long lastRxBytes = 0;
	public Timer sampleTimer;

	public BitrateGraph(final Context context, final AttributeSet attrs) {
		super(context, attrs, 0);
		lightPaint = new Paint();
		lightPaint.setColor(ContextCompat.getColor(context, R.color.graphLightPaint));
		lightPaint.setAntiAlias(true);
		darkPaint = new Paint();
		darkPaint.setColor(ContextCompat.getColor(context, R.color.graphDarkPaint));
		darkPaint.setStrokeWidth(2);
		darkPaint.setAntiAlias(true);
		columnPaint = new Paint();
		columnPaint.setColor(ContextCompat.getColor(context, R.color.graphColumnPaint));
		columnPaint.setAntiAlias(true);
	}
	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();
		sampleTimer = new Timer("BitrateGraph");
		sampleTimer.scheduleAtFixedRate(new TimerTask() {
			@Override public void run() {
				// Whole seconds, so elapsed time below is counted in seconds.
				final long now = new Date().getTime() / 1000;
				final long rx = TrafficStats.getTotalRxBytes();
				synchronized (rateSamples) {
					// Shifts every sample one slot older. Slot 0 then takes this second's rate, zero
					// when no bytes arrived; the first tick has no earlier sample to measure from.
					System.arraycopy(rateSamples, 0, rateSamples, 1, rateSamples.length - 1);
					final long time = now - lastSampleTime;
					// When this fails, slot 0 keeps its old value, which after the shift repeats
					// slot 1; on the first tick everything is still zero.
					if (time > 0 && lastSampleTime > 0) {
						final long bytes = rx - lastRxBytes;
						rateSamples[0] = 0;
						if (bytes > 0) {
							// Bytes become bits and are spread over the elapsed seconds: 250000
							// bytes over 1 s gives 2000000 bit/s.
							rateSamples[0] = bytes * 8 / time;
						}
					}
					lastSampleTime = now;
					currentRate = rateSamples[0];
					lastRxBytes = rx;
				}
				handler.post(() -> invalidate());
			}
		}, 0, 1000);
	}
	@Override public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		sampleTimer.cancel();
		// A cancelled Timer cannot be scheduled again, so the next attach builds a new one.
		sampleTimer = null;
		synchronized (rateSamples) {
			// A reattached view starts from an empty history.
			Arrays.fill(rateSamples, 0);
		}
	}
	/**
	 * Returns 0 when every sample is 0; the monitor is reentrant, so calling this inside
	 * dispatchDraw's lock is allowed.
	 */
	private long getMaxValue() {
		long max = 0;
		synchronized (rateSamples) {
			for (final long sample : rateSamples) {
				if (sample > max) {
					max = sample;
				}
			}
		}
		return max;
	}
	@Override public void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
		canvas.drawRect(0, 0, canvas.getWidth(), 2, darkPaint);
		canvas.drawRect(0, canvas.getHeight() - 2, canvas.getWidth(), canvas.getHeight(), darkPaint);
		canvas.drawRect(0, 2, 2, canvas.getHeight() - 2, darkPaint);
		// Divider 160 px from the right edge, between graph and text.
		canvas.drawRect(canvas.getWidth() - 160, 2, canvas.getWidth() - 160 + 2, canvas.getHeight() - 2, darkPaint);
		canvas.drawRect(canvas.getWidth() - 2, 2, canvas.getWidth(), canvas.getHeight() - 2, darkPaint);
		// Bars are 4 px wide on a 6 px pitch, the newest ending at right; at height 45, bottom is
		// 37 and bars span y 4 to 41.
		final int left = canvas.getWidth() - 160 - 2, top = 4, right = left, bottom = canvas.getHeight() - top - 4;
		synchronized (rateSamples) {
			for (int i = 0; i < rateSamples.length; i++) {
				final int x = right - i * 6;
				canvas.drawRect(x - 4, top, x, bottom + 4, lightPaint);
			}
			final long maxValue = getMaxValue();
			for (int i = 0; i < rateSamples.length; i++) {
				// Zero samples are skipped, so maxValue is positive whenever the division runs.
				if (rateSamples[i] > 0) {
					// Height is proportional to the largest sample, at least 2 px: max 4000000,
					// sample 1000000, bottom 37 gives 9.25 px.
					final float ys = Math.max((float)bottom * (float)rateSamples[i] / (float)maxValue, 2);
					final int x = right - i * 6;
					canvas.drawRect(x - 4, bottom + 4 - ys, x, bottom + 4, columnPaint);
				}
			}
			// Math.max(maxValue, 1) keeps the division defined when all samples are zero.
			float yc = bottom + 4 - Math.max(bottom * (float)currentRate / Math.max(maxValue, 1), 2);
			canvas.drawRect(2, yc, right + 2, yc + 2, darkPaint);
			// At height 45 this gives 23 px text.
			darkPaint.setTextSize(bottom - 14);
			yc = bottom - 7;
			canvas.drawText(Formats.formatBytes(currentRate, "bit/s"), right + 12, yc, darkPaint);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		synchronized (rateSamples) {
			// Width 4 + 60*4 + 2 + 2*59 + 160 = 524 and height 45, whatever the parent offers.
			setMeasuredDimension(4 + (rateSamples.length * 4) + 2 + (2 * (rateSamples.length - 1)) + 160, 45);
		}
	}
}
