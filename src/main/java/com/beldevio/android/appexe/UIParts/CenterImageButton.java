/*
 * Draws an extra image centered over a toggle button's normal rendering. setImage stores the
 * drawable, and onDraw paints it after the superclass. An image larger than the button in either
 * dimension is shrunk proportionally, while a smaller one keeps its intrinsic size.
 */
package com.beldevio.android.appexe.UIParts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class CenterImageButton extends ToggleButton {
	private Drawable mImage;

	public CenterImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Drawable newImage) {
		mImage = newImage;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mImage != null) {
			// The image takes the button's drawable state, so a state-list drawable shows the
			// pressed or checked variant.
			mImage.setState(getDrawableState());
			int imgHeight = mImage.getIntrinsicHeight();
			int imgWidth = mImage.getIntrinsicWidth();
			int btnWidth = this.getWidth();
			int btnHeight = this.getHeight();
			float XScale = 1.0f, YScale = 1.0f;
			if (imgWidth > btnWidth || imgHeight > btnHeight) {
				// One factor is used for both axes to keep the aspect ratio. For example, a
				// 200x100 image in a 100x100 button gives min(0.5, 1.0) = 0.5 and is drawn at
				// 100x50.
				float scale = Math.min((float)btnWidth / (float)imgWidth, 
						(float)btnHeight / (float)imgHeight);
				XScale = scale;
				YScale = scale;
			}
			
			// Adding 0.5 rounds before the int cast. In the example, left = (100 - 100) * 0.5 +
			// 0.5 = 0 and top = (100 - 50) * 0.5 + 0.5 = 25.5, which becomes 25.
			int left = (int) (((btnWidth - (imgWidth * XScale)) * 0.5f) + 0.5f);
			int top = (int) (((btnHeight - (imgHeight * YScale)) * 0.5f) + 0.5f);
			
			mImage.setBounds(left, top, (int)(imgWidth * XScale + left), (int)(imgHeight * YScale + top));
            mImage.draw(canvas);
		}
	}

}
