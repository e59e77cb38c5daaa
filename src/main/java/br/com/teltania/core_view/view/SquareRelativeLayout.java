/*
 * Relative layout measured as a square whose side is the height it is offered.
 */
package br.com.teltania.core_view.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout
{
	public SquareRelativeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children keep the sizes measured with the original specs; only this layout's own size
		// becomes square.
		setMeasuredDimension(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
	}
}
