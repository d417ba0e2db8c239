/*
 * Checks that the about screen's visible texts are exactly the app name, the version, the screen
 * title and the menu label, in view order.
 */
package com.dalrevan.willemii.about;

import static org.junit.Assert.assertEquals;

import com.dalrevan.willemii.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void showsNameAndVersion() throws Exception {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The decor view covers the whole window, action bar included, so every visible non-empty
		// text must appear here and nothing else.
		assertEquals("Willem II\nVersie 1.0\nOver deze app\nMenu\n", TestSupport.texts(activity.getWindow().getDecorView()));
	}
}
