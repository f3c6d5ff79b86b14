package net.veldanor.electricity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.veldanor.Await;
import net.veldanor.electricity.mainmodule.ElectricityMainModuleFragment;
import net.veldanor.electricity.query.Area;
import net.veldanor.electricity.query.BeanSend;
import net.veldanor.electricity.query.Cache;
import net.veldanor.electricity.query.Query;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-ins, and opens the card and the electricity screen as the launcher does. */
class Screens {
    /** Cache and Query are singletons that outlive a test's application: each test begins afresh. */
    static void fresh() throws Exception {
        StandIns.startAll();
        // Without this reset, createInstance and getInstance would keep an instance from an
        // earlier test's application.
        ReflectionHelpers.setStaticField(Cache.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Query.class, "sInstance", null);
    }

    static void storeDormitory(Area area, String build, String room) {
        // createInstance is called on every store, so a cache exists even when no screen has been
        // opened.
        Cache.createInstance(RuntimeEnvironment.getApplication()).putLastAreaBuildRoom(
                new BeanSend.Builder().setArea(area).setBuildId(build).setRoomId(room).build());
    }

    /** The card in a host activity, as the launcher layout's fragment tag puts it. */
    static ElectricityMainModuleFragment card() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ElectricityMainModuleFragment card = new ElectricityMainModuleFragment();
        // commitNow builds the card's view before it is returned.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        return card;
    }

    /** Waits for the card's answer, taps the card and starts the screen with the intent it sends. */
    static MainActivity screenFromCard(Area area, String build, String room) throws Exception {
        storeDormitory(area, build, room);
        ElectricityMainModuleFragment card = card();
        // The card must hold its answer before the tap, or the intent it sends carries no result.
        Await.until(() -> text(card.getView(), R.id.activity_main_electric_core_rest).length() > 0);
        card.getView().performClick();
        // Robolectric does not start the activity; the intent is only recorded, so the screen is
        // built from it here.
        Intent intent = shadowOf(card.getActivity()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
