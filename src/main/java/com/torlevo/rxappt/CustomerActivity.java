/*
 * Lists saved customers, or patients, and lets the user open, delete or add one. onCreate reads
 * the app settings first, because the display word "Customer" or "Patient" depends on the stored
 * format. It then wires the floating button, whose snackbar action opens AddCustActivity, and
 * attaches a context menu to the list. The list and its count line are rebuilt in
 * refresh_Customers on every onResume, so returning from adding or viewing shows current data;
 * they are rebuilt again after a successful delete. Long-pressing a row parses the name and
 * contact out of the row text and hands them to the delete dialog or to ViewCustActivity.
 */
package com.torlevo.rxappt;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class CustomerActivity extends AppCompatActivity {

    SharedPreferences appPreferences;

    /**
     * Text of the long-pressed row, set in onContextItemSelected.
     */
    String selectedName;

    ListView list_Customers;

    /**
     * Word used in the snackbar and the count line; it becomes "Patient" for the clinic and doctor
     * formats.
     */
    String cust_Who = "Customer";

    /**
     * Filled by checkSettings; a value of "Check" means the key was never stored.
     */
    String sp_Contact, sp_Business, sp_Title, sp_Salutation, sp_Count, sp_Format;
    Boolean sp_Booking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /* Check the Settings Data */
        checkSettings();

        // checkSettings has to run first, because it sets sp_Format, which is null until then.
        if (sp_Format.equals("Clinic Appointment") || sp_Format.equals("Doctor Appointment")) {
            cust_Who = "Patient";
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // change the color of fab
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#e0e0e0")));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the floating button only shows the snackbar; the add screen opens only
                // through its Add action, handled by addCustomer.
                Snackbar.make(view, "New " + cust_Who, Snackbar.LENGTH_LONG)
                        .setAction("Add", new addCustomer()).show();
            }

        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list_Customers = (ListView) findViewById(R.id.lst_Customers);
        registerForContextMenu(list_Customers); // Add this line only so that the context menu is attached to the listview

        list_Customers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A short tap only points the user to the long-press menu.
                Toast.makeText(getApplicationContext(), "Long Tap for More Options", Toast.LENGTH_SHORT).show();
            }
        });

    }

    //Coming back to this Activity through Back or Up
    @Override
    public void onResume(){
        super.onResume();
        // Refreshing here instead of in onCreate also covers the first display, since onResume
        // follows onCreate.
        refresh_Customers();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {

        MenuInflater inflater = getMenuInflater();
        // The same menu is shown for every row; the chosen row is resolved later from the menu
        // info.
        inflater.inflate(R.menu.context_customer, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        list_Customers = (ListView) findViewById(R.id.lst_Customers);

        // info.position indexes the adapter last set by refresh_Customers.
        selectedName = list_Customers.getItemAtPosition(info.position).toString();
        // A "None Found" row holds no customer, so every menu choice on it is consumed without
        // action.
        if (selectedName.equals("None Found")) {
            return true;
        } else {

            // The row reads "Name: <name> -> Contact: <contact>". Cutting at these fixed labels
            // keeps a name or contact that holds ':', '-' or '>' whole.
            int contactAt = selectedName.lastIndexOf(" -> Contact: ");
            // Example: for "Name: Ana -> Contact: 555", contactAt is 9, so the name is characters
            // 6 to 8, "Ana", and the contact starts at 9 + 13 = 22, giving "555".
            String customerName = selectedName.substring("Name: ".length(), contactAt);
            String customerContact = selectedName.substring(contactAt + " -> Contact: ".length());

            switch (item.getItemId()) {
                case R.id.action_delete:
                    try {
                        // trim() drops spaces around the values before they are matched with
                        // the stored ones.
                        alertDelete(customerName.trim(), customerContact.trim());
                    } catch (Exception e) {
                        // An exception while building the dialog is only printed, and the menu
                        // item is still reported as handled.
                        e.printStackTrace();
                    }

                    return true;

                case R.id.action_update:
                    // Update only shows a notice; no data changes.
                    Toast.makeText(this, "Feature to be added in next update!", Toast.LENGTH_SHORT).show();
                    return true;

                case R.id.action_view:

                    //Go to View Customer
                    Intent intent = new Intent(this, ViewCustActivity.class);
                    // The same trimmed values the delete path uses, passed under the keys
                    // pass_Customer and pass_Contact.
                    intent.putExtra("pass_Customer", customerName.trim());
                    intent.putExtra("pass_Contact", customerContact.trim());
                    startActivity(intent);

                    return true;

                default:

                    // Unknown item ids return false, leaving the item unhandled by this activity.
                    return false;

            }
        }
    }

    /**
     * Alert box Delete Customer Entry
     */
    private void alertDelete(final String pass_Name, final String pass_Contact) throws Exception {

        AlertDialog.Builder cBuilder = new AlertDialog.Builder(this);
        // Nothing is deleted until Continue is tapped; the title names the customer.
        cBuilder.setTitle("Delete " + pass_Name + " from RxAppt?");
        cBuilder.setIcon(R.mipmap.ic_launcher);

        cBuilder.setMessage("Do you want to delete this Customer from RxAppt? \n\n"
                + "Please Note: Appointments will not be deleted.");

        cBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                CustomerHelper customerHelper = new CustomerHelper(getApplicationContext());

                // Name and contact are both passed to CustomerHelper, and its boolean decides the
                // message and whether the list is reloaded.
                Boolean delFlag = customerHelper.deleteCustomer(pass_Name, pass_Contact);

                if (delFlag) {
                    Toast.makeText(getApplicationContext(), "Customer Deleted", Toast.LENGTH_SHORT).show();
                    // The list refreshes only on success, so a failed delete leaves the shown rows
                    // as they were.
                    refresh_Customers();
                } else {
                    Toast.makeText(getApplicationContext(), "Unable to delete Customer", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }

        });

        cBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        cBuilder.show();

    }

    /**
     * Opens the Add Customer screen
     */
    private class addCustomer implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {

            // When the user comes back from AddCustActivity, onResume reloads the list with the
            // new customer.
            Intent intent = new Intent(CustomerActivity.this, AddCustActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Refresh Customer List Display
     */
    private void refresh_Customers() {
        ListView list_Customers = (ListView) findViewById(R.id.lst_Customers);
        CustomerHelper cHelper = new CustomerHelper(getApplicationContext());

        /* Find the number of line items to display */
        cHelper.getCount();

        // Fetches all labels from sqlite
        List<String> labels = cHelper.getItems();

        // Displaying Customer Details in List View using Array Adapter
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.list_lines, labels);

        list_Customers.setAdapter(dataAdapter);

        TextView txt_Customers = (TextView) findViewById(R.id.txt_Customers);

        // Singular only for exactly one: 1 gives "1 Customer", while 0 and 3 give "0 Customers"
        // and "3 Customers". getCount returns a String, hence the parse.
        if (Integer.parseInt(cHelper.getCount()) == 1) {
            txt_Customers.setText(cHelper.getCount() + " " + cust_Who);
        } else {
            txt_Customers.setText(cHelper.getCount() + " " + cust_Who + "s");
        }
    }

    /**
     * Check Settings for Appointment Booking and Common Values
     */
    private Boolean checkSettings() {

        // Every value falls back to a default when its key is absent: true for booking and "Check"
        // for the strings.
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp_Booking = appPreferences.getBoolean("sp_Booking", true);
        sp_Format = appPreferences.getString("sp_Format", "Check");
        sp_Count = appPreferences.getString("sp_Count", "Check");
        sp_Salutation = appPreferences.getString("sp_Salutation", "Check");
        sp_Business = appPreferences.getString("sp_Business", "Check");
        sp_Title = appPreferences.getString("sp_Title", "Check");
        sp_Contact = appPreferences.getString("sp_Contact", "Check");

        Boolean isSettings = false;

        // isSettings is true when any tested value is empty or still the "Check" default, which
        // marks the settings as incomplete.
        if (sp_Booking.equals("") ||
                sp_Format.equals("") ||
                sp_Salutation.equals("") ||
                sp_Business.equals("") ||
                sp_Title.equals("") ||
                sp_Contact.equals("") ||

                sp_Format.equals("Check") ||
                sp_Salutation.equals("Check") ||
                sp_Business.equals("Check") ||
                sp_Title.equals("Check") ||
                sp_Contact.equals("Check")) {

            isSettings = true;
        }

        return isSettings;

    }

}
