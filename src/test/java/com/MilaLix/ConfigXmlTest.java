/*
 * Checks that ConfigXml takes server, port, user, password and information from the Item element's
 * attributes. It also checks that every resource ID in the R.java generated at build time has the
 * same hex value in the checked-in R.java.
 */
package com.MilaLix;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigXmlTest {

	@Test
	public void parseXmlReadsTheItemsAttributes() {
		ConfigXml config = new ConfigXml();
		config.parseXml("<Config><Item server=\"dvr.local\" port=\"9000\" username=\"admin\" password=\"1234\""
				+ " information=\"Shop\"/></Config>");
		assertEquals("dvr.local", config.server);
		assertEquals("9000", config.port);
		assertEquals("admin", config.username);
		assertEquals("1234", config.password);
		assertEquals("Shop", config.information);
	}

	static Map<String, String> ids(String file) throws Exception {
		Map<String, String> ids = new HashMap<>();
		String type = null;
		for (String line : Files.readAllLines(Paths.get(file))) {
			// A class line sets the current type, and each int field after it is stored as
			// Type.name mapped to its hex literal.
			Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line), v = Pattern.compile("int (\\w+)=(0x\\w+);").matcher(line);
			if (c.find()) {
				type = c.group(1);
			} else if (v.find()) {
				ids.put(type + "." + v.group(1), v.group(2));
			}
		}
		return ids;
	}

	@Test
	public void resourcesKeepTheIdsOfTheCheckedInR() throws Exception {
		Map<String, String> built = ids("target/aapt-r/R.java"), checkedIn = ids("src/main/java/com/MilaLix/R.java");
		// Without this, an empty or unparsed generated file would let the loop pass with nothing
		// checked.
		assertFalse(built.isEmpty());
		for (Map.Entry<String, String> e : built.entrySet()) {
			assertEquals(e.getKey(), checkedIn.get(e.getKey()), e.getValue());
		}
	}
}
