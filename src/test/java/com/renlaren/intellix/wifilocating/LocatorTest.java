/*
 * Imports SCANS with "replace" once, then queries the shared Locator instance. One test matches
 * near readings to the stored places; the other shows that unknown MACs yield null until addData
 * files the place and rewrites the store while keeping the earlier entries.
 */
package com.renlaren.intellix.wifilocating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocatorTest {

	@BeforeClass
	public static void importScans() throws Exception {
		// Runs before any test, so the store exists before Locator first reads it.
		AppendData.main(new String[] {AppendDataTest.write("locator.txt", AppendDataTest.SCANS), "replace"});
	}

	static HashMap<String, Integer> scan(String... pairs) {
		HashMap<String, Integer> wifis = new HashMap<String, Integer>();
		// Arguments alternate between MAC and strength; an odd count makes pairs[i + 1] throw.
		for (int i = 0; i < pairs.length; i += 2) {
			wifis.put(pairs[i], Integer.parseInt(pairs[i + 1]));
		}
		return wifis;
	}

	@Test
	public void locateNamesTheNearestPlace() throws Exception {
		// Each scan is within a few dBm of one place's stored rows and names that place.
		assertEquals("office", Locator.getInstance().locate(scan("aa:01", "-42", "aa:02", "-52", "aa:03", "-68")));
		assertEquals("lab", Locator.getInstance().locate(scan("bb:01", "-41", "bb:02", "-51", "aa:03", "-70")));
	}

	@Test
	public void addDataFilesANewPlaceAndRewritesTheStore() throws Exception {
		HashMap<String, Integer> hall = scan("cc:01", "-41", "cc:02", "-49");
		// No stored key starts with cc, so nothing is found.
		assertNull(Locator.getInstance().locate(hall));
		LocationItem item = new LocationItem();
		item.name = "hall";
		item.wifis = scan("cc:01", "-40", "cc:02", "-50");
		Locator.getInstance().addData(item);

		assertEquals("hall", Locator.getInstance().locate(hall));
		List<LocationItem> items = AppendDataTest.store().get("cc:02");
		assertEquals(1, items.size());
		assertEquals("hall", items.get(0).name);
		// aa:03 still holds its 4 items, so addData rewrote the store without dropping the
		// imported scans.
		assertEquals(4, AppendDataTest.store().get("aa:03").size());
	}
}
