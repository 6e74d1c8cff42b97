package com.renlaren.intellix.wifilocating;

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
	protected HashMap<String, List<LocationItem>> m_hash;
	
	public static Locator getInstance() throws Exception {
		if (s_instance == null) {
			s_instance = new Locator();
		}
		return s_instance;
	}
	
	private final double NOVALUE = Math.pow(2, 5);
	private Locator() throws Exception {
		// load data from the file
		ObjectInputStream is = new ObjectInputStream(
				new FileInputStream("location_data.hash"));
		m_hash = (HashMap<String, List<LocationItem>>) is.readObject();
		is.close();
	}
	
	public void addData(LocationItem item) {
		for (String bssid : item.wifis.keySet()) {
			AppendData.addItemIntoHash(m_hash, item, bssid);
		}
		
		// try to write to file
		ObjectOutputStream os = null;
		try {
			// write to the file
			os = new ObjectOutputStream(new FileOutputStream("location_data.hash", false));
			os.writeObject(m_hash);
			os.close();
		} catch (Exception exc) {
			try {
				os.close();
			} catch (Exception exc2) {}
		}
		
	}
	
	public double test() {
		int count = 0;
		double err = 0;
		
		String pname;
		for (List<LocationItem> items : m_hash.values()) {
			for (LocationItem item : items) {
				pname = locateLOO(item.wifis);
				if (pname == null) {
					continue;
				}
				if (!pname.equalsIgnoreCase(item.name)) {
					err++;
					System.out.println(item.name + " " + pname);
				}
				count++;
			}
		}
		return err / count;
	}
	
	public String locate(HashMap<String, Integer> wifis) {
		List<LocationItem> items, allitems = new LinkedList<LocationItem>();
		for (String bssid : wifis.keySet()) {
			items = m_hash.get(bssid);
			if (items != null) {
				allitems.addAll(items);
			}
		}
		String ret = classify1NN(wifis, allitems);
		return ret;
	}
	
	public String locateLOO(HashMap<String, Integer> wifis) {
		List<LocationItem> items, allitems = new LinkedList<LocationItem>();
		for (String bssid : wifis.keySet()) {
			items = m_hash.get(bssid);
			if (items != null) {
				allitems.addAll(items);
			}
		}
		return classify1NNLOO(wifis, allitems);
	}
	
	protected String classify1NN(HashMap<String, Integer> wifis,
									List<LocationItem> allitems) {
		double minDist = Double.POSITIVE_INFINITY;
		double dist;
		String name = null;
		for (LocationItem item : allitems) {
			dist = dist(wifis, item.wifis);
			if (minDist > dist) {
				name = item.name;
				minDist = dist;
			}
		}
		return name;
	}
	
	protected String classify1NNLOO(HashMap<String, Integer> wifis,
									List<LocationItem> allitems) {
		double minDist = Double.POSITIVE_INFINITY;
		double dist;
		String name = null;
		for (LocationItem item : allitems) {
			dist = dist(wifis, item.wifis);
			if (dist > 1e-10 && minDist > dist) {
				name = item.name;
				minDist = dist;
			}
		}
		return name;
	}
	
	protected double dist(HashMap<String, Integer> wifis1,
							HashMap<String, Integer> wifis2) {
		HashSet<String> features = new HashSet<String>();
		features.addAll(wifis1.keySet());
		features.addAll(wifis2.keySet());
		double sum = 0;
		double d;
		Integer i1, i2;
		
		double v1, v2; 
		for (String feature : features) {
			i1 = wifis1.get(feature);
			i2 = wifis2.get(feature);
			
			// convert
			v1 = i1 == null ? NOVALUE : Math.pow(2, (double) i1 / 20);
			v2 = i2 == null ? NOVALUE : Math.pow(2, (double) i2 / 20);
			d = (v1 - v2) * (v1 - v2);
			sum += d;
		}
		sum = Math.sqrt(sum);
		return sum;
	}

	class LocationProb implements Comparable<LocationProb> {
		public double p;
		public String name;

		public int compareTo(LocationProb o) {
			return p < o.p ? 1 : p > o.p ? -1 : 0;
		}
	}
	
}
