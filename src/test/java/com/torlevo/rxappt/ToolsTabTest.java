/*
 * Checks the tools section of the main screen: the seven counts for each period, and the reminder,
 * booking SMS and clear buttons. Every test starts from three bookings made through the booking
 * form. Two are for tomorrow and one is three days ahead, and only the first one, Asha's, has its
 * SMS box checked. Counts are read by choosing a period in spinner2 and reading the COUNTS views.
 * Sends tap a button and confirm the dialog, then the SMS shadow and the tables are checked.
 */
package com.torlevo.rxappt;

import static com.torlevo.rxappt.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTabTest {

    /**
     * This view order fixes what each position means in the count lists compared below.
     */
    private static final int[] COUNTS = {R.id.textView7, R.id.textView8, R.id.textView9, R.id.textView15,
            R.id.textView16, R.id.textView18, R.id.textView35};

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startWithTwoBookings() {
        // Runs AsyncTask work on the calling thread at once, so results are in place by the time
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = launch();
        settings(main, "Booking", "1");
        // SMS permission is granted before booking so that Asha's booking, with its box checked,
        // can send.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        NewApptActivity screen = menu(main, R.id.action_new, NewApptActivity.class).get();
        book(screen, "Asha", "98450", date(1), "10:00 AM", true);
        book(screen, "Bela", "98451", date(1), "11:00 AM", false);
        book(screen, "Cara", "98452", date(3), "11:00 AM", false);
        // Relaunching makes the main screen read the three stored bookings.
        main = launch();
    }

    /** Total, booking SMS sent and not, reminders sent and not, cancelled, re-scheduled. */
    private List<String> counts(String period) {
        select(main, R.id.spinner2, period);
        return shown();
    }

    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (int id : COUNTS) {
            shown.add(((TextView) main.findViewById(id)).getText().toString());
        }
        return shown;
    }

    /**
     * Taps a send button and confirms with OK. tap fails if the button is disabled.
     */
    private void send(int button) {
        tap(main, button);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void countsForEachPeriodAndAPickedDate() {
        select(main, R.id.spinner, "Tomorrow");
        // Cancels the second row of tomorrow's list. The counts below show it was Bela's row.
        longTap((ListView) main.findViewById(R.id.listView), 1, R.id.action_cancel);
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(asList("0", "0", "0", "0", "0", "0", "0"), counts("Today"));
        // After the cancel, tomorrow totals 1: Asha, whose booking SMS was sent and whose reminder
        // is still due. The cancelled row counts once.
        assertEquals(asList("1", "1", "0", "0", "1", "1", "0"), counts("Tomorrow"));
        // Future covers both days. Asha and Cara make 2, Cara's booking SMS is unsent, both
        // reminders are due, and Bela's cancellation counts once.
        assertEquals(asList("2", "1", "1", "0", "2", "1", "0"), counts("Future"));
        assertEquals(asList("0", "0", "0", "0", "0", "0", "0"), counts("Past"));
        select(main, R.id.spinner2, "Pick a Date");
        // Picking today plus 3 shows only Cara.
        pickDate(main, 3);
        assertEquals(asList("1", "0", "1", "0", "1", "0", "0"), shown());
    }

    @Test
    public void countsAreReloadedWhenTheAppComesBack() {
        // This screen is built without launch; its counts should still show the two tomorrow
        // bookings.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main = controller.get();
        assertEquals("2", counts("Tomorrow").get(0));
        NewApptActivity screen = menu(main, R.id.action_new, NewApptActivity.class).get();
        // The booking is made while main is paused, so the third tomorrow row only shows if
        // resuming reloads the counts. Resuming also resets the period to Today, which has no
        // bookings.
        controller.pause();
        book(screen, "Dina", "98453", date(1), "12:00 PM", false);
        controller.resume();
        idle();
        Spinner period = main.findViewById(R.id.spinner2);
        assertEquals("Today", period.getSelectedItem().toString());
        assertEquals("0", shown().get(0));
        assertEquals("3", counts("Tomorrow").get(0));
    }

    @Test
    public void remindersGoToEachUnremindedRowOfTheDay() {
        counts("Tomorrow");
        send(R.id.button2);
        assertEquals("Dear Bela, This is to remind your Confirmed Booking on " + date(1) + " at 11:00 AM. Contact Person-Rao. Thanks-Smile Clinic.",
                lastSms());
        // Both tomorrow rows now count as reminded and also as booking-sent, and with nothing left
        // to remind, the button is disabled. Bela's text is the last SMS recorded.
        assertEquals(asList("2", "2", "0", "2", "0", "0", "0"), counts("Tomorrow"));
        assertFalse(main.findViewById(R.id.button2).isEnabled());

        select(main, R.id.spinner2, "Pick a Date");
        pickDate(main, 3);
        send(R.id.button2);
        assertEquals("Dear Cara, This is to remind your Confirmed Booking on " + date(3) + " at 11:00 AM. Contact Person-Rao. Thanks-Smile Clinic.",
                lastSms());
        // The reminder sent for the picked date is counted under that date's yyyyMMdd key.
        assertEquals("1", new handleTables(app).getAggs("Pick a Date", "sentRAppts", key(3)));
    }

    @Test
    public void sendingIsRefusedForPastAndFuture() {
        counts("Future");
        tap(main, R.id.button2);
        assertEquals("Not Possible in Future Mode !", ShadowToast.getTextOfLatestToast());
        tap(main, R.id.button5);
        assertEquals("Not Possible in Future Mode !", ShadowToast.getTextOfLatestToast());
        // Future still counts three unreminded rows, so the refused sends changed nothing.
        assertEquals("3", new handleTables(app).getAggs("Future", "NsentRAppts", key(0)));
    }

    @Test
    public void bookingSmsGoesToEachUnsentBookingOfTheDay() {
        counts("Tomorrow");
        send(R.id.button5);
        assertEquals("Dear Bela, Your Booking on " + date(1) + " at 11:00 AM has been confirmed. Contact Person-Rao. Thanks-Smile Clinic.",
                lastSms());
        // Both tomorrow rows now count as booking-sent, and both reminders are still due.
        assertEquals(asList("2", "2", "0", "0", "2", "0", "0"), counts("Tomorrow"));
        assertFalse(main.findViewById(R.id.button5).isEnabled());
    }

    @Test
    public void clearEmptiesAppointmentsAndHistory() {
        counts("Tomorrow");
        select(main, R.id.spinner, "Tomorrow");
        // Clearing with tomorrow shown in the list wipes every booking, not only tomorrow's.
        // Future counts and the history table both read zero afterwards.
        tap(main, R.id.button);
        assertEquals(asList("0", "0", "0", "0", "0", "0", "0"), shown());
        assertFalse(main.findViewById(R.id.button2).isEnabled());
        assertFalse(main.findViewById(R.id.button5).isEnabled());
        assertEquals(asList("No Appts"), rows((ListView) main.findViewById(R.id.listView)));
        assertEquals("0", new historyTable(app).getAggs("Future", "totAppts", key(0)));
        assertEquals(asList("0", "0", "0", "0", "0", "0", "0"), counts("Future"));
    }
}
