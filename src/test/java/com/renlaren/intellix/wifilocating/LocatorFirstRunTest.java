/*
 * With the store file deleted before Locator first loads in this JVM, locate finds nothing. After
 * addData, the new place is located and is also written to the store file under its MAC keys.
 */
package com.renlaren.intellix.wifilocating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

/** Its own class, so its own JVM: Locator reads the store once a JVM. */
public class LocatorFirstRunTest {

	@Test
	public void withNoStoreYetAddDataWritesTheFirst() throws Exception {
		// The deletion must come before the first getInstance call, since the store is read only
		// once.
		new File("location_data.hash").delete();
		assertNull(Locator.getInstance().locate(LocatorTest.scan("cc:01", "-41")));
		LocationItem item = new LocationItem();
		item.name = "hall";
		item.wifis = LocatorTest.scan("cc:01", "-40", "cc:02", "-50");
		Locator.getInstance().addData(item);

		assertEquals("hall", Locator.getInstance().locate(LocatorTest.scan("cc:01", "-41")));
		assertEquals("hall", AppendDataTest.store().get("cc:02").get(0).name);
	}
}
