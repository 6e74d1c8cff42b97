/*
 * Serializable survey sample holding a place name, an ip, an optional connected key and an integer
 * reading per key; toString prints the name, ip and keys.
 */
package com.renlaren.intellix.wifilocating;

import java.io.Serializable;
import java.util.HashMap;

public class LocationItem implements Serializable {
	public String name;
	public String ip;
	public String connectedWifi;
	public HashMap<String, Integer> wifis = 
			new HashMap<String, Integer>();
	
	public String toString() {
		String ret = "Name=" + name + "; ip=" + ip + ";" +
				"bssids:\n";
		for (String bssid : wifis.keySet()) {
			ret += bssid + ", ";
		}
		return ret;
	}
}
