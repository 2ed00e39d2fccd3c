/*
 * Tests connecting to a local DvrServer, either directly by address and port or through the server
 * by device ID. It covers the dialog each failure shows with the player left stopped, reconnection
 * after the DVR goes silent, and the pan-tilt keys the panel sends. Each test starts its own
 * DvrServer, which the after-method closes, and checks read the lines it records in received.
 */
package com.MilaLix;

import static org.junit.Assert.*;

import android.view.View;

import com.MilaLix.History.Record;
import com.MilaLix.MESourceLayer.StreamData;

import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dvr.DvrServer;

public class ConnectionTest extends AppCase {
	DvrServer dvr;

	@After
	public void closeDvr() throws Exception {
		dvr.close();
	}

	/** A DVR of 4 channels, its channel 1 playing in the first view. */
	void playHome() throws Exception {
		dvr = new DvrServer(0, "admin", "1234", 4, 4, null);
		open(device("Home", "127.0.0.1:" + dvr.port(), 4));
		app.step("btnplay");
		shows(0, 0);
	}

	void open(Record... views) throws Exception {
		save(StreamData.FavoriteXmlname, views);
		main = app.open();
	}

	/** Plays view i and waits for the dialog its failure shows, the player stopped. */
	void fails(int i, int message) throws Exception {
		// View 0's id has no number suffix, so it is imageview while the others are imageview1 to
		// imageview3.
		app.step("imageview" + (i == 0 ? "" : i), "btnplay");
		waitUntil(text(message), () -> text(message).equals(dialog()), 15000);
		// State 2 is the stopped state these checks expect after a failure.
		assertEquals(2, main.GetPlayerState(i));
	}

	@Test
	public void throughTheServerByDeviceId() throws Exception {
		dvr = new DvrServer(0, "admin", "1234", 4, 4, "20261210");
		// The port part carries a device ID, so the app asks the server to look it up; an ID the
		// server does not know ends in Dvrnotalive.
		open(device("Home", "127.0.0.1:20261210", 4), device("Away", "127.0.0.1:19990101", 4));
		app.step("btnplay");
		shows(0, 0);
		assertTrue(dvr.received.contains("lookup 20261210"));
		fails(1, R.string.Dvrnotalive);
	}

	@Test
	public void errorsShowTheirMessageAndStop() throws Exception {
		dvr = new DvrServer(0, "admin", "1234", 4, 1, null);
		int nobody;
		// The socket is closed at once, leaving a free port with nothing listening on it, so
		// connecting there fails.
		try (ServerSocket s = new ServerSocket(0)) {
			nobody = s.getLocalPort();
		}
		String address = "127.0.0.1:" + dvr.port();
		Record wrong = device("Wrong", address, 4), past = device("Past", address, 8);
		wrong.Password = "9999";
		past.CurrentC = "5";
		// The views hold Home, a wrong password, an unreachable address and a record whose channel
		// field is 5; each failing view is played in turn.
		open(device("Home", address, 4), wrong, device("Gone", "127.0.0.1:" + nobody, 4), past);
		fails(1, R.string.usererro);
		fails(2, R.string.connectserverfail);
		fails(3, R.string.Maxchannel);
		app.step("imageview", "btnplay");
		shows(0, 0);
		// With Home now playing on this DVR, view 1's second try is refused with SystemBusy.
		fails(1, R.string.SystemBusy);
	}

	@Test
	public void aSilentDvrIsNoticedAndTheAppReconnects() throws Exception {
		playHome();
		// Watching starts after playback, so only later status changes are recorded.
		List<String> seen = statuses();
		dvr.silent = true;
		waitUntil("no response", () -> seen.contains(text(R.string.noresponse)), 15000);
		dvr.silent = false;
		waitUntil("playing again", () -> seen.lastIndexOf(text(R.string.play)) > seen.indexOf(text(R.string.noresponse)), 10000);
		// Two logins are expected: the first connection and one reconnect.
		assertEquals(2, dvr.received.stream().filter(l -> l.startsWith("login")).count());
	}

	List<String> ptz() {
		return dvr.received.stream().filter(l -> l.startsWith("ptz")).collect(Collectors.toList());
	}

	@Test
	public void ptzSendsEachKeyFromItsPanel() throws Exception {
		dvr = new DvrServer(0, "admin", "1234", 4, 4, null);
		open(device("Home", "127.0.0.1:" + dvr.port(), 4));
		app.step("btnptz");
		// Before playback the panel does not open and the nopictips toast shows instead.
		assertEquals(text(R.string.nopictips), ShadowToast.getTextOfLatestToast());
		app.step("btnplay");
		shows(0, 0);
		app.step("btnptz");
		assertEquals(View.VISIBLE, app.view("controllinear_2").getVisibility());
		assertEquals(View.VISIBLE, main.mImageView[0].getVisibility());
		assertEquals(View.GONE, main.mImageView[1].getVisibility());

		// Speed 16 and data 3 are typed first. Each of the first ten keys sends a press and a
		// release, and each of the last four sends one message, 24 lines in all.
		app.step("m_speed=16", "m_data=3", "btnptzup", "btnptzdown", "btnptzleft", "btnptzright", "btnptzzoomin",
				"btnptzzoomout", "btnptzfocusin", "btnptzfocusout", "btnptzciclein", "btnptzcicleout", "btnptzok",
				"btnptzpreset", "btnptzpreview", "btnptzstop");
		waitUntil("every key", () -> ptz().size() == 24, 3000);
		String[] keys = { "9", "13", "15", "11", "21", "22", "19", "20", "17", "18" };
		for (int k = 0; k < keys.length; k++) {
			assertEquals("ptz key " + keys[k] + " channel 0 press data 0 speed 16", ptz().get(2 * k));
			assertEquals("ptz key " + keys[k] + " channel 0 release data 0 speed 16", ptz().get(2 * k + 1));
		}
		// Only preset and preview carry the data value; the other keys send data 0.
		assertEquals(List.of("ptz key 23 channel 0 once data 0 speed 16", "ptz key 48 channel 0 once data 3 speed 16",
				"ptz key 49 channel 0 once data 3 speed 16", "ptz key 36 channel 0 once data 0 speed 16"),
				ptz().subList(20, 24));

		// Leaving the panel by btnBack or by back shows all four views again.
		app.step("btnBack");
		assertEquals(View.VISIBLE, main.mImageView[1].getVisibility());
		assertEquals(View.GONE, app.view("controllinear_2").getVisibility());
		app.step("btnptz", "back");
		assertEquals(View.VISIBLE, main.mImageView[3].getVisibility());
	}

	@Test
	public void ptzRefusesSpeedAndDataOutOfRange() throws Exception {
		playHome();
		// Speed 64 is above 1 to 63 and data 256 is above 1 to 255, as the dialog texts state; a
		// key pressed while a value is out of range shows that text instead of sending.
		app.step("btnptz", "m_speed=64");
		assertEquals(text(R.string.PtzSpeedErro), dialog());
		app.step("btnptzup");
		assertEquals("The speed need between the 1 and 63", dialog());
		app.step("m_speed=16", "m_data=256");
		assertEquals(text(R.string.PtzDataErro), dialog());
		app.step("btnptzpreset", "m_data=0", "btnptzpreview");
		assertEquals("The data need between the 1 and 255", dialog());
		app.step("1");
		// no press and no one-shot went out; lifting the finger still releases the key, as the app always has
		assertEquals(List.of("ptz key 9 channel 0 release data 0 speed 16"), ptz());
	}
}
