/*
 * Drives the headlines fragment's private JSON parsing and its request task's result handler
 * through reflection, after MainActivity has shown a known headline from the server. It also
 * checks that TopCropImageView scales and places its image correctly from the first layout.
 */
package com.dalrevan.willemii.headline;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.TestSupport;
import com.dalrevan.willemii.TopCropImageView;
import com.dalrevan.willemii.sitecore.SCItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HeadlinesParseTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// A static flag, reset so that a value left by another test in the same JVM does not carry
		// over into this one.
		MainActivity.isShowingNoConnectionView = false;
	}

	@Test
	public void parseFillsImagesAndEmptiesOnBadFeed() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for a known headline ensures that the fragment exists and its first request has
		// completed before reflection reaches into it.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(main.getWindow().getDecorView()).contains("Roovers langer bij Willem II");
			}
		});
		HeadlinesFragment fragment = (HeadlinesFragment) main.getSupportFragmentManager().findFragmentByTag("headlines");
		Method parse = HeadlinesFragment.class.getDeclaredMethod("parseResult", String.class);
		parse.setAccessible(true);
		// Image paths gain the site host and have spaces encoded; for example, "/media/a
		// intro.jpg" becomes ".../media/a%20intro.jpg". Fields missing from an item come back as
		// empty strings.
		List<SCItem> items = (List<SCItem>) parse.invoke(fragment, "{\"result\":{\"items\":["
				+ "{\"ID\":\"a\",\"Title\":\"Titel\",\"Date\":\"28-08-2014\",\"IntroImage\":\"/media/a intro.jpg\",\"Image\":\"/media/a b.jpg\"},"
				+ "{\"ID\":\"b\",\"IntroImage\":\"\"}]}}");
		assertEquals(2, items.size());
		assertEquals("Titel", items.get(0).stringForKey("Paginatitel"));
		assertEquals("28-08-2014", items.get(0).stringForKey("Datum"));
		assertEquals("http://www.footballclub.example/media/a%20intro.jpg", items.get(0).stringForKey("Intro afbeelding"));
		assertEquals("http://www.footballclub.example/media/a%20b.jpg", items.get(0).stringForKey("Image"));
		assertEquals("", items.get(1).stringForKey("Intro afbeelding"));
		assertEquals("", items.get(1).stringForKey("Image"));
		assertEquals("", items.get(1).stringForKey("Paginatitel"));
		// A feed without a "result" object yields an empty list rather than an exception.
		assertEquals(0, ((List<?>) parse.invoke(fragment, "{\"items\":[]}")).size());
		// One non-object element (the number 1) empties the whole result, so the valid first item
		// is dropped as well.
		assertEquals(0, ((List<?>) parse.invoke(fragment, "{\"result\":{\"items\":[{\"ID\":\"a\"},1]}}")).size());
		// the request's result handler reports a bad feed once
		Field field = HeadlinesFragment.class.getDeclaredField("mCurrentRequestTask");
		field.setAccessible(true);
		Object request = field.get(fragment);
		Method done = request.getClass().getDeclaredMethod("onPostExecute", String.class);
		done.setAccessible(true);
		// The reset clears toasts recorded during the earlier load, so the count covers only this
		// call.
		ShadowToast.reset();
		done.invoke(request, "{\"items\":[]}");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("De nieuwsberichten kunnen niet worden opgehaald, probeer het later nog eens.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageFillsHeightAndIsCenteredFromFirstLayout() {
		// A 100×100 bitmap in a 100×200 view must scale by 200/100 = 2 to fill the height. At that
		// scale it is 200 wide, so centering shifts it by (100 − 200) / 2 = −50. layout is called
		// without any measure pass, which shows the matrix is already set by the first layout.
		TopCropImageView view = new TopCropImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 100, 200);
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0f);
		assertEquals(-50f, values[Matrix.MTRANS_X], 0f);
	}
}
