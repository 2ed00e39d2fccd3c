// The start under Robolectric, the host that runs the app here (not app code): builds AndroidV2 and plays the
// comma-separated steps of -Dsteps on the screen on top, as the device would.
//   mvn test -Dtest=Launch -Dsteps=settings,AddDevice,descriptions=Home,...
// A step is an R.id name (tap it; @id/back for the view whose id is back), name=text (type into it),
// a number (wait that many seconds), back (the back key), ok / cancel (the latest dialog's buttons),
// long:NAME (long-press it), menu:TITLE (pick that item of the context menu), landscape / portrait (turn the device).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.MilaLix.AndroidV2;
import com.MilaLix.R;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** An activity on the stack, with the one that asked for its result. */
	public static class Opened {
		public final ActivityController<? extends Activity> controller;
		final Activity requester;
		final int requestCode;

		Opened(ActivityController<? extends Activity> controller, Activity requester, int requestCode) {
			this.controller = controller;
			this.requester = requester;
			this.requestCode = requestCode;
		}
	}

	public final Deque<Opened> stack = new ArrayDeque<>();
	/** Intents the app sent to other apps (viewers). */
	public final List<Intent> sent = new ArrayList<>();

	@Test
	public void start() throws Exception {
		open();
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(",")) {
			if (!step.isEmpty()) {
				step(step.trim());
				System.out.println(step + " -> " + describe());
			}
		}
		screenshot("target/launch.png");
	}

	/** Mounts the SD card and starts the app. */
	public AndroidV2 open() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stack.push(new Opened(Robolectric.buildActivity(AndroidV2.class).setup(), null, -1));
		return (AndroidV2) top();
	}

	/** Closes every activity still open, as the system would when the app goes. */
	public void close() {
		while (!stack.isEmpty()) {
			stack.pop().controller.pause().stop().destroy();
		}
	}

	public Activity top() {
		return stack.peek().controller.get();
	}

	/** The activity ActivityContainer shows, or the top one. */
	public Activity inner() {
		Activity top = top();
		if (top instanceof ActivityGroup) {
			Activity child = ((ActivityGroup) top).getLocalActivityManager().getCurrentActivity();
			if (child != null) {
				return child;
			}
		}
		return top;
	}

	public void step(String... steps) throws Exception {
		for (String step : steps) {
			play(step);
			settle();
		}
	}

	private void play(String step) throws Exception {
		if (step.matches("\\d+(\\.\\d+)?")) {
			waitFor((long) (Double.parseDouble(step) * 1000));
		} else if (step.equals("back")) {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (step.equals("ok") || step.equals("cancel")) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(step.equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
					.performClick();
		} else if (step.equals("landscape") || step.equals("portrait")) {
			RuntimeEnvironment.setQualifiers(step.equals("landscape") ? "+land" : "+port");
			stack.peek().controller.configurationChange();
		} else if (step.startsWith("long:")) {
			View v = view(step.substring(5));
			View row = v.isLongClickable() ? null : row(v);
			(row != null ? row : v).performLongClick();
		} else if (step.startsWith("menu:")) {
			pick(step.substring(5));
		} else if (step.contains("=")) {
			String[] nameText = step.split("=", 2);
			((TextView) view(nameText[0])).setText(nameText[1]);
		} else {
			tap(view(step.replace("@id/", "")));
		}
	}

	public View view(String name) throws Exception {
		int id = R.id.class.getField(name).getInt(null);
		View v = inner().findViewById(id);
		if (v == null) {
			v = top().findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " on " + top().getClass().getSimpleName());
		}
		return v;
	}

	/** Touch down and up on the view; a row of a list that takes no touch itself is clicked as the list does. */
	public void tap(View v) {
		long now = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		boolean down = v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		View row = down || v.isClickable() ? null : row(v);
		if (row != null) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}

	/** The row of a list that holds the view, or null. */
	private static View row(View v) {
		while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v.getParent() instanceof AdapterView ? v : null;
	}

	/** Picks the item with that title in the menu that the latest dialog shows, as a tap on it would. */
	private static void pick(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(String.valueOf(items.getItem(i)))) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new IllegalArgumentException("no menu item " + title);
	}

	/** Runs the main looper for ms milliseconds while the network and decoder threads work. */
	public void waitFor(long ms) throws Exception {
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			settle();
		}
	}

	/** Opens what the app started, closes what finished and hands results back. */
	public void settle() throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		IntentForResult started;
		while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			if (started.intent.getComponent() == null) {
				sent.add(started.intent);
				System.out.println("sent " + started.intent);
				continue;
			}
			Class<? extends Activity> c = Class.forName(started.intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity requester = inner();
			stack.peek().controller.pause();
			stack.push(new Opened(Robolectric.buildActivity(c, started.intent).setup(), requester,
					started.requestCode));
		}
		if (top() instanceof ActivityGroup && inner() != top() && inner().isFinishing()) {
			top().finish();
		}
		while (stack.size() > 1 && top().isFinishing()) {
			Opened done = stack.pop();
			done.controller.pause().stop().destroy();
			if (done.requestCode >= 0) {
				shadowOf(done.requester).callOnActivityResult(done.requestCode,
						shadowOf(done.controller.get()).getResultCode(), shadowOf(done.controller.get()).getResultIntent());
			}
			stack.peek().controller.resume();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	public String describe() {
		Activity top = top();
		View status = top.findViewById(R.id.statusbar);
		String text = status instanceof TextView ? ((TextView) status).getText().toString()
				: String.valueOf(top.getTitle());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String shown = dialog != null && dialog.isShowing() ? "dialog: " + shadowOf(dialog).getMessage()
				: "toast: " + ShadowToast.getTextOfLatestToast();
		return top.getClass().getSimpleName() + " | " + text + " | " + shown;
	}

	public void screenshot(String file) throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + file);
	}
}
