/*
 * Tests live view against a local DvrServer: play and pause, the channel and group buttons, the
 * four views, snapshot and recording files, hold, landscape, and picking a channel from the device
 * list. Before each test the favourites fill the four views with Home at frame rate 8, then Yard
 * and two more Home records. The history holds Other and Shop, and the photo and video folders are
 * emptied. Most checks wait for a view's picture to show the colour DvrServer gives a channel.
 */
package com.MilaLix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.MilaLix.History.Record;
import com.MilaLix.MESourceLayer.StreamData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dvr.DvrServer;

public class LiveViewTest extends AppCase {
	DvrServer dvr;

	@Before
	public void dvr() throws Exception {
		dvr = new DvrServer(0, "admin", "1234", 8, 4, null);
		String address = "127.0.0.1:" + dvr.port();
		Record home = device("Home", address, 8), other = device("Other", address, 8), shop = device("Shop", address, 8);
		home.FrameRate = "8";
		other.FrameRate = "3";
		shop.FrameRate = "7";
		save(StreamData.FavoriteXmlname, home, device("Yard", address, 8), device("Home", address, 8), device("Home", address, 8));
		save(StreamData.RecordXmlname, other, shop);
		FilesTest.empty(FilesTest.PHOTOS);
		FilesTest.empty(FilesTest.VIDEOS);
		main = app.open();
	}

	@After
	public void closeDvr() throws Exception {
		dvr.close();
	}

	int[] bar(int i) {
		Bitmap b = ((BitmapDrawable) main.mImageView[i].getDrawable()).getBitmap();
		int[] row = new int[b.getWidth()];
		// Row 8 of the picture is compared whole to tell a frozen picture from a changing one.
		b.getPixels(row, 0, b.getWidth(), 0, 8, b.getWidth(), 1);
		return row;
	}

