/*
 * Scales the image uniformly so it covers the whole view and keeps its top edge in place, so any
 * overflow is cropped from the bottom or evenly from both sides. The matrix is rebuilt in setFrame
 * each time the view's frame is set, before the frame is applied.
 */
package com.dalrevan.willemii;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Matrix scale type is what makes the view use the matrix set in setFrame, so each
        // constructor sets it.
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }
    

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
    	
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return super.setFrame(l, t, r, b);
        }

        final float width = r - l;
        final float height = b - t;

        final Matrix matrix = getImageMatrix();
        final float scaleFactorWidth = width / drawable.getIntrinsicWidth();
        final float scaleFactorHeight = height / drawable.getIntrinsicHeight();
        
        // The larger factor makes both sides cover the view; for example, a 200x100 view and a
        // 100x100 image give factors 2 and 1, so the scale is 2 and the lower 100 pixels are
        // cropped.
        final float scaleFactor = scaleFactorHeight > scaleFactorWidth ? scaleFactorHeight : scaleFactorWidth;
        
        matrix.setScale(scaleFactor, scaleFactor, 0, 0);
        
        // For a 100x200 view and a 100x100 image the height factor 2 wins, so the scaled width is
        // 200 and the image shifts left by (200-100)/2 = 50.
        if (scaleFactor == scaleFactorHeight) {
            // Center them horizontally
        	float shiftLeft = (getDrawable().getIntrinsicWidth()*scaleFactor - width) / 2F;
        	matrix.postTranslate(-shiftLeft, 0);
        }
        
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }
}
