/*
 * Tests the recordings list and the snapshot gallery, which read fixed folders under /sdcard. An
 * empty folder shows a message, and opening a file sends a view intent that the host keeps in
 * app.sent. Deleting through the context menu removes the file and its row.
 */
package com.MilaLix;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class FilesTest extends AppCase {
	static final File VIDEOS = new File("/sdcard/videorecord"), PHOTOS = new File("/sdcard/snapshot");

	static void empty(File dir) {
		// Creates the folder if needed and deletes the files in it, so each test starts with no
		// files.
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
	}

	/** The context menu's item as the list hands it over for the row at position. */
	static RoboMenuItem item(int id, int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The row's position is passed as both position and id, with no view, which is the
				// form the list hands over for a long-pressed row.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void videoListOpensAndDeletesRecordings() throws Exception {
		empty(VIDEOS);
		app.open();
		app.step("settings", "btnVod");
		assertEquals(text(R.string.Novideo), dialog());

		File video = new File(VIDEOS, "CH1-2026-12-10-10-00-00.mp4");
		video.createNewFile();
		app.step("btnVod", "filename");
		Intent view = app.sent.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertEquals("file://" + video.getPath(), view.getDataString());

		VideoActivity videos = (VideoActivity) app.inner();
		// Menu item 1 deletes the file at row 0, after which the list is empty.
		videos.onContextItemSelected(item(1, 0));
		assertFalse(video.exists());
		assertEquals(0, ((ListView) app.view("list")).getAdapter().getCount());
	}

	@Test
	public void photosShowOpenAndDeleteSnapshots() throws Exception {
		empty(PHOTOS);
		app.open();
		app.step("settings", "btnOption");
		assertEquals(text(R.string.Nopicture), dialog());
		app.step("ok", "long:ImageView01", "menu:Open", "long:ImageView01", "menu:Delete");
		// With no photos, a long press and both menu items send nothing.
		assertTrue(app.sent.isEmpty());

		File photo = new File(PHOTOS, "Picture_20261210100000.jpeg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 8 by 8 JPEG is written so the gallery can decode it into a bitmap.
			Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		app.step("btnOption");
		PhotoActivity photos = (PhotoActivity) app.inner();
		assertEquals(1, photos.imageList.size());
		assertTrue(((ImageView) app.view("ImageView01")).getDrawable() instanceof BitmapDrawable);

		photos.onContextItemSelected(item(0, 0));
		// settle lets pending work run before the sent intent is checked.
		app.settle();
		assertEquals("image/*", app.sent.get(0).getType());
		assertEquals("file://" + photo.getPath(), app.sent.get(0).getDataString());
		photos.onContextItemSelected(item(1, 0));
		assertFalse(photo.exists());
		assertEquals(0, photos.imageList.size());
	}
}