	int background(int id) {
		// The resource the background was created from shows which state a button or frame is
		// drawn in.
		return shadowOf(app.top().findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playConnectsAndShowsTheChannel() throws Exception {
		List<String> seen = statuses();
		// A silent DVR holds the session after connecting, so the connected status stays up long
		// enough to be seen before frames arrive.
		dvr.silent = true;
		app.step("btnplay");
		waitUntil("connected", () -> status().equals(text(R.string.connectserversucess)), 5000);
		dvr.silent = false;
		shows(0, 0);
		waitUntil("playing", () -> status().equals(text(R.string.play)), 2000);
		// From connecting on, the statuses must be exactly connecting, connected and playing.
		assertEquals(List.of(text(R.string.connectserver), text(R.string.connectserversucess), text(R.string.play)),
				seen.subList(seen.indexOf(text(R.string.connectserver)), seen.size()));
		assertEquals(View.GONE, app.view("btnplay").getVisibility());
		assertEquals(View.VISIBLE, app.view("btnpause").getVisibility());
		assertTrue(dvr.received.contains("parameter frame rate 8"));
	}

	@Test
	public void pauseStops() throws Exception {
		app.step("btnplay");
		shows(0, 0);
		app.step("btnpause", "1");
		assertEquals(text(R.string.stop), status());
		assertEquals(View.VISIBLE, app.view("btnplay").getVisibility());
		waitUntil("the DVR sees the close", () -> dvr.received.contains("closed"), 3000);
	}

	@Test
	public void channelAndGroupButtons() throws Exception {
		app.step("ch12");
		// ch12 is the second button, so view 0 plays channel index 1 and that button takes the
		// selected drawing.
		shows(0, 1);
		assertEquals(R.drawable.channel_2_1, background(R.id.ch12));
		assertEquals(R.drawable.channel_1, background(R.id.ch11));
		app.step("group_right");
		// Each group step moves the four channel buttons by four; with 8 channels, stepping right
		// from 5 to 8 wraps back to 1.
		assertEquals("5", ((Button) app.view("ch11")).getText().toString());
		assertEquals("8", ((Button) app.view("ch14")).getText().toString());
		app.step("group_right");
		assertEquals("1", ((Button) app.view("ch11")).getText().toString());
		app.step("group_left");
		assertEquals("5", ((Button) app.view("ch11")).getText().toString());
	}

	@Test
	public void fourViewsSelectPlayTogetherAndFillTheScreen() throws Exception {
		app.step("btnplay", "imageview1");
		assertEquals(R.drawable.fourview_1, background(R.id.LinearLayout_Image1));
		assertEquals(R.drawable.fourview_0, background(R.id.LinearLayout_Image0));
		assertEquals("Yard", ((TextView) app.view("maintitlebar")).getText().toString());
		app.step("ch13");
		shows(0, 0);
		// A channel button plays in the selected view, while view 0 keeps channel 0.
		shows(1, 2);
		app.step("imageview");
		assertEquals("Home", ((TextView) app.view("maintitlebar")).getText().toString());
		assertEquals(R.drawable.channel_1_1, background(R.id.ch11));
		app.step("imageview1");
		assertEquals(R.drawable.channel_3_1, background(R.id.ch13));
		app.step("imageview1");
		// Tapping the view that is already selected shows it alone; two more taps bring back all
		// four views.
		assertEquals(View.GONE, main.mImageView[0].getVisibility());
		assertEquals(View.VISIBLE, main.mImageView[1].getVisibility());
		app.step("imageview1", "imageview1");
		assertEquals(View.VISIBLE, main.mImageView[0].getVisibility());
		assertEquals(View.VISIBLE, main.mImageView[3].getVisibility());
	}

	@Test
	public void snapshotWritesAJpegOfThePicture() throws Exception {
		app.step("btnsnap");
		assertEquals(text(R.string.nopictips), ShadowToast.getTextOfLatestToast());
		app.step("btnplay");
		shows(0, 0);
		app.step("btnsnap");
		waitUntil("a snapshot", () -> FilesTest.PHOTOS.list().length == 1, 5000);
		File jpeg = FilesTest.PHOTOS.listFiles()[0];
		// The file keeps the full 352-pixel width and shows channel 0's colour at the centre
		// sample.
		assertTrue(jpeg.getName().matches("Picture_\\d{14}\\.jpeg"));
		Bitmap picture = BitmapFactory.decodeFile(jpeg.getPath());
		assertEquals(352, picture.getWidth());
		assertTrue(near(picture.getPixel(176, 200), DvrServer.colour(0)));
	}

	static int box(byte[] mp4, String type) {
		// Reads each box's 4-byte big-endian size with its type right after it. Container types in
		// the list are entered by skipping only their 8-byte header, so nested boxes such as stsz
		// are found. Sizes of 8 or less also step 8. Returns the first offset whose type matches,
		// or -1.
		for (int at = 0; at + 8 <= mp4.length; ) {
			if (new String(mp4, at + 4, 4).equals(type)) {
				return at;
			}
			int size = java.nio.ByteBuffer.wrap(mp4, at, 4).getInt();
			at += size > 8 && !"moov trak mdia minf stbl".contains(new String(mp4, at + 4, 4)) ? size : 8;
		}
		return -1;
	}

	@Test
	public void recordWritesAnMp4OfTheFrames() throws Exception {
		app.step("btnvideosnap");
		assertEquals(text(R.string.nopictips), ShadowToast.getTextOfLatestToast());
		app.step("btnplay");
		shows(0, 0);
		app.step("btnvideosnap", "3", "btnvideosnap");
		waitUntil("a recording", () -> FilesTest.VIDEOS.list().length == 1, 5000);
		File video = FilesTest.VIDEOS.listFiles()[0];
		assertTrue(video.getName().matches("CH1-[-\\d]+\\.mp4"));
		byte[] mp4 = Files.readAllBytes(video.toPath());
		assertEquals(0, box(mp4, "ftyp"));
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(mp4);
		// The stsz entry count sits 16 bytes in, after size, type, version-flags and the fixed
		// sample size; the 4-byte sizes follow from byte 20.
		int mdat = box(mp4, "mdat"), stsz = box(mp4, "stsz"), samples = b.getInt(stsz + 16), sum = 0;
		assertTrue(box(mp4, "moov") > mdat);
		assertTrue("frames recorded: " + samples, samples >= 8);
		for (int i = 0; i < samples; i++) {
			sum += b.getInt(stsz + 20 + 4 * i);
		}
		// The mdat payload, its size less the 8-byte header, must equal the summed sample sizes,
		// so every frame byte is accounted for.
		assertEquals(b.getInt(mdat) - 8, sum);
	}

	@Test
	public void holdFreezesThePictureAndBlocksChannelsAndSettings() throws Exception {
		app.step("btnplay");
		shows(0, 0);
		app.step("btnHold");
		int[] held = bar(0);
		app.step("1", "ch12", "settings", "1");
		// While held, the picture stays the same, the channel button leaves view 0 on channel 0,
		// and settings does not open.
		assertArrayEquals(held, bar(0));
		assertEquals(0, main.Player_Chanel[0]);
		assertTrue(app.top() instanceof AndroidV2);
		app.step("btnHold", "1");
		assertFalse(java.util.Arrays.equals(held, bar(0)));

		app.step("btnvideosnap", "btnHold");
		// Hold cannot start while recording and shows HoldErro instead.
		assertEquals(text(R.string.HoldErro), dialog());
	}

	@Test
	public void landscapeHidesTheBars() throws Exception {
		app.step("btnplay");
		shows(0, 0);
		Configuration land = new Configuration(main.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The change goes to the activity's controller, and the same instance stays on top rather
		// than being recreated.
		app.stack.peek().controller.configurationChange(land);
		assertSame(main, app.top());
		for (String bar : new String[] { "Statulinear", "Titilelinear", "controllinear", "playerlinear" }) {
			assertEquals(bar, View.GONE, app.view(bar).getVisibility());
		}
		assertEquals(View.VISIBLE, app.view("Linear_Fourview").getVisibility());
		// Playback goes on: state 1, not the stopped state 2.
		assertEquals(1, main.GetPlayerState(0));
		Configuration portrait = new Configuration(land);
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		app.stack.peek().controller.configurationChange(portrait);
		assertEquals(View.VISIBLE, app.view("Statulinear").getVisibility());
		assertEquals(View.VISIBLE, app.view("controllinear").getVisibility());
	}

	@Test
	public void pickingAChannelInTheDeviceListPlaysItInTheSelectedView() throws Exception {
		app.step("imageview1", "settings");
		ExpandableListView list = (ExpandableListView) app.view("historylist");
		// Row 1 is the Shop group; once it expands, row 3 is its second channel.
		app.tap(list.getChildAt(1));
		app.settle();
		app.tap(list.getChildAt(3));
		app.settle();
		assertSame(main, app.top());
		assertEquals("Shop", ((TextView) app.view("maintitlebar")).getText().toString());
		assertEquals("Shop", main.Player_Title[1]);
		shows(1, 1);
		// The latest frame-rate message carries Shop's rate of 7.
		assertEquals("parameter frame rate 7", dvr.received.stream().filter(l -> l.startsWith("parameter")).reduce((a, b) -> b).get());
	}
}
