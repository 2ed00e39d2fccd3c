/*
 * Drives the device settings screen. Adding checks each field in turn and refuses a name already
 * in History.xml, while edit and delete change both the device list and the file.
 */
package com.MilaLix;

import static org.junit.Assert.*;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.MilaLix.MESourceLayer.StreamData;

import org.junit.Test;

public class DevicesTest extends AppCase {

	ExpandableListAdapter list() {
		// The list lives in the inner activity shown by the host.
		return ((ExpandableListView) app.inner().findViewById(R.id.historylist)).getExpandableListAdapter();
	}

	@Test
	public void addChecksEachFieldThenSavesAndListsTheDevice() throws Exception {
		save(StreamData.RecordXmlname, device("Shop", "shop:9000", 8));
		app.open();
		// Fields are filled one at a time so each save hits the next check: name, address, frame
		// rate 26 and then 0, channel count 33 and then 0, and finally the duplicate name Shop.
		app.step("settings", "AddDevice", "@id/back");
		assertEquals(text(R.string.SettingTitleErro), dialog());
		app.step("descriptions=Home", "@id/back");
		assertEquals(text(R.string.SettingServerErro), dialog());
		app.step("address=127.0.0.1:9000", "maxchannel=4", "framerate=26", "@id/back");
		assertEquals(text(R.string.SettingFrameRateErro1), dialog());
		app.step("framerate=0", "@id/back");
		assertEquals(text(R.string.SettingFrameRateErro2), dialog());
		app.step("framerate=5", "maxchannel=33", "@id/back");
		assertEquals(text(R.string.SettingMaxChannelErro1), dialog());
		app.step("maxchannel=0", "@id/back");
		assertEquals(text(R.string.SettingMaxChannelErro2), dialog());
		app.step("maxchannel=4", "descriptions=Shop", "@id/back");
		assertEquals(text(R.string.SettingExistErro), dialog());
		// A refused save stays on the settings screen.
		assertTrue(app.top() instanceof AndroidV2Settings);

		app.step("descriptions=Home", "@id/back");
		assertTrue(app.inner() instanceof AndroidV2history);
		assertEquals("Home", list().getGroup(0));
		assertEquals(4, list().getChildrenCount(0));
		// A device gets one child per channel, named from Channel 1 up.
		assertEquals("Channel 4", list().getChild(0, 3));
		assertTrue(read(StreamData.RecordXmlname).contains("<ShowName>Home</ShowName>"));
	}

	@Test
	public void editAndDeleteChangeTheListAndTheFile() throws Exception {
		save(StreamData.RecordXmlname, device("Shop", "shop:9000", 8), device("Home", "home:9000", 4));
		app.open();
		// ButtonMore opens the first device's form filled with its values.
		app.step("settings", "ButtonMore");
		assertEquals("shop:9000", ((android.widget.EditText) app.view("address")).getText().toString());
		app.step("descriptions=Store", "maxchannel=16", "@id/back");
		assertEquals("Store", list().getGroup(0));
		assertEquals(16, list().getChildrenCount(0));
		assertTrue(read(StreamData.RecordXmlname).contains("<ShowName>Store</ShowName>"));

		// Deleting the first device leaves only Home, both in the list and in the file.
		app.step("ButtonMore", "delete");
		assertEquals(1, list().getGroupCount());
		assertEquals("Home", list().getGroup(0));
		assertFalse(read(StreamData.RecordXmlname).contains("Store"));
	}
}
