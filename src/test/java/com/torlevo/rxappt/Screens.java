/*
 * Helpers that play user actions on the app's screens through Robolectric shadows, then drain the
 * main looper so each action's posted work has run before the caller asserts. Navigation is
 * recorded, not performed: follow reads the last intent a screen started and builds the target
 * activity from it, and menu and settings both build on follow. Settings are filled by tapping
 * preferences and answering their dialogs. Other helpers fill and submit the booking form, read
 * list rows, pick spinner labels and dates, and answer dialogs. Dates come from the current
 * calendar, so expected texts differ from day to day.
 */
package com.torlevo.rxappt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import phone.SmsService;

/** What a user does on the screens, shared by the tests. */
final class Screens {

    private Screens() {
    }

    /**
     * Runs every task queued on the main looper up to the current time. Most helpers end with this
     * call.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity launch() {
        // The SMS service is registered before the main screen is built, so any SMS the app sends
        // through SmsManager can find it. Calling launch again in the same test gives a new screen
        // that reads what earlier steps stored.
        SmsService.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** Starts the activity that the last startActivity asked for. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, so each started activity can be
        // followed only once. A null intent or a different target fails, and the message shows the
        // intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        // The intent is passed on so the new screen gets the extras it was started with.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> ActivityController<T> menu(Activity from, int itemId, Class<T> type) {
        // Clicking the item runs the activity's options-item handling, which is expected to start
        // type.
        shadowOf(from).clickMenuItem(itemId);
        return follow(from, type);
    }

    /** The settings screen, opened from the launcher's menu, filled in as a new user would. */
    static void settings(MainActivity main, String format, String count) {
        fillSettings(menu(main, R.id.action_settings, SettingsActivity.class), format, count);
    }

    static void fillSettings(ActivityController<SettingsActivity> controller, String format, String count) {
        SettingsActivity settings = controller.get();
        choose(settings, "mFormat", format);
        enter(settings, "mSalutation", "Dear");
        enter(settings, "mBusiness", "Smile Clinic");
        // The trailing space is part of the stored value; expected texts show the result as "Dr.
        // Rao".
        enter(settings, "mTitle", "Dr. ");
        enter(settings, "mContact", "Rao");
        choose(settings, "mCount", count);
        // The settings screen is then torn down, as when the user leaves it, before the caller
        // continues.
        controller.pause().stop().destroy();
        idle();
    }

    /** Taps a preference of the settings screen and returns the dialog it opens, if any. */
    static Dialog click(SettingsActivity settings, String key) {
        // Finds the position that holds key in the root adapter and clicks it there, as a tap on
        // the screen would. For a dialog preference this opens its dialog. An unknown key clicks
        // nothing.
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (((Preference) screen.getRootAdapter().getItem(i)).getKey().equals(key)) {
                screen.onItemClick(null, null, i, i);
            }
        }
        idle();
        Preference preference = settings.findPreference(key);
        // Only a DialogPreference has a dialog to return; any other kind of preference gives null.
        return preference instanceof DialogPreference ? ((DialogPreference) preference).getDialog() : null;
    }

    static void enter(SettingsActivity settings, String key, String value) {
        AlertDialog dialog = (AlertDialog) click(settings, key);
        ((EditTextPreference) settings.findPreference(key)).getEditText().setText(value);
        // The text is set in the preference's EditText, which the open dialog shows, and OK is
        // pressed so the preference takes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void choose(SettingsActivity settings, String key, String value) {
        AlertDialog dialog = (AlertDialog) click(settings, key);
        // findIndexOfValue maps the stored value to its row in the list, so choose expects a
        // value, not an entry label.
        shadowOf(dialog).clickOnItem(((ListPreference) settings.findPreference(key)).findIndexOfValue(value));
        idle();
    }

    /** dd/MM/yyyy and yyyyMMdd of today plus days. */
    static String date(int days) {
        // Adding days rolls over months and years: the last day of a month plus 1 gives day 01 of
        // the next month. One is added to the month because Calendar months start at zero.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return String.format("%02d/%02d/%d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
    }

    static String key(int days) {
        // Reorders the day, month and year parts into yyyyMMdd, the key form the tests pass to the
        // tables. The zero padding from date keeps the key at eight digits.
        String[] d = date(days).split("/");
        return d[2] + d[1] + d[0];
    }

    /** The text of the last SMS sent, its parts joined. */
    static String lastSms() {
        // Reads the multipart send recorded by the SmsManager shadow and joins its parts with no
        // separator, so a split text reads whole again.
        return String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
    }

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fills the fields in form order, then clicks submit. ToolsTabTest books three times through
     * one screen this way.
     */
    static void book(NewApptActivity screen, String name, String mobile, String date, String time, boolean sms) {
        fill(screen, R.id.editText, name);
        fill(screen, R.id.editText2, mobile);
        fill(screen, R.id.editText3, date);
        fill(screen, R.id.editText4, time);
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(sms);
        screen.findViewById(R.id.button3).performClick();
        idle();
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Uses each adapter item's toString, so rows, including the placeholder row, compare
            // as text.
            rows.add(list.getItemAtPosition(i).toString());
        }
        return rows;
    }

    /**
     * Every matching label is selected in turn, so the last match wins, and a missing label leaves
     * the selection unchanged. The selection listener's work runs during the idle at the end.
     */
    static void select(Activity activity, int spinnerId, String label) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    /** The title of the latest support AlertDialog. */
    static String title() {
        // Works only for appcompat dialogs, whose title view carries the support library id; a
        // framework AlertDialog has no such view.
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    /** Presses a button of the latest dialog. */
    static void answer(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The framework and support AlertDialog types are unrelated classes, so each needs its own
        // cast to reach getButton.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idle();
    }

    /** Taps a button, which a user can only do while it is enabled. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Refusing a disabled view keeps a test from doing something a user could not.
        if (!view.isEnabled()) {
            throw new AssertionError("disabled: " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    /** Taps a date or time field, which opens its picker. */
    static DialogFragment tapField(Activity activity, int id, String tag) {
        // The field reacts to a touch-up, so a bare ACTION_UP is dispatched. The picker is then
        // looked up as a fragment by its tag, which gives null if none opened.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Sets the open date picker to today plus days and presses OK. */
    static void pickDate(Activity activity, int days) {
        // Expects a picker fragment tagged datePicker to be showing, as tapField or a spinner
        // choice opens it. updateDate takes the zero-based Calendar month as it is.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Long-taps a row and picks the context menu item. */
    static void longTap(ListView list, int position, int itemId) {
        // getChildAt counts laid-out children, so position matches the adapter position only while
        // the list is scrolled to the top.
        list.getChildAt(position).performLongClick();
        idle();
        // The context menu shows as an AlertDialog whose list items are MenuItems. The one with
        // itemId is clicked.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        idle();
    }
}
