/*
 * Checks the launcher screen on a fresh start. After setup and draining the main looper, the test
 * expects a table-creation toast, "Today" preselected in the period spinner, and a list holding
 * one placeholder row.
 */
package com.torlevo.rxappt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartCreatesTablesAndListsNoAppts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work posted to the main looper during setup only runs here. Asserting before this idle
        // could find no toast yet or an unfilled list.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tables Created", ShadowToast.getTextOfLatestToast());
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals("Today", spinner.getSelectedItem().toString());
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("No Appts", list.getItemAtPosition(0));
    }
}
