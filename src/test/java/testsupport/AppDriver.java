package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.jaldevel.android.ActiveMeeting7_cug.SplashActivity;

/** Runs the app's screens the way the system would: starts activities, follows the ones they start, idles the looper. */
public final class AppDriver {
	public final List<Activity> stack = new ArrayList<Activity>();

	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();

	/** Starts the CUG splash, the launcher entry a start names when it names none. */
	public Activity launcher() {
		return launcher(SplashActivity.class);
	}

	/** Starts the manifest's launcher entry of that activity class, through the MAIN / LAUNCHER intent it declares. */
	public Activity launcher(Class<?> entry) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		for (ResolveInfo ri : app().getPackageManager().queryIntentActivities(main, 0))
			if (ri.activityInfo.name.equals(entry.getName()))
				return open(main.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)));
		throw new AssertionError("no launcher entry " + entry.getName());
	}

	/** The controller of an opened screen, to move it through its lifecycle (back to the front, a new intent). */
	public ActivityController<? extends Activity> controller(Activity a) {
		return controllers.get(a);
	}

	public Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			Activity a = c.get();
			controllers.put(a, c);
			stack.add(a);
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper and follows every started activity until nothing new happens for quietMs (at most maxMs). */
	public Activity settle(long quietMs, long maxMs) {
		long end = System.currentTimeMillis() + maxMs, quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null) {
				ComponentName c = next.getComponent();
				if (c == null) {
					ResolveInfo ri = app().getPackageManager().resolveActivity(next, 0);
					if (ri == null) continue;
					next.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
				}
				open(next);
				quietSince = System.currentTimeMillis();
				continue;
			}
			if (System.currentTimeMillis() - quietSince > quietMs) break;
			sleep(50);
		}
		return foreground();
	}

	public Activity foreground() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).isFinishing()) return stack.get(i);
		}
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}

	public static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The visible, non-empty texts under a view (a list row, a dialog's window). */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	/** The first live cls screen (with that "TAG" extra, if tag is not null) among those opened after the first `from` ones. */
	public Activity opened(Class<?> cls, int from, String tag) {
		for (int k = 0; k < 100; k++) {
			settle(100, 300);
			for (int i = from; i < stack.size(); i++) {
				Activity a = stack.get(i);
				if (cls.isInstance(a) && !a.isFinishing() && (tag == null || tag.equals(a.getIntent().getStringExtra("TAG")))) return a;
			}
		}
		throw new AssertionError("not shown: " + cls + ", at " + foreground());
	}

	/** Taps the view and returns the cls screen it opens. */
	public Activity tap(View v, Class<?> cls) {
		int from = stack.size();
		v.performClick();
		return opened(cls, from, null);
	}

	/** Follows the app (started screens too) until done holds, at most 100 settles of up to maxMs. */
	private boolean until(BooleanSupplier done, long maxMs) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) settle(100, maxMs);
		return done.getAsBoolean();
	}

	public void await(BooleanSupplier done) {
		if (!until(done, 100)) throw new AssertionError("timed out");
	}

	public void waitText(Activity a, String text) {
		if (!until(() -> texts(a).contains(text), 300)) throw new AssertionError(text + " not in " + texts(a));
	}

	/** Waits until a screen of the given class is in front and returns it. */
	public Activity screen(Class<?> cls) {
		await(() -> foreground().getClass() == cls);
		return foreground();
	}
}
