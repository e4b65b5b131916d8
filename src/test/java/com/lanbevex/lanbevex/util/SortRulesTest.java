/*
 * Checks how PageList and CollectionList order their items and which page getFirstItem returns.
 * Each test fills a list through the factory helpers, sorts it with a mode number and a direction
 * flag, and compares the local ids, joined by spaces in list order.
 */
package com.lanbevex.lanbevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lanbevex.lanbevex.ps.CollectionInfo;
import com.lanbevex.lanbevex.ps.PageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The orders that the page and collection lists show, and the page that a pull-up continues from. */
@RunWith(RobolectricTestRunner.class)
public class SortRulesTest {

    @Test
    public void pagesSortByEventOrUpdateTimeNewestFirstWithCreateTimeBreakingTies() {
        PageList list = new PageList();
        list.add(page(1, "2014-03-20 09:00:00", "2014-03-25 10:00:00", "2014-03-20 09:00:00", 2));
        list.add(page(2, "2014-03-22 15:00:00", "2014-03-22 16:00:00", "2014-03-22 16:00:00", 2));
        list.add(page(3, "2014-03-22 15:00:00", "2014-03-21 10:00:00", "2014-03-22 17:00:00", 1));
        list.add(page(4, "", "", "", 1));

        // Pages 2 and 3 share an event time, so page 3's later create time puts it first; page 4's
        // empty times put it last.
        list.sort(2, false);
        assertEquals("3 2 1 4", ids(list));
        // By update time: page 1 (25th), then page 2 (22nd), then page 3 (21st).
        list.sort(3, false);
        assertEquals("1 2 3 4", ids(list));
        // The flag reverses the whole order, so the empty page 4 comes first.
        list.sort(3, true);
        assertEquals("4 3 2 1", ids(list));

        // A pull-up goes on from the oldest page shown that came from the server (owner 2).
        list.sort(2, false);
        // The order is now 3 2 1 4, and pages 2 and 1 have owner 2; page 1, at index 2, is the
        // later of them.
        assertSame(list.get(2), list.getFirstItem(2, false));
    }

    @Test
    public void collectionsSortByUpdateTimeAndKeepAllPagesAtTheHead() {
        CollectionList list = new CollectionList();
        list.add(collection(0, ""));
        list.add(collection(1, "2014-03-20 09:00:00"));
        list.add(collection(2, "2014-05-01 10:00:00"));
        // Collection 0 has no update time, yet it heads the newest-first order; ascending puts it
        // last.
        list.sort(3, false);
        assertEquals("0 2 1", ids(list));
        list.sort(3, true);
        assertEquals("1 2 0", ids(list));

        // An edited collection replaces its entry; a new one goes after the head entry.
        list.sort(3, false);
        // Collection 1 keeps its last place with its newer time and collection 3 goes in at index
        // 1, until the next sort orders them by time.
        list.add(collection(1, "2014-06-01 10:00:00"));
        list.add(collection(3, "2014-02-01 10:00:00"));
        assertEquals("0 3 2 1", ids(list));
        list.sort(3, false);
        assertEquals("0 1 2 3", ids(list));
    }

    private static PageInfo page(int localId, String eventTime, String updateTime, String createTime, int owner) {
        PageInfo page = new PageInfo();
        page.setLocalId(localId);
        page.setEventTime(eventTime);
        page.setUpdateTime(updateTime);
        page.setCreateTime(createTime);
        page.setOwner(owner);
        return page;
    }

    private static CollectionInfo collection(int localId, String updateTime) {
        CollectionInfo collection = new CollectionInfo();
        collection.setLocalId(localId);
        collection.setUpdateTime(updateTime);
        collection.setCreateTime(updateTime);
        return collection;
    }

    private static String ids(java.util.List<?> list) {
        StringBuilder ids = new StringBuilder();
        for (Object item : list) {
            int id = item instanceof PageInfo ? ((PageInfo) item).getLocalId() : ((CollectionInfo) item).getLocalId();
            ids.append(ids.length() > 0 ? " " : "").append(id);
        }
        return ids.toString();
    }
}
