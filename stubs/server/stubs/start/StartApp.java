// The start command, not a test (the test run leaves it out): starts the stand-in server, runs
// MainActivity in Robolectric, optionally follows one menu choice and a tap on the first row
// (on the home screen: the headline's image), prints the screen's title and texts and writes a
// PNG screenshot under target/.
//   mvn -q test -Dtest=StartApp [-Dwidescreen=true] [-Dmenu=<id>] [-Dtap=true]
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalrevan.willemii.MainActivity;
import com.dalrevan.willemii.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StubServer;

/**
 * settle idles the main looper forty times with 100 ms sleeps, so each step waits about four
 * seconds for loads; on a phone the menu is a separate activity whose result is handed back
 * through receiveResult, while widescreen clicks the menu list in place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.ensureStarted();
		boolean widescreen = Boolean.getBoolean("widescreen");
		if (widescreen) {
			RuntimeEnvironment.setQualifiers("large-land");
		}
		// Native graphics load on the main thread first: a first bitmap decode on a loader thread
		// aborts.
		File warmUp = File.createTempFile("warmup", ".png");
		FileOutputStream warmUpOut = new FileOutputStream(warmUp);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, warmUpOut);
		warmUpOut.close();
		FileInputStream warmUpIn = new FileInputStream(warmUp);
		BitmapFactory.decodeFileDescriptor(warmUpIn.getFD());
		warmUpIn.close();
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		String menu = System.getProperty("menu", "");
		if (!menu.isEmpty()) {
			int id = Integer.parseInt(menu);
			if (widescreen) {
				click((ListView) screen.findViewById(android.R.id.list), id);
			} else {
				shadowOf(screen).clickMenuItem(R.id.action_menu);
				Activity menuScreen = follow(screen);
				click((ListView) menuScreen.findViewById(android.R.id.list), id);
				ShadowActivity shadowMenu = shadowOf(menuScreen);
				shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent,
						shadowMenu.getResultCode(), shadowMenu.getResultIntent());
				screen = follow(screen);
			}
		}
		if (Boolean.getBoolean("tap")) {
			ListView list = firstList(widescreen ? screen.findViewById(R.id.main_fragment_container) : screen.getWindow()
					.getDecorView());
			if (menu.isEmpty()) {
				// the headlines are a pager, not a list: the tap goes to the current headline's image
				screen.findViewById(R.id.headlines_page_imageview).performClick();
				settle();
			} else if (list != null) {
				click(list, 0);
			} else {
				System.out.println("Niets om op te tikken");
			}
			if (!widescreen) {
				screen = follow(screen);
			}
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("Titel: " + ((SherlockFragmentActivity) screen).getSupportActionBar().getTitle());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target", "screen-" + (widescreen ? "wide" : "phone") + "-" + (menu.isEmpty() ? "home" : menu)
				+ (Boolean.getBoolean("tap") ? "-tap" : "") + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getPath());
	}

	/**
	 * Starts the activity that the given one started last, and lets its data come in; stays on the
	 * given one when it started nothing or only an outside address.
	 */
	private static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return from;
		}
		if (next.getComponent() == null) {
			System.out.println("Opent: " + next.getAction() + " " + next.getData());
			return from;
		}
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity started = Robolectric.buildActivity(type, next).setup().get();
		settle();
		return started;
	}

	private static void click(ListView list, int position) throws Exception {
		shadowOf(list).performItemClick(position);
		settle();
	}

	/** Runs the main looper while the background tasks and image loads finish. */
	private static void settle() throws Exception {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView firstList(View view) {
		if (view instanceof ListView && view.isShown()) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = firstList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			System.out.println(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<style.*</style>", "")
					.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
