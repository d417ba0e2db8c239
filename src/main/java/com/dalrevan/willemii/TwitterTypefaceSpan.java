package com.dalrevan.willemii;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws and measures its text with the given Typeface instead of the family.
 */
public class TwitterTypefaceSpan extends TypefaceSpan {
	private final Typeface mTypeface;

	public TwitterTypefaceSpan(String family, Typeface typeface) {
		super(family);
		mTypeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyTypeface(ds);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypeface(paint);
	}

	private void applyTypeface(Paint paint) {
		paint.setTypeface(mTypeface);
	}
}
