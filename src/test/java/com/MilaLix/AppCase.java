/*
 * Base for Robolectric tests that drive the whole app through the Launch host. Before each test it
 * points the history and favourite XML files into a fresh temp folder and resets the static lists
 * and connection strings in StreamData. After each test it closes the app. Helpers build and save
 * device records, watch the status bar and dialogs, poll for conditions and sample a view's
 * picture to tell which channel it shows.
 */
package com.MilaLix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.MilaLix.History.Record;
import com.MilaLix.History.WriteXML;
import com.MilaLix.MESourceLayer.StreamData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dvr.DvrServer;
import host.Launch;

/** Runs the app under the Launch host, its History.xml and Favorite.xml in a temp folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	public Launch app = new Launch();
	AndroidV2 main;

	@Before
	public void records() {
		StreamData.RecordXmlname = new File(tmp.getRoot(), "History.xml").getPath();
		StreamData.FavoriteXmlname = new File(tmp.getRoot(), "Favorite.xml").getPath();
		StreamData.myHistoryRecList = new ArrayList<Record>();
		StreamData.myFavoriteRecList = new ArrayList<Record>();
		// Static fields outlive a test, so they are blanked here to keep one test's connection
		// details out of the next.
		StreamData.ADDRESS = StreamData.PORT = StreamData.USERID = StreamData.PASSWORD = StreamData.SHOWNAME = "";
		AndroidV2.IsinPlayerView = true;
	}

	@After
	public void close() {
		app.close();
	}

	static Record device(String name, String address, int channels) {
		// User admin and password 1234 match the credentials the tests give DvrServer; the channel
		// count goes in as text.
		return new Record(0, address, "0", name, "admin", "1234", String.valueOf(channels), "5", "0");
	}

	static void save(String path, Record... records) throws Exception {
		// The writer is closed before the app starts, so the file is complete when the app reads
		// it.
		try (OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(path))) {
			WriteXML.Writeback(java.util.Arrays.asList(records), w);
		}
	}

	static String read(String path) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()));
	}

	String status() {
		return ((TextView) app.top().findViewById(R.id.statusbar)).getText().toString();
	}

	String text(int resId) {
		return app.top().getString(resId);
	}

	/** Every text the status bar shows from now on, each change once. */
	List<String> statuses() throws Exception {
		List<String> seen = new ArrayList<>();
		((TextView) app.view("statusbar")).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				// A text is added only when it differs from the last one recorded, so repeated
				// sets of the same status count once; the list fills while the test runs, so call
				// this before the action to be watched.
				if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s.toString())) {
					seen.add(s.toString());
				}
			}
		});
		return seen;
	}

	/** The message of the dialog showing, or null. */
	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
	}

	void waitUntil(String what, BooleanSupplier done, long ms) throws Exception {
		// Polls every 100 ms through app.waitFor, e.g. 15000 ms allows up to 150 polls, then
		// checks once more so that a timeout fails with the given description.
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
			app.waitFor(100);
		}
		assertTrue(what, done.getAsBoolean());
	}

	/** The colour at x, y of the picture shown in the view. */
	static int pixel(ImageView v, int x, int y) {
		Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
		// The mask drops alpha so only RGB is compared; a view with no bitmap gives 0.
		return b == null ? 0 : b.getPixel(x, y) & 0xffffff;
	}

	/** Waits until view i shows channel ch. */
	void shows(int i, int ch) throws Exception {
		// Point 176, 200 is mid-width in the 352-pixel-wide picture that the snapshot test checks.
		waitUntil("view " + i + " shows channel " + ch, () -> near(pixel(main.mImageView[i], 176, 200), DvrServer.colour(ch)), 15000);
	}

	static boolean near(int rgb, int expected) {
		// Each colour channel may differ by up to 23 levels, so small colour shifts in the picture
		// still match.
		return Math.abs(Color.red(rgb) - Color.red(expected)) < 24 && Math.abs(Color.green(rgb) - Color.green(expected)) < 24
				&& Math.abs(Color.blue(rgb) - Color.blue(expected)) < 24;
	}
}
