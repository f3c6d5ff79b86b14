/*
 * Opens the more fragment on MainActivity and clicks its hub, pull and manual entries in turn,
 * checking after each click that the fragment with the matching tag was added. The more fragment
 * is looked up once and reused for all three clicks.
 */
package net.veldanor.syllabus;

import static net.veldanor.syllabus.Syllabi.*;
import static org.junit.Assert.*;

import android.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/** The more menu and its three ways to a timetable. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    @Test
    public void theMenuOpensHubPullAndManualEntry() throws Exception {
        StandIns.startAll();
        MainActivity activity = open();
        activity.displayFragmentMore();
        // The transaction that displayFragmentMore starts runs only once the main looper idles.
        ShadowLooper.idleMainLooper();
        Fragment more = fragment(activity, "syllabus more fragment");
        click(view(more, R.id.syllabus_fragment_more_hub));
        assertNotNull(fragment(activity, "syllabus hub fragment"));
        click(view(more, R.id.syllabus_fragment_more_veldanor));
        assertNotNull(fragment(activity, "syllabus pull fragment"));
        click(view(more, R.id.syllabus_fragment_more_manual));
        assertNotNull(fragment(activity, "syllabus modify fragment"));
    }
}
