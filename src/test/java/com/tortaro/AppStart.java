package com.tortaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortaro.server.BookServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not a test; RobolectricMain runs it): does the host's part. Starts the book server
 * stand-in, launches the app's launcher activity from its launcher intent, lets it load, then for
 * each footer tab saves a screenshot to target/ and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		BookServer.startForTests();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tortaro");
		System.out.println("launcher intent: " + launcher);
		@SuppressWarnings("unchecked")
		Class<Activity> main = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		settle(2000);
		Dialog hint = ShadowDialog.getLatestDialog();
		if (hint != null && hint.isShowing()) {
			System.out.println("dialog: " + texts(hint.getWindow().getDecorView()));
			hint.dismiss();
		}
		int[] tabs = { R.id.tabShelf, R.id.tabStore, R.id.tabMy };
		String[] names = { "shelf", "store", "my" };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			settle(2000);
			View screen = activity.getWindow().getDecorView();
			File png = new File("target", "start-" + names[i] + ".png");
			png.getParentFile().mkdirs();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("tab " + names[i] + " (" + png.getPath() + "): " + texts(screen));
		}
	}

	/** Lets the app's threads answer and the main looper run their results for ms of app time. */
	private static void settle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The texts of the shown TextViews, in layout order. */
	private static String texts(View view) {
		if (!view.isShown())
			return "";
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text.length() == 0 ? "" : "[" + text + "] ";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
