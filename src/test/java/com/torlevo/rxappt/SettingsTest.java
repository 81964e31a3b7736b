/*
 * Checks how screens behave around the settings. While settings are incomplete, the tools send
 * button and the sample, template and booking screens each show a toast and start the settings
 * screen; once the settings are filled they go ahead. It also checks that the booking SMS
 * preference sets the checkbox default on a new booking. assertSentToSettings pairs the toast
 * check with follow, which fails unless the next started activity is the settings screen.
 */
package com.torlevo.rxappt;

import static com.torlevo.rxappt.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsFilledFromTheToolsRedirectReachEveryScreen() {
        MainActivity main = launch();
        // Writes a tomorrow row straight into the tables, then relaunches so the new screen reads
        // it. tap below needs button2 enabled.
        new handleTables(main).insertCurrTab(1, key(1), "10:00 AM", "A", "98450", "Asha", "", "N");
        main = launch();
        select(main, R.id.spinner2, "Tomorrow");

        tap(main, R.id.button2);
        assertEquals("Please complete settings!", ShadowToast.getTextOfLatestToast());
        fillSettings(follow(main, SettingsActivity.class), "Doctor Appointment", "1");

        // With the settings complete, the same tap opens the confirmation dialog instead of
        // starting an activity.
        tap(main, R.id.button2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Send Reminders?", title());

        // A sample screen built now finds the settings complete and starts nothing.
        SampleActivity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        assertNull(shadowOf(sample).getNextStartedActivity());
        assertEquals("Dear <Name>, Your Appointment with Dr. Rao, is on 01/01/2015 at 10:00 AM. Thanks-Smile Clinic.",
                ((TextView) sample.findViewById(R.id.textView11)).getText().toString());
    }

    @Test
    public void incompleteSettingsSendEveryScreenToTheSettings() {
        MainActivity main = launch();
        assertSentToSettings(Robolectric.buildActivity(SampleActivity.class).setup().get());
        assertSentToSettings(Robolectric.buildActivity(ModelActivity.class).setup().get());
        NewApptActivity booking = menu(main, R.id.action_new, NewApptActivity.class).get();
        book(booking, "Asha", "98450", date(1), "10:00 AM", false);
        assertSentToSettings(booking);

        // A text left empty counts as missing, like one never entered.
        settings(main, "Booking", "1");
        ActivityController<SettingsActivity> controller = menu(main, R.id.action_settings, SettingsActivity.class);
        enter(controller.get(), "mContact", "");
        controller.pause().stop().destroy();
        assertSentToSettings(Robolectric.buildActivity(SampleActivity.class).setup().get());
    }

    @Test
    public void bookingSmsDefaultSetsTheBoxOfANewBooking() {
        MainActivity main = launch();
        settings(main, "Booking", "1");
        assertEquals(true, ((CheckBox) menu(main, R.id.action_new, NewApptActivity.class).get().findViewById(R.id.checkBox)).isChecked());

        ActivityController<SettingsActivity> controller = menu(main, R.id.action_settings, SettingsActivity.class);
        // One click on mBooking flips the default the booking form reads. The next form's box is
        // therefore unchecked and shows its unchecked label.
        click(controller.get(), "mBooking");
        controller.pause().stop().destroy();
        CheckBox box = menu(main, R.id.action_new, NewApptActivity.class).get().findViewById(R.id.checkBox);
        assertFalse(box.isChecked());
        assertEquals("Check to send SMS", box.getText().toString());
    }

    /**
     * Reads the latest toast, then requires the screen's next started activity to be the settings
     * screen, which consumes that intent.
     */
    private static void assertSentToSettings(Activity screen) {
        assertEquals("Please complete settings!", ShadowToast.getTextOfLatestToast());
        follow(screen, SettingsActivity.class);
    }
}
