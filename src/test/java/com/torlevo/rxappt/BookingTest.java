/*
 * Robolectric tests of NewApptActivity opened from the main menu: the order in which its checks
 * refuse input, the slot rules that depend on the format and the per-slot count, the booking SMS,
 * the renumbering of ids by time, the offer to save a new customer, and the date and time pickers.
 * Each test starts with open(), which launches MainActivity, applies the settings and opens the
 * booking screen. Lists are checked through listed(), which relaunches MainActivity so the tab
 * reads the tables again.
 */
package com.torlevo.rxappt;

import static com.torlevo.rxappt.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    private MainActivity main;
    private NewApptActivity screen;

    /**
     * The settings are applied first, and only then is the booking screen opened from the freshly
     * launched activity.
     */
    private void open(String format, String count) {
        main = launch();
        settings(main, format, count);
        screen = menu(main, R.id.action_new, NewApptActivity.class).get();
    }

    /**
     * main is relaunched so the list is read from the tables as they stand after the bookings.
     */
    private List<String> listed(String period) {
        main = launch();
        select(main, R.id.spinner, period);
        return rows((ListView) main.findViewById(R.id.listView));
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private static void grantSms() {
        // The cast picks the shadowOf overload for Application, which is the one that has
        // grantPermissions.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    /**
     * Booking with the box set and SEND_SMS granted does four things: it sends the booking text to
     * the mobile, lists the row as Appt# 1, counts one sent booking for tomorrow, and empties the
     * name field for the next entry.
     */
    @Test
    public void bookingFromTheMenuIsListedAndSendsTheBookingSms() {
        open("Doctor Appointment", "1");
        grantSms();
        book(screen, "Asha", "98450", date(1), "04:00 PM", true);

        assertEquals("Booking Success and SMS Sent !", ShadowToast.getTextOfLatestToast());
        assertEquals("98450", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Dear Asha, Your Appointment with Dr. Rao, is on " + date(1) + " at 04:00 PM. Thanks-Smile Clinic.",
                lastSms());
        assertEquals(asList("Appt# 1 -> On " + date(1) + " at 04:00 PM - Asha"), listed("Tomorrow"));
        assertEquals("1", new handleTables(main).getAggs("Tomorrow", "sentBAppts", key(1)));
        assertEquals("", ((EditText) screen.findViewById(R.id.editText)).getText().toString());
    }

    /**
     * Room detail text this long pushes the message past a single SMS. It is sent as 2 multipart
     * parts, and the joined parts equal the full text.
     */
    @Test
    public void aBookingSmsLongerThanOneMessageIsSentWholeInParts() {
        open("Room Booking", "1");
        grantSms();
        String room = "Deluxe sea-facing double room on the fourth floor, extra bed and breakfast for two";
        fill(screen, R.id.editText5, room);
        book(screen, "Asha", "98450", date(1), "04:00 PM", true);

        assertEquals(2, sms().getLastSentMultipartTextMessageParams().getParts().size());
        assertEquals("Dear Asha, Your Room has been booked on " + date(1) + " at 04:00 PM. Room Detail:" + room
                + ". Contact Person-Rao. Thanks-Smile Clinic.", lastSms());
    }

    @Test
    public void withoutSmsPermissionOrWithTheBoxUncheckedTheBookingIsStoredUnsent() {
        open("Booking", "1");
        // There is no shared setup here, so the last SMS is cleared so that assertNull reflects
        // only this test.
        sms().clearLastSentMultipartTextMessageParams();
        // SEND_SMS is not yet granted, so booking with the box set starts PermissionsActivity. The
        // booking is still stored, since the count below includes it.
        book(screen, "Asha", "98450", date(1), "04:00 PM", true);
        follow(screen, PermissionsActivity.class);
        grantSms();
        book(screen, "Bela", "98451", date(1), "05:00 PM", false);
        assertEquals("Booking Success !", ShadowToast.getTextOfLatestToast());

        assertNull(sms().getLastSentMultipartTextMessageParams());
        // Both bookings count as unsent for tomorrow: Asha for lack of permission and Bela because
        // her box was unchecked.
        assertEquals("2", new handleTables(main).getAggs("Tomorrow", "NsentBAppts", key(1)));
    }

    @Test
    public void emptyFieldsPastDatesAndPastHoursAreRefused() {
        open("Appointment", "1");
        // The checks come in order: the name is refused first, then the mobile, then a past date,
        // and only after those the hour.
        book(screen, "", "98450", date(1), "04:00 PM", false);
        assertEquals("Name Required*", ShadowToast.getTextOfLatestToast());
        book(screen, "Asha", "", date(1), "04:00 PM", false);
        assertEquals("Mobile Number Required*", ShadowToast.getTextOfLatestToast());
        book(screen, "Asha", "98450", date(-1), "04:00 PM", false);
        assertEquals("Can't book in past!", ShadowToast.getTextOfLatestToast());
        // The first hour of today has always passed by the next full hour.
        book(screen, "Asha", "98450", date(0), "00:00 AM", false);
        String refused = ShadowToast.getTextOfLatestToast();
        // Either toast counts as a refusal. The refused text is passed as the failure message so
        // it is shown if neither matches.
        assertTrue(refused, refused.startsWith("Can book only after") || refused.startsWith("Date Mismatch"));

        // None of the refused attempts left a row in the table.
        assertTrue(new handleTables(main).getDateTime().isEmpty());
    }

    /**
     * The bookings are made at 4 PM, then 10 AM, then 12:30 PM, and the ids follow the clock: 10
     * AM is #1, 12:30 PM is #2 and 4 PM is #3.
     */
    @Test
    public void idsFollowTheTimeOfDayWhateverTheBookingOrder() {
        open("Appointment", "1");
        book(screen, "Asha", "98450", date(2), "04:00 PM", false);
        book(screen, "Bela", "98451", date(2), "10:00 AM", false);
        book(screen, "Cara", "98452", date(2), "12:30 PM", false);

        assertEquals(asList("Appt# 1 -> On " + date(2) + " at 10:00 AM - Bela",
                "Appt# 2 -> On " + date(2) + " at 12:30 PM - Cara",
                "Appt# 3 -> On " + date(2) + " at 04:00 PM - Asha"), listed("Future"));
    }

    @Test
    public void theSameSlotIsRefusedOnceTaken() {
        // The format is "Appointment", so a second booking in the same slot is refused even though
        // the count is 2.
        open("Appointment", "2");
        book(screen, "Asha", "98450", date(1), "04:00 PM", false);
        book(screen, "Bela", "98451", date(1), "04:00 PM", false);

        assertEquals("Appointment already exists. Choose Different Time.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, listed("Tomorrow").size());
    }

    @Test
    public void roomsShareASlotUpToTheBookingsPerSlot() {
        // With Room Booking the count applies: a count of 2 lets Asha and Bela share 04:00 PM, and
        // Cara, the third, finds the slot full.
        open("Room Booking", "2");
        book(screen, "Asha", "98450", date(1), "04:00 PM", false);
        book(screen, "Bela", "98451", date(1), "04:00 PM", false);
        assertEquals("Booking Success !", ShadowToast.getTextOfLatestToast());
        book(screen, "Cara", "98452", date(1), "04:00 PM", false);

        assertEquals("Booking Full for Date and Time Selected !", ShadowToast.getTextOfLatestToast());
        assertEquals(2, listed("Tomorrow").size());
    }

    @Test
    public void theBookedCustomerIsSavedOnAFreshInstallAndItsNameSuggested() {
        open("Appointment", "1");
        book(screen, "Asha", "98450", date(1), "04:00 PM", false);
        // With no customers saved yet, the first booking offers to save the customer.
        assertEquals("Save New Customer - Asha?", title());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 of the dialog is chosen, and the customer is saved as Female.
        dialog.getListView().performItemClick(null, 1, 1);
        answer(DialogInterface.BUTTON_POSITIVE);

        CustomerHelper customers = new CustomerHelper(main);
        assertEquals("1", customers.getCount());
        assertEquals("Female", customers.getValue("gender", "Asha", "98450"));
        // The saved service is the format chosen in the settings.
        assertEquals("Appointment", customers.getValue("service", "Asha", "98450"));

        NewApptActivity next = menu(main, R.id.action_new, NewApptActivity.class).get();
        AutoCompleteTextView name = next.findViewById(R.id.editText);
        // A throwaway ListView holds the name field's adapter, so its first suggestion can be read
        // and passed as the parent of the item click.
        ListView suggestions = new ListView(next);
        suggestions.setAdapter(name.getAdapter());
        assertEquals("Asha", suggestions.getItemAtPosition(0));
        name.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // Picking the suggested name fills in that customer's mobile.
        assertEquals("98450", ((EditText) next.findViewById(R.id.editText2)).getText().toString());
    }

    @Test
    public void thePickersFillTheDateAndTime() {
        open("Appointment", "1");
        tapField(screen, R.id.editText3, "datePicker");
        // The date picker is set 5 days ahead, and the field shows date(5).
        pickDate(screen, 5);
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) tapField(screen, R.id.editText4, "timePicker").getDialog();
        // 15:30 is set on the time dialog, and the field shows "03:30 PM" in the 12-hour format
        // with a zero-padded hour.
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(date(5), ((EditText) screen.findViewById(R.id.editText3)).getText().toString());
        assertEquals("03:30 PM", ((EditText) screen.findViewById(R.id.editText4)).getText().toString());
        // A field emptied, as a hardware keyboard can do, opens its picker on today.
        fill(screen, R.id.editText3, "");
        ((DatePickerDialog) tapField(screen, R.id.editText3, "datePicker").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pending main-looper work is run before the field is read.
        idle();
        assertEquals(date(0), ((EditText) screen.findViewById(R.id.editText3)).getText().toString());
    }
}
