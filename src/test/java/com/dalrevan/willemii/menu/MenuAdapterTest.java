/*
 * Checks the menu adapter's row count and rows in phone and widescreen mode, which the adapter
 * reads from the static MainActivity.mWidescreen. It also checks that turning showText off blanks
 * the label of a recycled row.
 */
package com.dalrevan.willemii.menu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

	@After
	public void tearDown() {
		// The flag is static, so it is reset after each test; otherwise widescreen mode would leak
		// into other tests.
		MainActivity.mWidescreen = false;
	}

	private static String row(MenuAdapter adapter, int position, View convertView) {
		// The result joins the icon glyph and the label with "|", which makes it easy to compare.
		View row = adapter.getView(position, convertView, new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) row.findViewById(R.id.menu_row_item_icon_textview)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.menu_row_item_textview)).getText();
	}

	@Test
	public void phoneHidesHomeRowWidescreenShowsIt() {
		MainActivity.mWidescreen = false;
		MenuAdapter adapter = new MenuAdapter(RuntimeEnvironment.getApplication());
		assertEquals(14, adapter.getCount());
		assertEquals("\ue000|Nieuws", row(adapter, 0, null));
		assertEquals("\ue004|Over deze app", row(adapter, 13, null));
		MainActivity.mWidescreen = true;
		// The same adapter now reports 15 rows: Home is added at position 0 and everything else
		// moves down one, so "Over deze app" goes from 13 to 14.
		assertEquals(15, adapter.getCount());
		assertEquals("\ue009|Home", row(adapter, 0, null));
		assertEquals("\ue004|Over deze app", row(adapter, 14, null));
		View recycled = adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		adapter.showText = false;
		// The row built for position 1 is reused for position 0; its icon is replaced, and its
		// label is emptied rather than keeping position 1's text.
		assertEquals("\ue009|", row(adapter, 0, recycled));
	}
}
