package com.torlevo.rxappt;

import static com.torlevo.rxappt.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    /**
     * The Application supplies context for CustomerHelper and AutoTextHelper and takes the
     * READ_CONTACTS grant.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private CustomerActivity customers(MainActivity main) {
        // The customers button on the main screen starts CustomerActivity, which is then followed
        // and built.
        tap(main, R.id.ibt_Customers);
        return follow(main, CustomerActivity.class).get();
    }

    /**
     * This is the label that counts the rows; it changes between singular and plural and, in
     * clinic formats, reads as patients.
     */
    private static String count(CustomerActivity screen) {
        return ((TextView) screen.findViewById(R.id.txt_Customers)).getText().toString();
    }

    @Test
    public void addViewAndDeleteACustomer() {
        MainActivity main = launch();
        CustomerActivity list = customers(main);
        assertEquals("0 Customers", count(list));
        // The fab only shows a snackbar, and its action is what opens AddCustActivity.
        tap(list, R.id.fab);
        TextView snackbar = list.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("New Customer", snackbar.getText().toString());
        tap(list, android.support.design.R.id.snackbar_action);
        AddCustActivity add = follow(list, AddCustActivity.class).get();

        fill(add, R.id.txt_Auto_CustName, "Asha");
        fill(add, R.id.edt_CustContact, "98450");
        ((RadioButton) add.findViewById(R.id.rad_Female)).setChecked(true);
        fill(add, R.id.edt_Service, "Dental");
        fill(add, R.id.edt_Notes, "Allergic");
        tap(add, R.id.btn_SaveCustomer);
        assertEquals("Customer Saved Successfully", ShadowToast.getTextOfLatestToast());

        list = customers(main);
        // One customer gives the singular "1 Customer", against "0 Customers" before.
        assertEquals("1 Customer", count(list));
        ListView rows = list.findViewById(R.id.lst_Customers);
        assertEquals(asList("Name: Asha -> Contact: 98450"), rows(rows));

        longTap(rows, 0, R.id.action_view);
        ViewCustActivity view = follow(list, ViewCustActivity.class).get();
        assertEquals("Asha", ((EditText) view.findViewById(R.id.txt_Auto_CustName)).getText().toString());
        assertEquals("Allergic", ((EditText) view.findViewById(R.id.edt_Notes)).getText().toString());
        assertEquals("Dental", ((EditText) view.findViewById(R.id.edt_Service)).getText().toString());
        assertTrue(((RadioButton) view.findViewById(R.id.rad_Female)).isChecked());
        // The view screen is read-only, with the save button and fields disabled.
        assertFalse(view.findViewById(R.id.btn_SaveCustomer).isEnabled());
        assertFalse(view.findViewById(R.id.edt_Notes).isEnabled());

        longTap(rows, 0, R.id.action_update);
        assertEquals("Feature to be added in next update!", ShadowToast.getTextOfLatestToast());

        longTap(rows, 0, R.id.action_delete);
        assertEquals("Delete Asha from RxAppt?", title());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Customer Deleted", ShadowToast.getTextOfLatestToast());
        // This is the same list screen, so the delete refreshes its count and rows without a
        // relaunch.
        assertEquals("0 Customers", count(list));
        // With no rows left, the list shows the single entry "None Found".
        assertEquals(asList("None Found"), rows(rows));
    }

    /**
     * Dashes in the name and contact are kept whole when viewing, and deleting by that name and
     * contact removes the row.
     */
    @Test
    public void aNameAndContactWithDashesAreViewedAndDeletedWhole() {
        MainActivity main = launch();
        AddCustActivity add = Robolectric.buildActivity(AddCustActivity.class).setup().get();
        fill(add, R.id.txt_Auto_CustName, "Ann-Marie");
        fill(add, R.id.edt_CustContact, "98450-11111");
        tap(add, R.id.btn_SaveCustomer);

        CustomerActivity list = customers(main);
        ListView rows = list.findViewById(R.id.lst_Customers);
        longTap(rows, 0, R.id.action_view);
        ViewCustActivity view = follow(list, ViewCustActivity.class).get();
        assertEquals("Ann-Marie", ((EditText) view.findViewById(R.id.txt_Auto_CustName)).getText().toString());
        assertEquals("98450-11111", ((EditText) view.findViewById(R.id.edt_CustContact)).getText().toString());

        longTap(rows, 0, R.id.action_delete);
        assertEquals("Delete Ann-Marie from RxAppt?", title());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Customer Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("0 Customers", count(list));
    }

    /**
     * Empty fields are refused in order, name before contact, and nothing is saved. The "Clinic
     * Appointment" format makes the label read "0 Patients".
     */
    @Test
    public void emptyNameOrContactIsRefusedAndClinicsSayPatient() {
        MainActivity main = launch();
        settings(main, "Clinic Appointment", "1");
        AddCustActivity add = Robolectric.buildActivity(AddCustActivity.class).setup().get();
        tap(add, R.id.btn_SaveCustomer);
        assertEquals("***Enter Name***", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.txt_Auto_CustName, "Asha");
        tap(add, R.id.btn_SaveCustomer);
        assertEquals("***Enter Contact Number***", ShadowToast.getTextOfLatestToast());

        assertEquals("0 Patients", count(customers(main)));
    }

    /** The phone's contacts: name, has a number, and the numbers. */
    public static class Contacts extends ContentProvider {
        /**
         * The list is static so the provider instance that Robolectric creates reads the same
         * people the test adds. Each entry is {name, number or null}, and its index serves as the
         * contact id.
         */
        static final List<Object[]> PEOPLE = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Queries on Phone.CONTENT_URI return number rows; any other URI returns every person
            // with HAS_PHONE_NUMBER set to 1 or 0.
            boolean phones = uri.equals(Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{Phone.CONTACT_ID, Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (int id = 0; id < PEOPLE.size(); id++) {
                Object[] person = PEOPLE.get(id);
                if (!phones) {
                    // For example, Dev at index 3 has a null number, so Dev is listed with a
                    // has-number value of 0.
                    cursor.addRow(new Object[]{person[0], id, person[1] == null ? 0 : 1});
                } else if (person[1] != null && args[0].equals(String.valueOf(id))) {
                    cursor.addRow(new Object[]{id, person[1]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // These tests only query the provider. The other operations return null or 0 and
            // change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void firstOpeningImportsTheNewContactsAsSuggestions() {
        // AsyncTask work runs inline on the calling thread, so the import finishes inside activity
        // setup, and idle() then drains the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The static list is cleared so no earlier test's people are left over.
        Contacts.PEOPLE.clear();
        Contacts.PEOPLE.add(new Object[]{"Asha", "11111"});
        Contacts.PEOPLE.add(new Object[]{"Bina", "22222"});
        Contacts.PEOPLE.add(new Object[]{"Chen", "33333"});
        Contacts.PEOPLE.add(new Object[]{"Dev", null});
        launch();
        // Asha is already a customer, with a different number, so her contact is not offered.
        new CustomerHelper(app).insertCustomer("Asha", "98450", "Female", "Appointment", "");

        // With READ_CONTACTS not granted, the first opening only starts PermissionsActivity.
        follow(Robolectric.buildActivity(AddCustActivity.class).setup().get(), PermissionsActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddCustActivity importing = Robolectric.buildActivity(AddCustActivity.class).setup().get();
        idle();
        AutoCompleteTextView name = importing.findViewById(R.id.txt_Auto_CustName);
        ListView offered = new ListView(importing);
        offered.setAdapter(name.getAdapter());
        // The offered names are Bina and Chen: Asha is already a customer, and Dev has no number.
        assertEquals(asList("Bina", "Chen"), rows(offered));
        name.getOnItemClickListener().onItemClick(offered, null, 1, 1);
        // Picking Chen at index 1 fills the contact with Chen's number from the provider.
        assertEquals("33333", ((EditText) importing.findViewById(R.id.edt_CustContact)).getText().toString());

        Contacts.PEOPLE.add(new Object[]{"Eli", "55555"});
        Robolectric.buildActivity(AddCustActivity.class).setup();
        idle();
        // Eli, added after the import, is not picked up by a later opening, so the stored names
        // stay Bina and Chen.
        assertEquals(asList("Bina", "Chen"), new AutoTextHelper(app).getNames());
    }
}
