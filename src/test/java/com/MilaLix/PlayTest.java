package com.MilaLix;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import dvr.DvrServer;

public class PlayTest extends AppCase {
	@Test
	public void play() throws Exception {
		DvrServer dvr = new DvrServer(0, "admin", "1234", 4, 4, null);
		AndroidV2 a = app.open();
		a.mPlayerCore[0].Init("127.0.0.1:" + dvr.port(), 0, "admin", "1234");
		app.step("btnplay", "4");
		System.out.println(app.describe());
		ImageView iv = (ImageView) a.findViewById(R.id.imageview);
		System.out.println(iv.getDrawable());
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		System.out.println(Integer.toHexString(b.getPixel(100, 100)) + " " + b.getWidth());
		dvr.close();
	}
}
