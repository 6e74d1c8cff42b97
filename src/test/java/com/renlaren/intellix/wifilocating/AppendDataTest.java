/*
 * Tests AppendData, which imports comma-separated scans into the serialized HashMap in
 * location_data.hash. The map is keyed by IP and by MAC strings, and each value is a list of
 * LocationItem. SCANS is also used by the Locator and MainWifi tests, and store reads the file
 * back as it stands on disk. The test shows three things: "replace" discards what was there
 * before, a scan with a single MAC/strength pair is not stored, and a run without "replace"
 * appends to the existing lists in order.
 */
package com.renlaren.intellix.wifilocating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class AppendDataTest {

	/**
	 * Each line holds the place, an IP, and three MAC/strength pairs; aa:03 occurs on all four
	 * lines, so its list holds 4 items.
	 */
	public static final String SCANS =
			"office,10.0.0.1,aa:01,-40,aa:02,-50,aa:03,-70\n"
			+ "office,10.0.0.2,aa:01,-45,aa:02,-55,aa:03,-65\n"
			+ "lab,10.0.0.3,bb:01,-40,bb:02,-50,aa:03,-80\n"
			+ "lab,10.0.0.4,bb:01,-42,bb:02,-52,aa:03,-85\n";

	public static String write(String name, String scans) throws Exception {
		FileWriter w = new FileWriter(name);
		w.write(scans);
		w.close();
		return name;
	}

	static HashMap<String, List<LocationItem>> store() throws Exception {
		ObjectInputStream is = new ObjectInputStream(new FileInputStream("location_data.hash"));
		HashMap<String, List<LocationItem>> hash = (HashMap<String, List<LocationItem>>) is.readObject();
		is.close();
		return hash;
	}

	@Test
	public void replaceStartsANewStoreAndAppendKeepsTheOld() throws Exception {
		String first = write("scans1.txt", SCANS + "hall,10.0.0.9,cc:01,-40\n");
		AppendData.main(new String[] {first, "replace"});
		AppendData.main(new String[] {first, "replace"});
		HashMap<String, List<LocationItem>> hash = store();
		assertEquals(1, hash.get("10.0.0.1").size());
		assertEquals("office", hash.get("10.0.0.1").get(0).name);
		assertEquals(2, hash.get("aa:01").size());
		assertEquals(4, hash.get("aa:03").size());
		assertEquals(2, hash.get("bb:02").size());
		// The hall line has only one pair, and neither its IP nor its MAC becomes a key.
		assertNull(hash.get("10.0.0.9"));
		assertNull(hash.get("cc:01"));

		// Without "replace" the hall item goes to the end of aa:01's list, making it 3 long, while
		// aa:03 stays at 4.
		AppendData.main(new String[] {write("scans2.txt", "hall,10.0.0.5,aa:01,-60,cc:02,-40,cc:03,-50\n")});
		hash = store();
		assertEquals(3, hash.get("aa:01").size());
		assertEquals("office", hash.get("aa:01").get(0).name);
		assertEquals("hall", hash.get("aa:01").get(2).name);
		assertEquals(1, hash.get("cc:02").size());
		assertEquals(4, hash.get("aa:03").size());
	}
}
