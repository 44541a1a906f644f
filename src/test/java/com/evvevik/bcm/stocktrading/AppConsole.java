package com.evvevik.bcm.stocktrading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric as its host (the manifest's Application, then its
 * launcher activity, the main looper running) and reads one command a line from standard input:
 * click ID, touch ID, type ID TEXT, item LISTID N, back, wait MS, shot FILE.png, quit (ID = the
 * view's resource entry name; the shown view with that id). After each command it prints the
 * foreground window and its shown views. As a phone, it pauses and stops the activity a new one
 * covers, destroys finished ones, restarts the one that comes back on top, follows the intent
 * flags, answers permission requests with Allow, on a 360x640 dp screen.
 * Run it with JUnitCore on the test class path (see README); it does the host's part only.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppConsole {
	private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
	private ActivityController<? extends Activity> resumed;
	private Application app;
	private final Map<WebView, String> loaded = new IdentityHashMap<>();

	@Test
	public void run() throws Exception {
		RuntimeEnvironment.setQualifiers("w360dp-h640dp");
		app = RuntimeEnvironment.getApplication();
		// A phone has an ANDROID_ID (the app's device id when there is no IMEI); Robolectric's has none.
		if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "console0001");
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(launch);
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split(" ", 3);
			if (w[0].isEmpty()) {
				continue;
			}
			try {
				if (w[0].equals("quit")) {
					break;
				} else if (w[0].equals("click")) {
					click(find(w[1]));
				} else if (w[0].equals("touch")) {
					touch(find(w[1]));
				} else if (w[0].equals("type")) {
					((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
				} else if (w[0].equals("item")) {
					item(find(w[1]), Integer.parseInt(w[2]));
				} else if (w[0].equals("back")) {
					Dialog d = dialog();
					if (d != null) {
						d.onBackPressed();
					} else {
						top().onBackPressed();
					}
				} else if (w[0].equals("page")) {
					page((WebView) find(w[1]));
				} else if (w[0].equals("js")) {
					js((WebView) find(w[1]), w[2]);
				} else if (w[0].equals("wait")) {
					run(Long.parseLong(w[1]));
				} else if (w[0].equals("shot")) {
					shot(w[1]);
				} else {
					System.out.println("? commands: click ID, touch ID, type ID TEXT, item LISTID N, page ID, js ID NAME.METHOD('ARG'), back, wait MS, shot FILE.png, quit");
				}
			} catch (Exception e) {
				System.out.println("! " + e);
			}
			run(100);
			print();
		}
	}

	/** Lets real time pass for the app's own threads and runs the main looper meanwhile. */
	private void run(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				start(next);
			}
			settle();
			Activity top = top();
			if (top != null) {
				finishPageLoads(top.getWindow().getDecorView());
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Robolectric's WebView loads nothing, so it never reports a page as loaded; here each URL a
	 * shown WebView was given is reported finished to its client once, as a browser would.
	 */
	private void finishPageLoads(View v) {
		if (v instanceof WebView) {
			WebView web = (WebView) v;
			String url = shadowOf(web).getLastLoadedUrl();
			if (url != null && !url.equals(loaded.get(web))) {
				loaded.put(web, url);
				if (shadowOf(web).getWebViewClient() != null) {
					shadowOf(web).getWebViewClient().onPageFinished(web, url);
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				finishPageLoads(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/**
	 * Starts an activity as a phone's single task does: the flags first (NEW_TASK with CLEAR_TASK
	 * finishes the task, CLEAR_TOP the earlier instance and all above it), then the covered one
	 * is paused, the new one created and resumed, and the covered one stopped (and destroyed if it
	 * finished, or if it was started with NO_HISTORY). A permission request is answered with Allow.
	 */
	private void start(Intent intent) throws ClassNotFoundException {
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && resumed != null) {
			allow(intent);
			return;
		}
		if (intent.getComponent() == null) {
			System.out.println("-> " + intent);
			return;
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		boolean clearTask = (intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		boolean clearTop = false;
		for (ActivityController<? extends Activity> c : started) {
			clearTop |= (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && c.get().getClass() == cls;
			if (clearTask || clearTop) {
				c.get().finish();
			}
		}
		ActivityController<? extends Activity> covered = resumed;
		if (covered != null) {
			covered.pause();
		}
		// as setup(), but the window is shown before onResume's looper turn, as on a device, where
		// no reply can be handled between onResume and the window being attached
		resumed = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).visible().resume().topActivityResumed(true);
		started.add(resumed);
		if (covered != null) {
			covered.stop();
			if ((covered.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
				covered.get().finish();
			}
		}
		settle();
	}

	/** Destroys the activities that finished; when the top one did, the one below comes back. */
	private void settle() {
		ActivityController<? extends Activity> gone = null;
		if (resumed != null && resumed.get().isFinishing()) {
			gone = resumed.pause();
			started.remove(gone);
			resumed = null;
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
			if (c.get().isFinishing()) {
				started.remove(c);
				c.destroy();
			}
		}
		if (resumed == null && !started.isEmpty()) {
			resumed = started.get(started.size() - 1).restart().resume().topActivityResumed(true);
		}
		if (gone != null) {
			gone.stop().destroy();
		}
	}

	/** A user tapping Allow: the permissions are granted and the result goes to the activity. */
	private void allow(Intent request) {
		String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		shadowOf(app).grantPermissions(names);
		Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
		resumed.pause();
		shadowOf(resumed.get()).receiveResult(request, Activity.RESULT_OK, result);
		resumed.resume();
	}

	private Activity top() {
		return resumed == null ? null : resumed.get();
	}

	/** The top activity's dialog that was shown last. */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context c = shown.get(i).getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (shown.get(i).isShowing() && c == top()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View root() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/**
	 * The shown view with that id: visible up to the window (so on the current tab), and of those
	 * the first on screen (not clipped away, as on another page), else the first.
	 */
	private View find(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		View v = id == 0 ? null : find(root(), id, true);
		if (v == null && id != 0) {
			v = find(root(), id, false);
		}
		if (v == null) {
			throw new IllegalArgumentException("no shown view " + name);
		}
		return v;
	}

	private View find(View v, int id, boolean onScreen) {
		if (v.getId() == id && v.isShown() && (!onScreen || v.getGlobalVisibleRect(new Rect()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id, onScreen);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A tap: on a text whose only link is one clickable span, the tap goes to that span. */
	private void click(View v) {
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		ClickableSpan[] spans = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
		if (spans.length == 1) {
			spans[0].onClick(v);
		} else {
			v.performClick();
		}
	}

	/** A finger down and up at the middle of the view, through the window. */
	private void touch(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Row N of a list, scrolled to first; on a TabHost, tab N. */
	private void item(View v, int n) throws Exception {
		if (v instanceof TabHost) {
			((TabHost) v).getTabWidget().getChildTabViewAt(n).performClick();
			return;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		list.setSelection(n);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
	}

	/**
	 * The web view's part of a phone: loads the URL the app last gave the web view (the JVM's
	 * HTTP client, the run's hosts file and trust store), tells the app's WebViewClient that the
	 * page finished (or failed) and prints the page's text with each link's target in brackets.
	 */
	private void page(WebView view) throws Exception {
		String url = shadowOf(view).getLastLoadedUrl();
		WebViewClient client = shadowOf(view).getWebViewClient();
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.out.println("page " + url + ": " + e);
			if (client != null) {
				client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
			}
			return;
		}
		System.out.println("page " + url);
		System.out.println(html.replaceAll("<a [^>]*href=\"([^\"]*)\"[^>]*>", "[$1] ").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
		if (client != null) {
			client.onPageFinished(view, url);
		}
	}

	/**
	 * A page script's call of the app's script bridge, as a link "javascript:NAME.METHOD('ARG')"
	 * makes it: the object the app added under NAME gets METHOD(ARG) if the app marked it
	 * {@literal @}JavascriptInterface, on a thread of its own as a web view's bridge does.
	 */
	private void js(WebView view, String call) throws Exception {
		Matcher m = Pattern.compile("(?:javascript:)?(\\w+)\\.(\\w+)\\('([^']*)'\\)").matcher(call.trim());
		Object bridge = m.matches() ? shadowOf(view).getJavascriptInterface(m.group(1)) : null;
		if (bridge == null) {
			throw new IllegalArgumentException("no script bridge for " + call);
		}
		final Method method = bridge.getClass().getMethod(m.group(2), String.class);
		if (method.getAnnotation(JavascriptInterface.class) == null) {
			throw new IllegalArgumentException(m.group(2) + " is not a script bridge method");
		}
		final String arg = m.group(3);
		Thread thread = new Thread(() -> {
			try {
				method.invoke(bridge, arg);
			} catch (Exception e) {
				System.out.println("! " + e);
			}
		});
		thread.start();
		thread.join();
	}

	private void shot(String file) throws Exception {
		View v = root();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void print() {
		Activity a = top();
		Dialog d = dialog();
		System.out.println("== " + (a == null ? "(no activity)" : a.getClass().getSimpleName()) + (d != null ? " + dialog " + d.getClass().getSimpleName() : ""));
		if (a != null || d != null) {
			print(root(), "  ");
		}
		System.out.flush();
	}

	private void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : null;
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		if (name != null || (text != null && text.length() > 0)) {
			System.out.println(indent + (name != null ? name : "-") + (text != null ? " \"" + text + "\"" : ""));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}
}
