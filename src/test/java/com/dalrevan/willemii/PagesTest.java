/*
 * Checks that the training, ticket-info and stadium screens each load an HTML page into their
 * WebView with the expected text and a header image under the club site's media path. It also
 * checks that, on a large landscape screen, the ticket page still shows after leaving it early and
 * coming back. assertPage builds one activity, polls its shadow WebView until loadDataWithBaseURL
 * has been called, and then inspects the recorded HTML.
 */
package com.dalrevan.willemii;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.webkit.WebView;

import com.dalrevan.willemii.stadion.StadionActivity;
import com.dalrevan.willemii.ticketinfo.TicketInfoActivity;
import com.dalrevan.willemii.training.TrainingActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// The page contents are cached in static fields, so they are cleared before each test;
		// otherwise an earlier test's data would be shown without any fetch.
		AppConstants.trainingsInfo = null;
		AppConstants.ticketInfo = null;
		AppConstants.stadionInfo = null;
	}

	private static void assertPage(Class<? extends Activity> type, int webViewId, String text, String image)
			throws Exception {
		final ShadowWebView webView = shadowOf((WebView) Robolectric.buildActivity(type).setup().get()
				.findViewById(webViewId));
		// The page arrives from a background request, so the last-load record stays null until the
		// main looper has delivered it; reading data before this wait would throw.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return webView.getLastLoadDataWithBaseURL() != null;
			}
		});
		String html = webView.getLastLoadDataWithBaseURL().data;
		// The HTML doubles as the failure message, so a mismatch shows what actually loaded. The
		// image name is matched as the start of the src value, so anything after it still passes.
		assertTrue(html, html.contains(text)
				&& html.contains("<img src=\"http://www.clubsite.example/~/media/pagina/" + image));
	}

	@Test
	public void trainingTicketsAndStadiumShowTheirPage() throws Exception {
		assertPage(TrainingActivity.class, R.id.fragment_training_webview,
				"<p>Dinsdag 10.30 uur, woensdag 10.00 en 15.00 uur", "training.jpg");
		assertPage(TicketInfoActivity.class, R.id.fragment_ticketinfo_webview,
				"<h2>Kaartverkoop</h2><p>Kaarten voor thuiswedstrijden", "kassa.jpg");
		assertPage(StadionActivity.class, R.id.fragment_stadion_webview,
				"<p>Het stadion aan de Goirleseweg biedt plaats", "stadion.jpg");
	}

	@Test
	@Config(qualifiers = "large-land")
	public void widescreenTicketsLeftBeforeTheirPageComeBackWithIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		// Item 11 is clicked and item 4 right after it, so the first screen is left before its
		// page has arrived; the wait below lets the ticket info still land in AppConstants.
		shadowOf(menu).performItemClick(11);
		shadowOf(menu).performItemClick(4);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppConstants.ticketInfo != null;
			}
		});
		// settle lets the result reach its views, since that step gives no sign to wait on; after
		// the back press the ticket WebView must show the page that arrived while it was off
		// screen.
		TestSupport.settle();
		main.onBackPressed();
		TestSupport.settle();
		assertTrue(shadowOf((WebView) main.findViewById(R.id.fragment_ticketinfo_webview)).getLastLoadDataWithBaseURL()
				.data.contains("<h2>Kaartverkoop</h2>"));
	}
}
