/*
 * Opens RouteActivity against the server started in setUp and polls until the screen text starts
 * with the camera line, the stadium marker and the Locatie label.
 */
package com.dalrevan.willemii.route;

import android.view.View;

import com.dalrevan.willemii.TestSupport;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void showsStadiumWithMarker() throws Exception {
		final View screen = Robolectric.buildActivity(RouteActivity.class).setup().get().getWindow().getDecorView();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// GoogleMap writes the camera line first and then one line per marker; the float
				// zoom 15 prints as 15.0.
				return TestSupport.texts(screen).startsWith("Kaart: 51.541818, 5.064381 (zoom 15.0)\n"
						+ "Markering: Koning Willem II Stadion (51.541818, 5.064381)\nLocatie\n");
			}
		});
	}
}
