/*
 * Calls verifyAuthCode against the service with three codes and checks that the valid and inUse
 * flags match each expected case.
 */
package com.fenvilix.torvoza.api;

import junit.framework.TestCase;

public class LicenseTest extends TestCase {
	
	public void testVerifyAuthCodeInUse() throws Exception {
		License l = License.verifyAuthCode("YOUR_IN_USE_AUTH_CODE");
		assertTrue(l.valid());
		assertTrue(l.inUse());
	}

	public void testVerifyAuthCodeNotInUse() throws Exception {
		License l = License.verifyAuthCode("YOUR_UNUSED_AUTH_CODE");
		assertTrue(l.valid());
		assertTrue(!l.inUse());
	}

	public void testVerifyAuthCodeNotValid() throws Exception {
		License l = License.verifyAuthCode("AAAAABBBBB");
		assertTrue(!l.valid());
		assertTrue(!l.inUse());
	}
}
