/*
 * Command-line loader that parses comma-separated survey lines into LocationItem records and
 * indexes them in a serialized map file. Unless the second argument is "replace", the existing map
 * is read first and extended. Every parsed item is then filed under its ip and under each key of
 * its readings, and the whole map is written back over the file.
 */
package com.renlaren.intellix.wifilocating;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AppendData {
	public static void main(String[] args) throws Exception {
		String filename = null;
		boolean replace = false;
		if (args != null && args.length != 0) {
			filename = args[0];
		}
		else {
			filename = "wifi.txt";
		}
		if (args.length >= 2 && args[1].equalsIgnoreCase("replace")) {
			replace = true;
		}
		
		// read existing data
		HashMap<String, List<LocationItem>> hash = null;
		if (replace) {
			hash = new HashMap<String, List<LocationItem>>();
		}
		else {
			ObjectInputStream is = new ObjectInputStream(
					new FileInputStream("location_data.hash"));
			hash = (HashMap<String, List<LocationItem>>)is.readObject();
			is.close();
		}
					
		BufferedReader reader = new BufferedReader(
		        new FileReader(filename));
		String line = null;
		while ((line = reader.readLine()) != null) {
			String[] segs = line.split(",");
			// Lines with fewer than six fields are skipped silently.
			if (segs.length < 6) {
				continue;
			}
			
			LocationItem item = new LocationItem();
			item.name = segs[0];
			item.ip = segs[1];
			// The third field becomes connectedWifi only when the fourth field, its reading, is
			// non-empty; that pair also goes into the readings map.
			item.connectedWifi = segs[3].length() == 0 ? null : segs[2];
			if (item.connectedWifi != null) {
				item.wifis.put(item.connectedWifi, Integer.parseInt(segs[3]));
			}
			// From the fifth field on, fields are taken as key/value pairs; an odd trailing field
			// is dropped, and a non-numeric value throws NumberFormatException.
			for (int i = 4; i + 1 < segs.length; i += 2) {
				item.wifis.put(segs[i], Integer.parseInt(segs[i+1]));
			}
			// hash the item
			addItemIntoHash(hash, item, item.ip);
			for (String bssid : item.wifis.keySet()) {
				addItemIntoHash(hash, item, bssid);
			}
		}
		reader.close();
		
		// write data
		ObjectOutputStream os = new ObjectOutputStream(
				new FileOutputStream("location_data.hash", false));
		os.writeObject(hash);
		os.close();
	}

	/**
	 * Appends the item to the list stored under the key, creating the list if needed.
	 */
	protected static void addItemIntoHash(HashMap<String, List<LocationItem>> hash, 
			LocationItem item, String key) {
		List<LocationItem> items = hash.get(key);
		if (items == null) {
			items = new LinkedList<LocationItem>();
			hash.put(key, items);
		}
		items.add(item);
	}
}
