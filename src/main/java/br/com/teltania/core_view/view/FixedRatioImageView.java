/*
 * Image view whose height follows its width at 411:720.
 */
package br.com.teltania.core_view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class FixedRatioImageView extends AppCompatImageView
{
	public FixedRatioImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Integer division truncates: a width of 1080 gives a height of 616.
		setMeasuredDimension(width, width * 411 / 720);
	}
}
