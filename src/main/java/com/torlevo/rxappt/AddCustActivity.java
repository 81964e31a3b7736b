/*
 * Collects a new customer's name, contact, gender, service and notes, and saves them with name
 * suggestions drawn from the autotext table of AutoTextHelper. onCreate wires the screen. Picking
 * a suggested name fills the contact field with the stored contact, and the gender choice swaps
 * the portrait image. A launch counter in the default SharedPreferences makes the contact import
 * run once, or sends the user to PermissionsActivity first. Saving checks that name and contact
 * are filled, writes the record through CustomerHelper and, if that succeeds, adds the pair to the
 * suggestions table.
 */
package com.torlevo.rxappt;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class AddCustActivity extends AppCompatActivity {

    SharedPreferences appPreferences;
    /**
     * Copy of the launch counter, read back from preferences in onCreate; only a value of 1
     * triggers the contact import.
     */
    Integer sp_Contact_Sync = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cust);

        final AutoTextHelper  aHelper = new AutoTextHelper(getApplicationContext());
        final AutoCompleteTextView txt_Auto_CustName = (AutoCompleteTextView) findViewById(R.id.txt_Auto_CustName);
        // Suggestions are loaded once, when the screen is created, so pairs saved later appear
        // only after the activity is created again; a name stored with several contacts shows up
        // once per contact.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line,aHelper.getNames());

        txt_Auto_CustName.setAdapter(adapter);

        final EditText edt_CustContact = (EditText) findViewById(R.id.edt_CustContact);

        txt_Auto_CustName.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // getContact returns "0" when no autotext row has this name, and the last matched
                // contact when several do.
                edt_CustContact.setText(aHelper.getContact(adapterView.getItemAtPosition(position).toString()));
            }
        });

        final RadioGroup rGrp_Gender = (RadioGroup) findViewById(R.id.radioGroup);

        rGrp_Gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                ImageView img_Customer = (ImageView) findViewById(R.id.img_Customer);
                RadioButton rBtn_Gender = (RadioButton) findViewById(checkedId);

                // The image is chosen by the button's label, not its id: "Male" and "Female" get
                // their own drawables and any other label gets the neutral one.
                if (rBtn_Gender.getText().toString().equals("Male")) {
                    img_Customer.setImageDrawable(getResources().getDrawable(R.drawable.img_user_male));
                } else if (rBtn_Gender.getText().toString().equals("Female")) {
                    img_Customer.setImageDrawable(getResources().getDrawable(R.drawable.img_user_female));
                } else {
                    img_Customer.setImageDrawable(getResources().getDrawable(R.drawable.img_user_neutral));
                }
            }
        });

        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = appPreferences.edit();
        // Counts screen openings: an absent key reads as 0, so the first opening stores 1, the
        // second 2, and so on.
        editor.putInt("sp_Contact_Sync", appPreferences.getInt("sp_Contact_Sync",0)+1);
        editor.commit();

        /* Check the Settings Data */
        sp_Contact_Sync=appPreferences.getInt("sp_Contact_Sync",0);
        // Only the opening that brings the count to exactly 1 runs the import. For example, stored
        // 0 becomes 1 and loads, while stored 1 becomes 2 and skips, so the import happens once
        // per reset of the counter.
        if (sp_Contact_Sync == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                new contactFirstLoad(this).execute();
            } else {
                // Counted from 0 again, so the import runs on the first opening after the grant.
                editor.putInt("sp_Contact_Sync", 0);
                editor.commit();
                startActivity(new Intent(this, PermissionsActivity.class));
            }
        }

        Button btn_SaveCustomer = (Button) findViewById(R.id.btn_SaveCustomer);

        btn_SaveCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name is checked before contact, so with both empty only the name message shows;
                // service, notes and gender are not checked here.
                if (txt_Auto_CustName.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "***Enter Name***", Toast.LENGTH_SHORT).show();
                } else if (edt_CustContact.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "***Enter Contact Number***", Toast.LENGTH_SHORT).show();
                } else {
                    saveCustomer();
                }
            }
        });

    }

    /**
     * Reads the form again by view id instead of using the listener's local variables; gender is
     * taken from the label of the checked radio button.
     */
    private void saveCustomer() {

        AutoCompleteTextView txt_Auto_CustName = (AutoCompleteTextView) findViewById(R.id.txt_Auto_CustName);
        EditText edt_CustContact = (EditText) findViewById(R.id.edt_CustContact);
        EditText edt_Service = (EditText) findViewById(R.id.edt_Service);
        EditText edt_Notes = (EditText) findViewById(R.id.edt_Notes);
        RadioGroup rGrp_Gender = (RadioGroup) findViewById(R.id.radioGroup);

        int selectID = rGrp_Gender.getCheckedRadioButtonId();
        RadioButton rBtn_Gender = (RadioButton) findViewById(selectID);

        String ref_Name = txt_Auto_CustName.getText().toString();
        String ref_Contact = edt_CustContact.getText().toString();
        String ref_Gender = rBtn_Gender.getText().toString();
        String ref_Service = edt_Service.getText().toString();
        String ref_Notes = edt_Notes.getText().toString();

        CustomerHelper cHelper = new CustomerHelper(getApplicationContext());
        final AutoTextHelper  aHelper = new AutoTextHelper(getApplicationContext());
        Boolean insFlag = cHelper.insertCustomer(ref_Name, ref_Contact, ref_Gender, ref_Service,ref_Notes);

        // The suggestion pair is added only after the main insert has succeeded.
        if (insFlag) {
            // The pair is stored only when neither the name nor the contact is already in
            // autotext, so a known name with a new contact, or a new name with a known contact, is
            // left out.
            if (Integer.parseInt(aHelper.getCountColumn("name",ref_Name))==0 && Integer.parseInt(aHelper.getCountColumn("contact",ref_Contact))==0) {
                aHelper.insertCustomer(ref_Name, ref_Contact);
            }
            Toast.makeText(getApplicationContext(), "Customer Saved Successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Customer Not Saved - Error!", Toast.LENGTH_SHORT).show();
        }

    }
}
