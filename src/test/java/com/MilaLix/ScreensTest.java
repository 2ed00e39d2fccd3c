/*
 * Drives the app's screens through the shared app helper: each test seeds device lists as XML,
 * opens the main activity, plays named steps (taps, back, ok), then checks the activity on top or
 * shown inside the container, the titles and the dialogs. The last test also checks what exiting
 * writes to the favourites file and what a fresh start reads from it.
 */
package com.MilaLix;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.MilaLix.MESourceLayer.StreamData;

import org.junit.Test;

public class ScreensTest extends AppCase {

	@Test
	public void opensWithFourViewsAndTheSavedDevices() throws Exception {
		// The record list gets one device, which the last assertion expects back as one history
		// record.
		save(StreamData.RecordXmlname, device("Shop", "shop:9000", 8));
		// Favourites list Home then Shop; the test expects the first name as the title bar text
		// and the second in Player_Title[1] and SHOWNAME.
		save(StreamData.FavoriteXmlname, device("Home", "home:9000", 4), device("Shop", "shop:9000", 8));
		AndroidV2 main = app.open();
		assertEquals("Home", ((TextView) main.findViewById(R.id.maintitlebar)).getText().toString());
		// Each of the four views must be visible, and its button, ch11 to ch14, must read 1 to 4.
		for (int i = 0; i < 4; i++) {
			assertEquals(View.VISIBLE, main.mImageView[i].getVisibility());
			assertEquals(String.valueOf(i + 1), ((Button) app.view("ch1" + (i + 1))).getText().toString());
		}
		assertEquals("Shop", main.Player_Title[1]);
		assertEquals("Shop", StreamData.SHOWNAME);
		assertEquals(1, StreamData.myHistoryRecList.size());
	}

	@Test
	public void settingsOpensTheListWhoseTabsSwitchAndAboutOpens() throws Exception {
		app.open();
		app.step("settings");
		assertTrue(app.top() instanceof ActivityContainer);
		assertTrue(app.inner() instanceof AndroidV2history);
		app.step("btnVod");
		assertTrue(app.inner() instanceof VideoActivity);
		app.step("btnOption");
		assertTrue(app.inner() instanceof PhotoActivity);
		app.step("btnAbout");
		assertTrue(app.inner() instanceof AndroidV2About);
		app.step("back");
		assertTrue(app.top() instanceof AndroidV2);
		app.step("about");
		assertTrue(app.top() instanceof AndroidV2About);
	}

	@Test
	public void exitSavesTheViewsForTheNextStart() throws Exception {
		// The test later waits up to 5000 ms for the connection-failure dialog for this address.
		save(StreamData.RecordXmlname, device("Shop", "127.0.0.1:1", 8));
		app.open();
		// Settings, then the item title row, then cTextView: after these the test waits for the
		// connection-failure dialog.
		app.step("settings", "ItemTitle", "cTextView");
		waitUntil("the connection fails", () -> text(R.string.connectserverfail).equals(dialog()), 5000);
		app.step("back");
		// Back on the main screen asks to exit, and ok confirms it.
		assertEquals(text(R.string.ExitMessage), dialog());
		app.step("ok");
		assertTrue(read(StreamData.FavoriteXmlname).contains("<ShowName>Shop</ShowName>"));
		// After closing every screen and opening again, the title must come from the favourites
		// saved on exit.
		app.close();
		records();
		AndroidV2 again = app.open();
		assertEquals("Shop", ((TextView) again.findViewById(R.id.maintitlebar)).getText().toString());
	}
}
