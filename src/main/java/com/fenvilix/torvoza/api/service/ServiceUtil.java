package com.fenvilix.torvoza.api.service;

import com.fenvilix.torvoza.api.FileService;
import com.fenvilix.torvoza.api.TorvozaAPI;
import com.fenvilix.torvoza.api.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * helper class for torvoza services
 */
public class ServiceUtil {

    /**
     * @param user owner of torvoza file services
     * @return list of accessible file services
     */
    public static List<FileService> getOnlineFileServices(User user) {
        // Any failure while listing is logged and turned into an empty list, so callers never see
        // an exception from here.
        List<FileService> rv;
        try {
            // A copy: a cached user hands out its own list, which must keep its offline services.
            rv = new LinkedList<>(user.listServices());
        } catch (Exception e) {
            TorvozaAPI.getLogger().log(Level.SEVERE, "", e);
            return new LinkedList<>();
        }

        // Offline services are removed in place through the iterator, which avoids a
        // ConcurrentModificationException; this needs the returned list to support remove.
        Iterator<FileService> iterator = rv.iterator();
        while (iterator.hasNext()) {
            FileService fileService = iterator.next();
            if (!fileService.isOnline()) {
                iterator.remove();
            }
        }
        return rv;
    }

}
