/*
 * Robolectric tests of the Appts tab: the list the period spinner chooses, the Pick a Date day
 * list, and the long-press actions call, WhatsApp reminder, cancel and edit. Before each test
 * MainActivity is launched with the "Doctor Appointment" format and a count of 1, and the last
 * sent SMS is cleared. Rows reach the tables in one of two ways: past days are seeded straight
 * into handleTables and historyTable, and other days are booked through NewApptActivity. In the
 * expected texts, date(n) stands for the day n days from today as rows and fields show it, and
 * key(n) for the same day as the tables are queried with.
 */
package com.torlevo.rxappt;

import static com.torlevo.rxappt.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApptsTabTest {

    /**
     * The same Application gives the tables their context and takes the permission grants through
     * its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void startWithSettings() {
        main = launch();
        settings(main, "Doctor Appointment", "1");
        // Clearing here means later destination checks and assertNull calls see only messages sent
        // during the current test.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /**
     * The arguments come in triples of name, mobile and time, all booked for tomorrow on one
     * NewApptActivity. The final false books without the booking SMS, as in BookingTest's unsent
     * case.
     */
    private void bookTomorrow(String... nameMobileTime) {
        NewApptActivity screen = menu(main, R.id.action_new, NewApptActivity.class).get();
        // The count must be a multiple of 3; a leftover name or mobile makes index i + 1 or i + 2
        // run past the array.
        for (int i = 0; i < nameMobileTime.length; i += 3) {
            book(screen, nameMobileTime[i], nameMobileTime[i + 1], date(1), nameMobileTime[i + 2], false);
        }
    }

    /** A row as it stands in both tables; past days can't be booked through the screen. */
    private void seed(int days, String time, String name) {
        // Every seeded row has id 1, so each list shows it as "Appt# 1", and the same row goes
        // into historyTable so history counts find it too.
        new handleTables(app).insertCurrTab(1, key(days), time, "A", "98459", name, "", "N");
        new historyTable(app).insertCurrTab(1, 1, key(days), time, "A", "98459", name, "", "N");
    }

    private ListView list(String period) {
        // Relaunching rebuilds the list from the tables as they stand now, and main is replaced,
        // so later menu, settings and started-activity checks use this new activity.
        main = launch();
        select(main, R.id.spinner, period);
        return main.findViewById(R.id.listView);
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /**
     * Four rows are seeded at days -1, 0, 1 and 3. Today shows only day 0, and 11:59 PM still
     * counts as today. Tomorrow shows only day 1. Future shows days 1 and 3, so tomorrow is part
     * of Future. Past shows only day -1.
     */
    @Test
    public void eachPeriodListsItsAppointments() {
        seed(-1, "10:00 AM", "Pat");
        seed(0, "11:59 PM", "Tia");
        seed(1, "09:00 AM", "Tom");
        seed(3, "09:00 AM", "Fay");

        assertEquals(asList("Appt# 1 -> On " + date(0) + " at 11:59 PM - Tia"), rows(list("Today")));
        assertEquals(asList("Appt# 1 -> On " + date(1) + " at 09:00 AM - Tom"), rows(list("Tomorrow")));
        assertEquals(asList("Appt# 1 -> On " + date(1) + " at 09:00 AM - Tom", "Appt# 1 -> On " + date(3) + " at 09:00 AM - Fay"),
                rows(list("Future")));
        assertEquals(asList("Appt# 1 -> On " + date(-1) + " at 10:00 AM - Pat"), rows(list("Past")));
    }

    @Test
    public void pickADateListsOnlyThatDay() {
        // Ann is on day 2 and Bob on day 4, so picking day 2 must leave Bob out.
        seed(2, "09:00 AM", "Ann");
        seed(4, "09:00 AM", "Bob");
        ListView list = list("Pick a Date");
        pickDate(main, 2);
        assertEquals(asList("Appt# 1 -> On " + date(2) + " at 09:00 AM - Ann"), rows(list));
        longTap(list, 0, R.id.action_whapp);
        // With no WhatsApp installed, the action on a picked-date row only raises this toast.
        assertEquals("WhatsApp Not Found", ShadowToast.getTextOfLatestToast());

        // A spinner reports nothing when the item already selected is chosen again, so Today is
        // chosen in between to make Pick a Date open its picker a second time.
        select(main, R.id.spinner, "Today");
        select(main, R.id.spinner, "Pick a Date");
        pickDate(main, 3);
        // The list was not relaunched, so it is the same ListView; day 3 has no rows and shows the
        // single placeholder "No Appts".
        assertEquals(asList("No Appts"), rows(list));
    }

    /**
     * Without CALL_PHONE, the first long-press only starts PermissionsActivity. After the grant, a
     * confirm dialog titled with the name appears, and its positive button starts ACTION_CALL on a
     * tel: URI of the stored mobile.
     */
    @Test
    public void callAsksForThePermissionThenDialsTheNumber() {
        bookTomorrow("Asha", "98450", "10:00 AM");
        ListView list = list("Tomorrow");
        longTap(list, 0, R.id.action_call);
        follow(main, PermissionsActivity.class);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        longTap(list, 0, R.id.action_call);
        assertEquals("Call Asha?", title());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:98450", call.getDataString());
    }

    @Test
    public void whatsAppReminderGoesOnlyToAnInstalledWhatsApp() {
        bookTomorrow("Asha", "98450", "10:00 AM");
        ListView list = list("Tomorrow");
        longTap(list, 0, R.id.action_whapp);
        assertEquals("WhatsApp Not Found", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        whatsApp.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        // WhatsApp is installed first with FLAG_SYSTEM, and the app still reports it as not found.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // The toast is reset so that the next assertion proves a new toast was shown and not the
        // one left from before.
        ShadowToast.reset();
        longTap(list, 0, R.id.action_whapp);
        assertEquals("WhatsApp Not Found", ShadowToast.getTextOfLatestToast());

        whatsApp.applicationInfo.flags = 0;
        // Installing the same package name again replaces the entry, now without the system flag,
        // and the reminder dialog then opens.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        longTap(list, 0, R.id.action_whapp);
        assertEquals("Reminder To Asha?", title());
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Dear Asha, This is to remind your Appointment with Dr. Rao, on " + date(1) + " at 10:00 AM. Thanks-Smile Clinic.",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Three bookings are made for tomorrow. Each cancel long-presses row 0 of a fresh Tomorrow
     * list: first Asha is cancelled with the SMS, then Bela without it, and Cara is left.
     */
    @Test
    public void cancelRemovesTheRowWithOrWithoutTheCancelSms() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        bookTomorrow("Asha", "98450", "10:00 AM", "Bela", "98451", "11:00 AM", "Cara", "98452", "12:00 PM");
        longTap(list("Tomorrow"), 0, R.id.action_cancel);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cancellation SMS Sent!", ShadowToast.getTextOfLatestToast());
        assertEquals("98450", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Dear Asha, Your Appointment with Dr. Rao, on " + date(1) + " at 10:00 AM is cancelled. Thanks-Smile Clinic.",
                lastSms());

        // Cleared so that the assertNull below can only be satisfied by the second cancel sending
        // nothing.
        sms().clearLastSentMultipartTextMessageParams();
        longTap(list("Tomorrow"), 0, R.id.action_cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Cancelled Successfully!", ShadowToast.getTextOfLatestToast());
        assertNull(sms().getLastSentMultipartTextMessageParams());

        assertEquals(asList("Appt# 1 -> On " + date(1) + " at 12:00 PM - Cara"), rows(list("Tomorrow")));
        // Both cancellations are counted in history under tomorrow's key, even though the rows are
        // gone from the list.
        assertEquals("2", new historyTable(app).getAggs("Tomorrow", "canAppts", key(1)));
    }

    @Test
    public void pastAppointmentsCanBeNeitherCancelledNorEdited() {
        seed(-1, "10:00 AM", "Pat");
        // The positive answer is given, and the date check still refuses the change.
        longTap(list("Past"), 0, R.id.action_cancel);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Can't cancel a Past Appointment!", ShadowToast.getTextOfLatestToast());
        longTap(list("Past"), 0, R.id.action_edit);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Can't update a Past Appointment!", ShadowToast.getTextOfLatestToast());

        // No activity was started, so the refused edit never opened UpdApptActivity; the seeded
        // row is still listed.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, list("Past").getCount());
    }

    @Test
    public void editMovesTheAppointmentAndSendsTheUpdateSms() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        bookTomorrow("Asha", "98450", "10:00 AM");
        longTap(list("Tomorrow"), 0, R.id.action_edit);
        assertEquals("Update Appt", title());
        answer(DialogInterface.BUTTON_POSITIVE);
        UpdApptActivity screen = follow(main, UpdApptActivity.class).get();
        // The four fields are filled from the row: name, mobile, date and time.
        List<String> fields = asList(text(screen, R.id.editText6), text(screen, R.id.editText7), text(screen, R.id.editText8), text(screen, R.id.editText9));
        assertEquals(asList("Asha", "98450", date(1), "10:00 AM"), fields);

        fill(screen, R.id.editText8, date(3));
        fill(screen, R.id.editText9, "11:00 AM");
        tap(screen, R.id.button7);
        assertEquals("Update Success and SMS Sent !", ShadowToast.getTextOfLatestToast());
        assertEquals("Dear Asha, Your Appointment with Dr. Rao, is updated to " + date(3) + " at 11:00 AM. Thanks-Smile Clinic.",
                lastSms());
        assertEquals(asList("No Appts"), rows(list("Tomorrow")));
        assertEquals(asList("Appt# 1 -> On " + date(3) + " at 11:00 AM - Asha"), rows(list("Future")));
        // The reschedule is counted under the old day, tomorrow's key, while the row itself now
        // shows on day 3.
        assertEquals("1", new historyTable(app).getAggs("Tomorrow", "reSchAppts", key(1)));
    }

    /**
     * The row index follows the order of the Tomorrow list. Unchecking checkBox1 makes the update
     * send no SMS, which is why the toasts read "Update Success !" without "SMS Sent".
     */
    private UpdApptActivity edit(int row) {
        longTap(list("Tomorrow"), row, R.id.action_edit);
        answer(DialogInterface.BUTTON_POSITIVE);
        UpdApptActivity screen = follow(main, UpdApptActivity.class).get();
        ((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(false);
        return screen;
    }

    /**
     * Only Asha's name changes, so the edit keeps her own 10:00 AM slot and a count of 1 does not
     * refuse it. Then Room Booking with a count of 1 is set, and moving Bela into Asha's 10:00 AM
     * slot is refused as full, which leaves both rows as they were.
     */
    @Test
    public void editKeepsItsOwnSlotAndAFullSlotLeavesTheAppointmentAsItWas() {
        bookTomorrow("Asha", "98450", "10:00 AM");
        UpdApptActivity screen = edit(0);
        fill(screen, R.id.editText6, "Asha Rao");
        tap(screen, R.id.button7);
        assertEquals("Update Success !", ShadowToast.getTextOfLatestToast());

        // At this point main is the activity that list() launched inside edit().
        settings(main, "Room Booking", "1");
        bookTomorrow("Bela", "98451", "11:00 AM");
        screen = edit(1);
        fill(screen, R.id.editText9, "10:00 AM");
        tap(screen, R.id.button7);
        assertEquals("Booking Full for Date and Time Selected !", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Appt# 1 -> On " + date(1) + " at 10:00 AM - Asha Rao", "Appt# 2 -> On " + date(1) + " at 11:00 AM - Bela"),
                rows(list("Tomorrow")));
    }

    /**
     * Reads the current text of one of the editor's fields.
     */
    private static String text(UpdApptActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }
}
