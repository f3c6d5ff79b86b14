/*
 * Tests of the electricity Cache. The stored email and alert threshold belong to one dormitory, so
 * switching dormitories shows that room's values, or defaults for a room never given any, and
 * switching back restores them. The second test covers use before creation and an empty store.
 */
package net.veldanor.electricity;

import net.veldanor.electricity.query.Area;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    @Before
    public void setUp() throws Exception {
        // Clears singletons, so getInstance fails until createInstance runs.
        Screens.fresh();
    }

    @Test
    public void eachRoomKeepsItsOwnEmailAndThreshold() {
        Cache cache = Cache.createInstance(RuntimeEnvironment.getApplication());
        BeanSend west = new BeanSend.Builder().setArea(Area.WEST).setBuildId("3").setRoomId("110")
                .setEmail("west@example.com").setNotify(30).build();
        // putLastFull stores the area, building and room together with that room's email and
        // threshold.
        cache.putLastFull(west);
        // putLastAreaBuildRoom only changes the dormitory.
        cache.putLastAreaBuildRoom(new BeanSend.Builder().setArea(Area.ZISONG).setBuildId("9").setRoomId("506").build());

        BeanSend zisong = cache.getLastFull();
        assertEquals(Area.ZISONG, zisong.getArea());
        // A room with nothing stored gives "" and NOTIFY_DEFAULT, not the west room's values.
        assertEquals("", zisong.getEmail());
        assertEquals(BeanSend.NOTIFY_DEFAULT, zisong.getNotify());

        cache.putLastAreaBuildRoom(west);
        // The email is trimmed when stored.
        cache.putEmail(west, " again@example.com ");
        BeanSend back = cache.getLastFull();
        assertEquals(Area.WEST, back.getArea());
        assertEquals("again@example.com", back.getEmail());
        // The threshold of 30 survives switching away and back.
        assertEquals(30, back.getNotify());
    }

    @Test
    public void nothingStoredMeansNoDormitory() {
        // getInstance throws IllegalStateException until createInstance has run.
        try {
            Cache.getInstance();
            fail("the cache is used before it is created");
        } catch (IllegalStateException expected) {
        }
        Cache cache = Cache.createInstance(RuntimeEnvironment.getApplication());
        assertNull(cache.getLastAreaBuildRoom());
        assertNull(cache.getLastFull());
    }
}
