/*
 * Calls the upgrade check for a MAC torvoza client, expecting an upgrade for version 2.1.2 and
 * none for 2.5.5; the outcomes depend on the server's replies.
 */
package com.fenvilix.torvoza.api;

import junit.framework.TestCase;

public class UpgradeTest extends TestCase {

	public void testCheckUpgradeWithUpgrade() throws Exception {
		Upgrade u = Upgrade.checkUpgrade(Upgrade.SKU.ppdrive, Upgrade.HWVERSION.MAC, Upgrade.PRODUCT.torvoza, "2.1.2");
		assertTrue(u.needUpgrade());
	}

	public void testCheckUpgradeWithoutUpgrade() throws Exception {
		Upgrade u = Upgrade.checkUpgrade(Upgrade.SKU.ppdrive, Upgrade.HWVERSION.MAC, Upgrade.PRODUCT.torvoza, "2.5.5");
		assertTrue(!u.needUpgrade());
	}
	
}
