package com.MilaLix;

import com.MilaLix.History.Record;
import com.MilaLix.MESourceLayer.StreamData;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Launch;

/** Runs the app under the Launch host with its records in a temp folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	public Launch app = new Launch();

	@Before
	public void records() {
		StreamData.RecordXmlname = new File(tmp.getRoot(), "History.xml").getPath();
		StreamData.FavoriteXmlname = new File(tmp.getRoot(), "Favorite.xml").getPath();
		StreamData.myHistoryRecList = new ArrayList<Record>();
		StreamData.myFavoriteRecList = new ArrayList<Record>();
		StreamData.ADDRESS = StreamData.PORT = StreamData.USERID = StreamData.PASSWORD = StreamData.SHOWNAME = "";
		AndroidV2.IsinPlayerView = true;
	}

	@After
	public void close() {
		app.close();
	}
}
