/*
 * Shows one stored customer read-only by reusing the add-customer layout. The name and contact
 * come from the launching Intent extras "pass_Customer" and "pass_Contact". Notes, service and
 * gender are then looked up through CustomerHelper.getValue, using that same pair as the key.
 * Every text field and the save button are disabled and the gender radio buttons are made
 * unclickable, so nothing on the screen can be changed or saved.
 */
package com.torlevo.rxappt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ViewCustActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the add screen; this activity only fills it in and locks it.
        setContentView(R.layout.activity_add_cust);

        String pass_Customer=getIntent().getStringExtra("pass_Customer");
        String pass_Contact=getIntent().getStringExtra("pass_Contact");

        AutoCompleteTextView txt_Auto_CustName= (AutoCompleteTextView) findViewById(R.id.txt_Auto_CustName);
        txt_Auto_CustName.setText(pass_Customer);
        txt_Auto_CustName.setEnabled(false);

        EditText edt_CustContact= (EditText) findViewById(R.id.edt_CustContact);
        edt_CustContact.setText(pass_Contact);
        edt_CustContact.setEnabled(false);

        CustomerHelper cHelper=new CustomerHelper(getApplicationContext());

        EditText edt_Notes= (EditText) findViewById(R.id.edt_Notes);
        // getValue takes a column name plus the customer/contact pair that identifies the row.
        edt_Notes.setText(cHelper.getValue("notes",pass_Customer,pass_Contact));
        edt_Notes.setEnabled(false);

        EditText edt_Service= (EditText) findViewById(R.id.edt_Service);
        edt_Service.setText(cHelper.getValue("service",pass_Customer,pass_Contact));
        edt_Service.setEnabled(false);

        RadioGroup group = (RadioGroup)findViewById(R.id.radioGroup);

        final ImageView img_Customer = (ImageView) findViewById(R.id.img_Customer);

        RadioButton rBtn_Gender_M = (RadioButton) findViewById(R.id.rad_Male);
        RadioButton rBtn_Gender_F = (RadioButton) findViewById(R.id.rad_Female);
        RadioButton rBtn_Gender_N = (RadioButton) findViewById(R.id.rad_Neutral);

        // Matching is exact and case-sensitive: any gender value other than "Male" or "Female"
        // falls to the Neutral image and button. getValue is queried again for the second test
        // instead of reusing the first result.
        if(cHelper.getValue("gender",pass_Customer,pass_Contact).equals("Male") ){
            img_Customer.setImageDrawable(getResources().getDrawable(R.drawable.img_user_male));
            rBtn_Gender_M.setChecked(true);
        }
        else if(cHelper.getValue("gender",pass_Customer,pass_Contact).equals("Female")){
            img_Customer.setImageDrawable(getResources().getDrawable(R.drawable.img_user_female));
            rBtn_Gender_F.setChecked(true);
        }
        else {
            img_Customer.setImageDrawable(getResources().getDrawable(R.drawable.img_user_neutral));
            rBtn_Gender_N.setChecked(true);
        }

        // Unclickable rather than disabled, which keeps the checked choice while blocking any
        // change.
        rBtn_Gender_M.setClickable(false);
        rBtn_Gender_F.setClickable(false);
        rBtn_Gender_N.setClickable(false);

        Button btn_SaveCustomer = (Button) findViewById(R.id.btn_SaveCustomer);
        // The shared layout's save button is relabelled and disabled so the save action cannot run
        // here.
        btn_SaveCustomer.setText("View");
        btn_SaveCustomer.setEnabled(false);
    }
}
