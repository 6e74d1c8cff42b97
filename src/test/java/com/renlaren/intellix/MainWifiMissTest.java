package com.renlaren.intellix;

import static org.junit.Assert.assertTrue;

import com.renlaren.intellix.wifilocating.AppendDataTest;

import java.util.Arrays;

import org.junit.Test;

/** Its own class, so its own JVM: Locator reads the store once a JVM. */
public class MainWifiMissTest {

	@Test
	public void printsEachMissAndTheRate() throws Exception {
		// The extra lab scan reads like the office ones, so its nearest other scan is an office
		// one and the miss "lab office" is printed.
		String[] lines = MainWifiTest.run(AppendDataTest.SCANS + "lab,10.0.0.5,aa:01,-44,aa:02,-51,aa:03,-69\n").split("\n");
		assertTrue(Arrays.asList(lines).contains("lab office"));
		double rate = Double.parseDouble(lines[lines.length - 1]);
		assertTrue(rate > 0 && rate < 1);
	}
}
