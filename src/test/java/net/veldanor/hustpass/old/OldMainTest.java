/*
 * Covers the old main screen's launch flow and cards. The first launch, with nothing stored, shows
 * the intro fragment. With a dormitory stored, a welcome fragment stays until the cards answer,
 * and then the electricity and classroom cards show their data. Taps on the cards and the settings
 * button start the matching screens, and two back presses exit. A second test checks that results
 * arriving after the state is saved do not remove the welcome until the screen resumes. It also
 * checks that destroying the activity unregisters both cards' callbacks from the two Query
 * singletons.
 */
package net.veldanor.hustpass.old;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.veldanor.Await;
import net.veldanor.electricity.query.Area;
import net.veldanor.hustpass.R;
import net.veldanor.hustpass.classroom.CLActivity;
import net.veldanor.hustpass.electricity.ELActivity;
import net.veldanor.hustpass.main.MainActivity;
import net.veldanor.hustpass.setting.SettingActivity;
import net.veldanor.hustpass.widget.AnnulusView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static net.veldanor.hustpass.old.OldScreens.string;
import static net.veldanor.hustpass.old.OldScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldMainTest {
    /**
     * The five room views of each classroom row, read in order for every wing.
     */
    private static final int[] SLOTS = {R.id.activity_main_classroom_item_room_a, R.id.activity_main_classroom_item_room_b,
            R.id.activity_main_classroom_item_room_c, R.id.activity_main_classroom_item_room_d, R.id.activity_main_classroom_item_room_e};

    @Before
    public void setUp() throws Exception {
        OldScreens.fresh();
    }

    @Test
    public void introOnceThenWelcomeUntilTheCardsAnswerTapsOpenTheScreensAndBackTwiceExits() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing stored, the first launch puts the intro fragment in the container.
        assertTrue(first.getFragmentManager().findFragmentById(R.id.activity_main_fragment_container)
                instanceof SettingActivity.HustpassIntroduceFragment);

        ActivityController<MainActivity> next = OldScreens.start(Area.WEST, "3", "110").create();
        // Pending transactions are executed so the welcome fragment added during create can be
        // found.
        next.get().getFragmentManager().executePendingTransactions();
        assertTrue(welcome(next.get()) instanceof MainActivity.NormalWelcomeFragment);
        MainActivity main = OldScreens.cards(next.start().resume().visible().get());
        // Once the cards have answered on a visible screen, the container is empty.
        assertNull(welcome(main));
        View screen = main.getWindow().getDecorView();

        assertEquals("47.5", text(screen, R.id.activity_main_electric_core_rest));
        assertEquals(string(R.string.electricity_rest_normal), text(screen, R.id.activity_main_electric_text_description));
        AnnulusView ring = (AnnulusView) main.findViewById(R.id.activity_main_electric_core_annulus);
        // A remain of 47.5 gives the normal description and a ring end angle of about 33.2
        // degrees.
        assertEquals(33.2f, ring.getAngleEnd(), 0.1f);
        // the layout's attributes, read by their styleable index
        assertEquals(34f, ring.getRadius(), 0.01f);
        // The ring takes its color from the layout, here the electricity theme color.
        assertEquals(main.getResources().getColor(R.color.electricity_theme), ring.getColor());

        assertEquals("东九", text(screen, R.id.activity_main_classroom_build));
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.activity_main_classroom_item_container);
        List<String> shown = new ArrayList<>();
        // There are four rows, for wings A to D, and every room in a row is either blank or starts
        // with that row's letter.
        for (int i = 0; i < 4; i++) {
            String wing = "ABCD".substring(i, i + 1);
            assertEquals(wing, text(rows.getChildAt(i), R.id.activity_main_classroom_item_indicator));
            for (int slot : SLOTS) {
                String room = text(rows.getChildAt(i), slot);
                assertTrue(room, room.isEmpty() || room.startsWith(wing));
                shown.add(room);
            }
        }
        // A102 and C201 are free all day, every day; A101 never is.
        assertTrue(shown.toString(), shown.contains("A102") && shown.contains("C201"));
        assertFalse(shown.contains("A101"));

        main.findViewById(R.id.activity_main_electric_container).performClick();
        // The electricity card passes its current result to the detail screen as JSON in the
        // KEY_RECEIVE extra.
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra(ELActivity.KEY_RECEIVE).contains("\"remain\":\"47.5\""));
        main.findViewById(R.id.activity_main_classroom_container).performClick();
        assertEquals(CLActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.activity_main_top_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackPressed();
        // The first back press only shows the exit hint and keeps the activity open.
        assertEquals(string(R.string.press_one_more_time_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second press exits.
        assertTrue(main.isFinishing());
    }

    /** Results that come once the launch's state is saved leave the welcome until the screen is back; destroyed unfinished, it leaves the queries. */
    @Test
    public void resultsAfterStateSavedWaitForResumeAndDestroyLeavesTheQueries() throws Exception {
        ActivityController<MainActivity> launch = OldScreens.start(Area.WEST, "3", "110").create().start().resume();
        // The state is saved after stop, so the results that arrive now come while the activity
        // cannot show changes.
        launch.pause().stop().saveInstanceState(new Bundle());
        MainActivity main = OldScreens.cards(launch.get());
        // The results have come in, but the welcome is still in the container.
        assertTrue(welcome(main) instanceof MainActivity.NormalWelcomeFragment);
        launch.restart().resume();
        // Only after restart and resume is the welcome removed; the test polls until it is gone.
        Await.until(() -> welcome(main) == null);

        launch.pause().stop().destroy();
        // The private callback fields are read by reflection because the test has no other way to
        // reach the objects the activity registered.
        assertFalse(net.veldanor.classroom.query.Query.getInstance().containCallback(ReflectionHelpers.getField(main, "mCLCallback")));
        assertFalse(net.veldanor.electricity.query.Query.getInstance().containCallback(ReflectionHelpers.getField(main, "mELCallback")));
    }

    /**
     * Returns whatever fragment sits in the container, or null when it is empty.
     */
    private static Fragment welcome(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.activity_main_fragment_container);
    }
}
