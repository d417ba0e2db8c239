/*
 * Helpers the tests share: making sure the StubServer runs, polling the Robolectric main looper
 * until a condition holds or 15 seconds pass, and flattening the visible texts of a view tree into
 * one newline-separated string that the tests compare against.
 */
package com.dalrevan.willemii;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Shared by the tests: the stand-in server, waiting for background work, and the texts on screen.
 */
public class TestSupport {

	public static void startServer() throws Exception {
		StubServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper is idled before each check, so results posted from background threads run
			// first. The deadline is tested only after the condition, so a condition met on the
			// last pass still succeeds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets tasks that give no visible sign finish: runs the main looper for a second. */
	public static void settle() throws Exception {
		// 50 passes with a 20 ms sleep each come to about one second.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The shown texts under the view, one a line, in view order. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is INVISIBLE or GONE drops its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews add nothing, so they leave no blank line. Buttons count as TextViews and
		// are included.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
