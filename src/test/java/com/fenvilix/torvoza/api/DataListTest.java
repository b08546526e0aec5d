/*
 * Tests DataList, which is built from an iterator and two numbers. The first test checks that
 * items are readable right after construction, that reading the list brings in the rest, and how
 * the ITEM_ADDED and LOADING_DONE events behave. The second checks that a throwing iterator ends
 * the load. Observers count their calls and release latches, so each test can wait until loading
 * is done.
 */
package com.fenvilix.torvoza.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvilix.torvoza.api.iterator.DataList;
import com.fenvilix.torvoza.api.utils.Observer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DataListTest {

    /**
     * Yields 0 to count-1. hasNext throws once next reaches failAt, so a failAt of -1 never fails,
     * and a failAt of 10 stops after items 0 to 9.
     */
    private static Iterator<Integer> numbers(final int count, final int failAt) {
        return new Iterator<Integer>() {
            int next;

            public boolean hasNext() {
                if (next == failAt) {
                    throw new IllegalStateException("listing failed");
                }
                return next < count;
            }

            public Integer next() {
                return next++;
            }
        };
    }

    /**
     * Each update increments count and counts down latch; where only the count matters, a latch of
     * 0 is passed.
     */
    private static Observer<HashMap<String, Object>> counting(final AtomicInteger count, final CountDownLatch latch) {
        return new Observer<HashMap<String, Object>>() {
            public void update(HashMap<String, Object> data) {
                count.incrementAndGet();
                latch.countDown();
            }
        };
    }

    @Test
    public void loadsUpToThePositionAtOnceAndTheRestInChunksAsItIsRead() throws Exception {
        DataList<Integer> list = new DataList<Integer>(numbers(70, -1), 32, 4);
        // Right after construction, index 4 must already be readable, so the list holds at least
        // five items.
        assertTrue(list.size() >= 5);
        assertEquals(Integer.valueOf(4), list.get(4));

        AtomicInteger added = new AtomicInteger();
        AtomicInteger done = new AtomicInteger();
        CountDownLatch doneLatch = new CountDownLatch(1);
        list.register(DataList.Event.ITEM_ADDED, counting(added, new CountDownLatch(0)));
        list.register(DataList.Event.LOADING_DONE, counting(done, doneLatch));
        int sizeWhenRegistered = list.size();
        long end = System.currentTimeMillis() + 10000;
        // The test reads the last current index over and over, expecting this to pull in further
        // items, and gives up after ten seconds.
        while (!list.doneLoading() && System.currentTimeMillis() < end) {
            list.get(list.size() - 1);
            Thread.sleep(5);
        }
        assertTrue(doneLatch.await(10, TimeUnit.SECONDS));
        assertEquals(70, list.size());
        for (int i = 0; i < 70; i++) {
            assertEquals(Integer.valueOf(i), list.get(i));
        }
        // The ITEM_ADDED observer misses items present before it was registered, so the size read
        // after registering is added to its count; >= allows for items counted in both.
        assertTrue(added.get() + sizeWhenRegistered >= 70);
        assertEquals(1, done.get());

        // a late observer is told that loading is done, and unregisters once
        AtomicInteger late = new AtomicInteger();
        Observer<HashMap<String, Object>> lateObserver = counting(late, new CountDownLatch(0));
        list.register(DataList.Event.LOADING_DONE, lateObserver);
        // Registering for LOADING_DONE after loading has ended calls the observer at once.
        assertEquals(1, late.get());
        // unRegister returns true the first time for an observer and false once it is gone.
        assertTrue(list.unRegister(lateObserver));
        assertFalse(list.unRegister(lateObserver));
    }

    @Test
    public void aFailingIteratorEndsTheLoading() throws Exception {
        CountDownLatch doneLatch = new CountDownLatch(1);
        AtomicInteger done = new AtomicInteger();
        final List<Integer> seen = new ArrayList<Integer>();
        // add is overridden to record every item handed to the list, so the test can check that
        // nothing past the failure arrives.
        DataList<Integer> list = new DataList<Integer>(numbers(70, 10), 32, -1) {
            @Override
            public boolean add(Integer item) {
                seen.add(item);
                return super.add(item);
            }
        };
        list.register(DataList.Event.LOADING_DONE, counting(done, doneLatch));
        assertTrue(doneLatch.await(10, TimeUnit.SECONDS));
        assertTrue(list.doneLoading());
        // hasNext throws when next reaches 10, so exactly items 0 to 9 arrive, and LOADING_DONE
        // still fires once.
        assertEquals(10, list.size());
        assertEquals(10, seen.size());
        assertEquals(1, done.get());
    }
}
