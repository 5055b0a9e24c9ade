/*
 * Layout that, on its first draw, records the canvas's maximum bitmap width and height in
 * BitmapSampler's static fields when the canvas is hardware accelerated.
 */
package com.mivorio.dev660614.app747773;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout
{
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// A LinearLayout without a background skips onDraw, so drawing is switched on to get that
		// first call.
		setWillNotDraw(false);
	}
	
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs,
									 												int defStyle)
	{
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (canvas.isHardwareAccelerated())
			{
				// Recorded only from API 14 on and on a hardware canvas; otherwise the fields are
				// left as they were.
				BitmapSampler.maxWidth = canvas.getMaximumBitmapWidth();
				BitmapSampler.maxHeight = canvas.getMaximumBitmapHeight();
			}
		}
		// Switches drawing back off, so the limits are captured only once.
		setWillNotDraw(true);
	}
}
