/*
 * Integration tests against the live service. One checks that login yields a user, and the other
 * that connecting with a login's token yields the same user id.
 */
package com.fenvilix.torvoza.api;

import junit.framework.TestCase;

public class TorvozaAPITest extends TestCase {
	public void testLogin() throws Exception {
		
		String username = "aaa";
		String password = "aaa";
		
    	TorvozaAPI session = TorvozaAPI.login(username,password);
    	
    	assertNotNull(session.getUser());
	}
	public void testConnect() throws Exception {
		
		String username = "aaa";
		String password = "aaa";
		
    	TorvozaAPI session1 = TorvozaAPI.login(username,password);
    	TorvozaAPI session2 = TorvozaAPI.connect(session1.getValtoken());
    	
    	assertTrue(session1.getUser().getUserid().equals(session2.getUser().getUserid()));
	}
}
