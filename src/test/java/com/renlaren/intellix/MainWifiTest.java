/*
 * Writes the scans to a file through AppendDataTest.write, runs MainWifi on it with "replace", and
 * returns the trimmed output; on the four clean scans that output must be exactly "0.0".
 */
package com.renlaren.intellix;

import static org.junit.Assert.assertEquals;

import com.renlaren.intellix.wifilocating.AppendDataTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MainWifiTest {

	static String run(String scans) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			MainWifi.main(new String[] {AppendDataTest.write("mainwifi.txt", scans), "replace"});
		} finally {
			System.setOut(old);
		}
		return out.toString().trim();
	}

	@Test
	public void printsARateOfZeroOnCleanData() throws Exception {
		assertEquals("0.0", run(AppendDataTest.SCANS));
	}
}
