// Stand-in for net.shikii.widgets.SAutoBgButton: a Button that darkens its background while
// pressed. Written from its caller (NewsArticleListFragment's "load more" footer).
package net.shikii.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Pressing multiplies the background by gray; releasing clears every colour filter on it.
 */
public class SAutoBgButton extends Button {

	public SAutoBgButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable background = getBackground();
		if (background != null) {
			if (isPressed()) {
				background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			} else {
				background.clearColorFilter();
			}
		}
	}
}
