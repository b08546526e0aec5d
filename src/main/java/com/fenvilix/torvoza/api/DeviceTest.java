/*
 * Checks that the first device of the test user reports five services, both when listServicesRpc
 * is called with false and when it is called with true.
 */
package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.service.Service;

import java.util.List;

public class DeviceTest extends TorvozaTestCase
{

    public void testListServices() throws Exception
    {
        Device d = user.listDevices().get(0);
        
        List<Service> services;
        
        services = d.listServicesRpc(false);
        
        assertEquals(5,services.size());
        
        services = d.listServicesRpc(true);
        
        assertEquals(5,services.size());
        
        
    }

}
