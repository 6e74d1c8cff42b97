package com.renlaren.intellix.wifilocating;

import java.io.Serializable;
import java.util.HashMap;

public class LocationItem implements Serializable {
	
	public String name;
	public String ip;
	public String connectedWifi;
	public HashMap<String, Integer> wifis;
	
	public LocationItem() {
		wifis = new HashMap<String, Integer>();
	}
	
}
