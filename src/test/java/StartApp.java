/*
 * Launch-and-print harness run under Robolectric. It looks up the launcher activity, drives it to
 * the resumed state, lets the main looper work for a while, and then walks the view tree printing
 * every visible text.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device does: Robolectric hosts the manifest's Application and launcher
 * activity, pointed at the web API by -Dilit.url.PROD (see README). Prints what the screen shows.
 * Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher comes from the package manager, as on a device, so it follows whatever the
		// manifest names.
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main)
				.setup().get();
		// Roughly three seconds. Background work posts its results to the main looper, and each
		// idle runs whatever has arrived.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("Started " + launcher + "; the screen shows:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		// An invisible or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty field shows its hint in parentheses. A field with neither text nor hint
			// gives "(null)" and is left out.
			String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
			if (!text.equals("(null)"))
				System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
