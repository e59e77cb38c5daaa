/*
 * Image view measured as a square whose side is the height it is offered.
 */
package br.com.teltania.core_view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView
{
	public SquareImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width spec is ignored: a 200 px height gives 200 by 200.
		setMeasuredDimension(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
	}
}
