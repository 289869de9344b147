/*
 * Runs the whole app inside Robolectric rather than testing it: it starts TestServer, launches the
 * launcher activity and advances simulated time in quarter-second steps. Between steps, step()
 * does the system's job over a stack of activity controllers that this class keeps itself. System
 * properties can add an offline start, a named screen with string extras, or a push broadcast with
 * the app in front or behind. At the end it prints the visible view tree of the top activity and
 * of that activity's dialog, prints the latest toast, and draws both into target/screen.png. The
 * stack and intents lists always change together, so entry i of intents is the intent that built
 * entry i of stack.
 */
package com.selrito.androidtv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the README's start command (not a test of the app): starts the server replacement,
 * launches the launcher activity (or -Dscreen=activity.X with -Dextras=key=value,...), runs the activities it
 * starts as Android would, then prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Controllers in start order, with the front activity last. Every reader takes the top as
	 * size() - 1, so the list must not be empty; launch() fills it before the first run().
	 */
	private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * The intent that started each stack entry, at the same index. step() hands it back together
	 * with the result when that entry finishes.
	 */
	private final ArrayList<Intent> intents = new ArrayList<>();

	@Test
	public void start() throws Exception {
		// The server has to be up before the first activity sends its requests.
		TestServer.start();
		// fewer animation frames per simulated second: the host draws the screen once at the end
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(250));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// The component is set explicitly because launch() loads the activity class by the
		// component's class name.
		intent.setClassName("com.selrito.androidtv", "com.selrito.androidtv.activity.MainActivity");
		// -Doffline=N: the app starts without a network, which returns after N seconds
		long offline = Long.getLong("offline", 0);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be restored when the offline period ends.
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (offline > 0) {
			// A null active network reads as no connection to code that asks
			// getActiveNetworkInfo().
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		launch(intent);
		if (offline > 0) {
			run(offline);
			// Restoring the info alone notifies no one, so the connectivity broadcast follows to
			// let registered receivers react. For example, -Doffline=3 runs 12 steps offline
			// before this point.
			shadowOf(cm).setActiveNetworkInfo(network);
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		// The default of 8 seconds gives 32 steps of 250 ms.
		run(Long.getLong("seconds", 8));
		String screen = System.getProperty("screen", "");
		if (!screen.isEmpty()) {
			// a named screen is started from the running app, as a caller inside it would
			Intent named = new Intent().setClassName("com.selrito.androidtv", "com.selrito.androidtv." + screen);
			for (String pair : System.getProperty("extras", "").split(",")) {
				// The limit of 2 keeps later '=' signs in the value, so "a=b=c" gives key a and
				// value b=c. Pairs without '=' are skipped, and so is the single empty string that
				// an unset property yields.
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					named.putExtra(kv[0], kv[1]);
				}
			}
			// This only records the intent on the top activity; the next step() picks it up and
			// launches it.
			stack.get(stack.size() - 1).get().startActivity(named);
			run(Long.getLong("seconds", 8));
		}
		// -Dpush=front|back: a message from the push service arrives with the app in front or in the background
		String push = System.getProperty("push", "");
		if (!push.isEmpty()) {
			ActivityController<? extends Activity> shown = stack.get(stack.size() - 1);
			if (push.equals("back")) {
				// For "back", the shown activity is paused and stopped first, so the message
				// arrives while it is not resumed.
				shown.pause().stop();
			}
			// A received push message whose text is "logout", delivered to whatever receivers the
			// app has registered.
			app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "logout"));
			run(1);
			if (push.equals("back")) {
				// The activity is brought back to the front only after it has had one second to
				// react.
				shown.restart().resume();
			}
			run(2);
		}
		// Steps may have started or finished activities, so the top is read again here rather than
		// reusing shown.
		Activity top = stack.get(stack.size() - 1).get();
		System.out.println("=== screen: " + top.getClass().getSimpleName());
		View decor = top.getWindow().getDecorView();
		print(decor, "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context owner = dialog == null ? null : dialog.getContext();
		// A dialog's context can be a wrapper around its activity, so it is unwrapped until an
		// Activity or a non-wrapper is reached.
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		// When there is no dialog, owner is null and differs from top, so the check short-circuits
		// and never calls isShowing() on null.
		if (owner != top || !dialog.isShowing()) {
			dialog = null; // a dialog of a screen below
		}
		if (dialog != null) {
			System.out.println("=== dialog:");
			print(dialog.getWindow().getDecorView(), "");
		}
		System.out.println("=== latest toast: " + ShadowToast.getTextOfLatestToast());
		// Bitmap.createBitmap rejects a width or height of 0, which a decor view that was never
		// laid out would report.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			// The dialog window is drawn centred on the screen image. For example, an 800x600
			// dialog over a 1920x1080 decor is shifted by 560 and 240.
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== picture: target/screen.png");
	}

	private void run(long seconds) throws Exception {
		// Each simulated second takes four iterations. The 30 ms of real sleep gives background
		// threads time to deliver before the next step.
		for (int i = 0; i < seconds * 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(30);
			step();
		}
	}

	private void launch(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		intents.add(intent);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Starts what the top activity asked for, and hands a finished activity's result to the one below. */
	private void step() throws Exception {
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		Intent next = shadowOf(top.get()).getNextStartedActivity();
		// Only one activity is launched per step, and the return leaves the finishing check for
		// the next step. An intent without a component is taken off the queue and ignored.
		if (next != null && next.getComponent() != null) {
			launch(next);
			return;
		}
		// The bottom activity is never popped, even when it finishes.
		if (top.get().isFinishing() && stack.size() > 1) {
			stack.remove(stack.size() - 1);
			Intent request = intents.remove(intents.size() - 1);
			Activity below = stack.get(stack.size() - 1).get();
			// The launching intent is handed over so that the shadow can match it to the request
			// the activity below made. The result arrives before the finished activity is
			// destroyed.
			shadowOf(below).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
			top.pause().stop().destroy();
			// The activity below is resumed after its result is delivered, the same order Android
			// uses.
			stack.get(stack.size() - 1).resume();
		}
	}

	private static void print(View v, String indent) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = "";
		try {
			// An id whose top byte is 0 is printed as no id. For any other id the resource name is
			// looked up, and the number is printed if the lookup throws; for example, 0x7f0a0012
			// shifted right by 24 gives 0x7f, so its name is looked up.
			id = (v.getId() >>> 24) != 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		} catch (RuntimeException e) {
			id = "" + v.getId();
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Views with neither an id nor text print no line, but their children are still visited
		// one level deeper, so the indentation keeps the tree's shape.
		if (!id.isEmpty() || !text.isEmpty()) {
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text
					+ " [" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + "]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
