/*
 * Tests the listing iterators with providers and services built in memory. FileIterator pages
 * through a FileProvider and stops at the total count, at an empty page or on an error.
 * CombineIterator groups equal neighbours of a sorted input. CrossServiceIterator merges the
 * sorted listings of online services only and lists nothing before iteration starts.
 * LazyInitiatorIterator counts a null inner iterator as empty.
 */
package com.fenvilix.torvoza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvilix.torvoza.api.iterator.CombineIterator;
import com.fenvilix.torvoza.api.iterator.CrossServiceIterator;
import com.fenvilix.torvoza.api.iterator.FileIterator;
import com.fenvilix.torvoza.api.iterator.LazyInitiatorIterator;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class IteratorsTest {

    /**
     * Builds an OwnerFile with no session and the given name; these tests read only its name.
     */
    static OwnerFile file(String name) {
        return new OwnerFile(null, name, name, null, null, null, "image/jpeg", 0, 0, 1, null, null,
                AbstractFile.TYPE.REGULAR, name, null, 0, 0, 0, 0, null, null, null, null);
    }

    /**
     * Drains the iterator and keeps each file's name in order.
     */
    private static List<String> names(Iterator<? extends AbstractFile> it) {
        List<String> names = new ArrayList<String>();
        while (it.hasNext()) {
            names.add(it.next().getName());
        }
        return names;
    }

    /** Serves "f0".."f(total-1)" in pages, as the service does, and counts the calls. */
    private static class PagedProvider implements FileProvider {
        final int total;
        /**
         * totalcount is what every page reports. It is kept apart from total so that a page can
         * claim 0, which tests the case where the count is unknown.
         */
        final int totalcount;
        final List<Integer> pagesAsked = new ArrayList<Integer>();

        PagedProvider(int total, int totalcount) {
            this.total = total;
            this.totalcount = totalcount;
        }

        @Override
        public FilesList listFiles(Integer offset, Integer maxcount, SearchCriteria searchcrit,
                SortCriteria sortcrit) throws IOException, TorvozaException {
            // Records each offset asked for; here the offset is a page index, not an item index.
            pagesAsked.add(offset);
            FilesList page = new FilesList(totalcount);
            List<AbstractFile> files = new ArrayList<AbstractFile>();
            // Page offset holds items offset*maxcount up to (offset+1)*maxcount, cut off at total.
            // For example, with 70 items and 32 per page, page 2 holds f64 to f69.
            for (int i = offset * maxcount; i < Math.min(total, (offset + 1) * maxcount); i++) {
                files.add(file("f" + i));
            }
            page.addAll(files);
            return page;
        }
    }

    @Test
    public void fileIteratorReadsPageByPageUntilTheTotalCount() {
        PagedProvider provider = new PagedProvider(70, 70);
        FileIterator it = new FileIterator(provider, null, null);
        // Building the iterator asks for no page.
        assertTrue(provider.pagesAsked.isEmpty());
        List<String> names = names(it);
        assertEquals(70, names.size());
        assertEquals("f0", names.get(0));
        assertEquals("f69", names.get(69));
        // The 70 items take three pages, and with a reported total of 70 no fourth page is asked
        // for.
        assertEquals(Arrays.asList(0, 1, 2), provider.pagesAsked);
    }

    @Test
    public void fileIteratorStopsOnAnEmptyPageOrAnError() {
        // With totalcount 0, only an empty page can end the listing: pages 0 and 1 hold all 64
        // items, and page 2 comes back empty.
        PagedProvider noTotal = new PagedProvider(64, 0);
        assertEquals(64, names(new FileIterator(noTotal, null, null)).size());
        assertEquals(Arrays.asList(0, 1, 2), noTotal.pagesAsked);

        // a provider that always answers the same whole list, as an album does
        FileProvider album = new FileProvider() {
            public FilesList listFiles(Integer offset, Integer maxcount, SearchCriteria s, SortCriteria o) {
                FilesList list = new FilesList(1);
                list.add(file("only"));
                return list;
            }
        };
        // Although every call returns "only" again, the iterator is expected to yield it once.
        assertEquals(Arrays.asList("only"), names(new FileIterator(album, null, null)));

        FileProvider outOfRange = new FileProvider() {
            public FilesList listFiles(Integer offset, Integer maxcount, SearchCriteria s, SortCriteria o)
                    throws TorvozaException {
                throw new IndexOutOfRangeException(601, "offset", "out of range");
            }
        };
        // An IndexOutOfRangeException from the provider makes hasNext false instead of being
        // thrown to the caller.
        assertFalse(new FileIterator(outOfRange, null, null).hasNext());
    }

    @Test
    public void combineIteratorGroupsEqualNeighbours() {
        // The input is already sorted ignoring case, because only neighbouring equal items are
        // grouped.
        Iterator<AbstractFile> sorted = Arrays.<AbstractFile>asList(file("a"), file("B"), file("b"), file("c"),
                file("C")).iterator();
        CombineIterator<String, AbstractFile> it = new CombineIterator<String, AbstractFile>(sorted) {
            @Override
            protected Comparator<AbstractFile> createComparator() {
                return new Comparator<AbstractFile>() {
                    public int compare(AbstractFile f1, AbstractFile f2) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    }
                };
            }

            @Override
            protected String combine(List<AbstractFile> group) {
                return names(group.iterator()).toString();
            }
        };
        List<String> groups = new ArrayList<String>();
        while (it.hasNext()) {
            groups.add(it.next());
        }
        // Names equal when case is ignored form one group in input order: B then b, and c then C.
        assertEquals(Arrays.asList("[a]", "[B, b]", "[c, C]"), groups);
    }

    @Test
    public void crossServiceIteratorMergesOnlineServicesLazily() {
        Device device = new Device(null, "d1", "cloud", "1", null, null, null, "xce:cloud", 0, 0, 0, 0, null, 1);
        final FileService one = service(device, "s1", true);
        final FileService offline = service(device, "s2", false);
        final FileService two = service(device, "s3", true);
        // Services are listed in the order one, offline, two. The comparator decides the merge
        // order, and the offline service must never be asked for an iterator.
        final List<FileService> cached = new ArrayList<FileService>(Arrays.asList(one, offline, two));
        final AbstractFile cFromOne = file("c");
        // Counts listServices calls, to show that building the iterator does not list services.
        final int[] listings = {0};
        User user = new UserImpl("u", "user", "u@example.com", null) {
            @Override
            public List<FileService> listServices() {
                listings[0]++;
                return cached;
            }
        };
        CrossServiceIterator<AbstractFile> it = new CrossServiceIterator<AbstractFile>(user) {
            @Override
            protected Iterator<AbstractFile> createIterator(FileService fs) {
                if (fs == one) {
                    return Arrays.<AbstractFile>asList(file("a"), cFromOne, file("d")).iterator();
                }
                if (fs == two) {
                    return Arrays.<AbstractFile>asList(file("b"), file("c"), file("e")).iterator();
                }
                throw new AssertionError("offline service listed");
            }

            @Override
            protected Comparator<AbstractFile> createComparator() {
                return new Comparator<AbstractFile>() {
                    public int compare(AbstractFile f1, AbstractFile f2) {
                        return f1.getName().compareTo(f2.getName());
                    }
                };
            }
        };
        assertEquals(0, listings[0]);
        List<AbstractFile> merged = new ArrayList<AbstractFile>();
        while (it.hasNext()) {
            merged.add(it.next());
        }
        assertEquals(Arrays.asList("a", "b", "c", "c", "d", "e"), names(merged.iterator()));
        // When both services have a file named c, the one from the first service comes first and
        // is the very same instance.
        assertSame(cFromOne, merged.get(2));
        // Merging leaves the user's service list unchanged, with the offline service still in it.
        assertEquals(3, cached.size());

        // An inner iterator of null counts as empty and does not fail.
        LazyInitiatorIterator<String> empty = new LazyInitiatorIterator<String>() {
            @Override
            protected Iterator<String> createInnerIterator() {
                return null;
            }
        };
        assertFalse(empty.hasNext());
    }

    private static FileService service(Device device, String id, boolean online) {
        // Every service has the type xce:plugfs; only its id and its online flag differ.
        return new FileService(device, id, 0, "xce:plugfs", id, "1.0", online, false, 0, null, "1/2", null);
    }
}
