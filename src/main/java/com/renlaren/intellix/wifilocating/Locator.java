/*
 * Nearest-neighbour place lookup over the serialized map of samples keyed by reading key. The
 * single instance loads the map once, and addData extends it and rewrites the file. locate gathers
 * every sample sharing at least one key with the query and returns the name of the closest one by
 * dist. test repeats this leave-one-out over all stored samples to report an error rate.
 */
package com.renlaren.intellix.wifilocating;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class Locator {
	private static Locator s_instance = null;
	
	public static Locator getInstance() throws Exception {
		if (s_instance == null) {
			s_instance = new Locator();
		}
		return s_instance;
	}
	
	protected HashMap<String, List<LocationItem>> m_hash;
	/**
	 * Value used in dist for a key missing from one sample: 2^5 = 32, far above any converted
	 * negative reading.
	 */
	private final double NOVALUE = Math.pow(2, 5);
	
	/**
	 * A missing file or a failed read both leave an empty map, so lookups return null instead of
	 * failing.
	 */
	private Locator() throws Exception {
		if (!new File("location_data.hash").exists()) {
			// first run: no data file yet, addData creates it
			m_hash = new HashMap<String, List<LocationItem>>();
			return;
		}
		ObjectInputStream is = new ObjectInputStream(
				new FileInputStream("location_data.hash"));
		try {
			m_hash = (HashMap<String, List<LocationItem>>)is.readObject();
		}
		catch (Exception exc) {
			m_hash = null;
		}
		if (m_hash == null) {
			m_hash = new HashMap<String, List<LocationItem>>();
		}
		is.close();
	}
	
	public void addData(LocationItem item) throws Exception {
		for (String bssid : item.wifis.keySet()) {
			AppendData.addItemIntoHash(m_hash, item, bssid);
		}
		
		// update
		ObjectOutputStream os = null;
		try {
			os = new ObjectOutputStream(
					new FileOutputStream("location_data.hash", false));
			os.writeObject(m_hash);
			os.close();
		} catch (Exception exc) {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception exc1) {	}
			throw exc;
		}
	}
	
	public double test() {
		double err = 0;
		int count = 0;
		// Each sample is stored under several keys, so it is scored once per list it sits in;
		// samples with no usable neighbour are left out of count.
		for (List<LocationItem> items : m_hash.values()) {
			LOOITEM:
			for (LocationItem item : items) {
				String pname = locateLOO(item.wifis);
				if (pname == null) {
					continue LOOITEM;
				}
				if (!pname.equalsIgnoreCase(item.name)) {
					++err;
					System.out.println(item.name + " " + pname);
				}
				++count;
			}
		}
		return err / count;
	}
	
	public String locate(HashMap<String, Integer> wifis) {
		List<LocationItem> allitems = new LinkedList<LocationItem>();
		List<LocationItem> items;
		for (String bssid : wifis.keySet()) {
			items = m_hash.get(bssid);
			if (items == null) {
				continue;
			}
			allitems.addAll(items);
		}
		// A sample matching several keys appears several times in allitems, which only repeats
		// work; with no shared key the list is empty and null is returned.
		return classify1NN(wifis, allitems);
	}

	public String locateLOO(HashMap<String, Integer> wifis) {
		List<LocationItem> allitems = new LinkedList<LocationItem>();
		List<LocationItem> items;
		for (String bssid : wifis.keySet()) {
			items = m_hash.get(bssid);
			if (items == null) {
				continue;
			}
			allitems.addAll(items);
		}
		return classify1NNLOO(wifis, allitems);
	}

	protected String classify1NN(HashMap<String, Integer> wifis, List<LocationItem> allitems) {
		double minDist = Double.POSITIVE_INFINITY;
		String name = null;
		double dist;
		for (LocationItem item : allitems) {
			dist = dist(wifis, item.wifis);
			if (minDist > dist) {
				name = item.name;
				minDist = dist;
			}
		}
		return name;
	}

	protected String classify1NNLOO(HashMap<String, Integer> wifis, List<LocationItem> allitems) {
		double minDist = Double.POSITIVE_INFINITY;
		String name = null;
		double dist;
		for (LocationItem item : allitems) {
			dist = dist(wifis, item.wifis);
			// A distance of about zero is taken as the query itself, so exact duplicates of the
			// query are skipped too.
			if (dist <= 1e-10) {
				// other is the same as this one
				continue;
			}
			if (minDist > dist) {
				name = item.name;
				minDist = dist;
			}
		}
		return name;
	}

	protected double dist(HashMap<String, Integer> wifis1, HashMap<String, Integer> wifis2) {
		HashSet<String> features = new HashSet<String>();
		features.addAll(wifis1.keySet());
		features.addAll(wifis2.keySet());
		double sum = 0;
		double v1, v2;
		for (String feature : features) {
			Integer i1 = wifis1.get(feature), i2 = wifis2.get(feature);
			// Example: a reading of -40 maps to 2^-2 = 0.25, and against an absent key (32) it
			// adds (32 - 0.25)^2 ≈ 1008 to the sum.
			v1 = i1 == null ? NOVALUE : (Math.pow(2, i1 / 20.0));
			v2 = i2 == null ? NOVALUE : (Math.pow(2, i2 / 20.0));
			double d = (v1-v2) * (v1-v2);
			sum += d;
		}
		sum = Math.sqrt(sum);
		return sum;
	}

	class LocationProb implements Comparable {
		public double p;
		public String name;
		public int compareTo(Object o) {
			LocationProb obj = (LocationProb)o;
			// Larger p sorts first.
			return p < obj.p ? 1 : p > obj.p ? -1 : 0;
		}
	}
}
