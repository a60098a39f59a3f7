package com.alsavik.mm.sng.tuna.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose text can be drawn with an outline (setStrokeView).
 */
public class CustomButton extends Button {

	private static final int STROKE_COLOR = Color.rgb(0x33, 0x22, 0x11);
	private static final float STROKE_WIDTH_DP = 2.0f;

	private boolean mStroke = false;
	private boolean mDrawingStroke = false;

	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * From now on the text is drawn with a dark outline under its own colour.
	 */
	public void setStrokeView() {
		mStroke = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(!mStroke) {
			super.onDraw(canvas);
			return;
		}

		// TextView takes the paint colour from its current text colour on each draw, so the
		// outline pass swaps the text colour; the invalidate that this causes is skipped below.
		TextPaint paint = getPaint();
		ColorStateList textColors = getTextColors();

		mDrawingStroke = true;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
		setTextColor(STROKE_COLOR);
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		setTextColor(textColors);
		mDrawingStroke = false;
		super.onDraw(canvas);
	}

	@Override
	public void invalidate() {
		if(!mDrawingStroke) {
			super.invalidate();
		}
	}
}
