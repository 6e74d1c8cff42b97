/*
 * Runs AppendData.main with the same arguments, then prints the result of test() on the shared
 * Locator instance.
 */
package com.renlaren.intellix;

import com.renlaren.intellix.wifilocating.AppendData;
import com.renlaren.intellix.wifilocating.Locator;

public class MainWifi {

	public static void main(String[] args) throws Exception {
		AppendData.main(args);
		Locator l = Locator.getInstance();
		System.out.println(l.test());
	}

}
