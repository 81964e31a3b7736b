/*
 * Copies device contacts into the customer autocomplete store behind a non-cancelable progress
 * dialog. doInBackground runs loadData. loadData seeds a name list from CustomerHelper and walks
 * every contact that has a display name. It skips names already in that list, and for each contact
 * with a phone number it keeps the first number and saves the name and number through
 * AutoTextHelper.insertCustomer. onPostExecute then dismisses the dialog and attaches the names
 * from AutoTextHelper to the activity's txt_Auto_CustName field.
 */
package com.torlevo.rxappt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

    public class contactFirstLoad  extends AsyncTask<Void,Integer, Long> {

        /**
         * The names list holds both stored and imported names for duplicate checks. The contacts
         * list holds only imported numbers, so indexes in the two lists do not line up.
         */
        List <String> List_Contacts_Names=null;
        List <String> List_Contacts_Contacts=null;
        Activity mActivity;
        private ProgressDialog dialog;
        private Context context;

        /**
         * The dialog is shown on the caller's thread in the constructor; only onPostExecute
         * dismisses it.
         */
        public contactFirstLoad(Activity activity) {

            mActivity=activity;

            this.context = activity;
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Initializing... Please wait!");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            if (!dialog.isShowing()) {dialog.show();}

            mActivity=activity;
        }

        protected void onPreExecute(Void... params) {
            super.onPreExecute();}

        protected Long doInBackground(Void... params) {

            long mTot=0;

            loadData();

            return mTot;
        }

        private void loadData() {

            // Fresh lists are built on each run, so nothing carries over between runs.
            List_Contacts_Names = new ArrayList<String>();
            List_Contacts_Contacts = new ArrayList<String>();
            List_Contacts_Names.clear();
            List_Contacts_Contacts.clear();

            CustomerHelper cHelper=new CustomerHelper(mActivity);
            AutoTextHelper aHelper=new AutoTextHelper(mActivity);

            // Stored customer names are loaded first, so a contact whose name is already a
            // customer is not imported again.
            if(Integer.parseInt(cHelper.getCount())>0){
                List_Contacts_Names.addAll(cHelper.getSpecific("name"));
            }

            ContentResolver cr1=mActivity.getContentResolver();

            String[] q_proj1 = new String[] {
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
            };

            Cursor mCursor1 = cr1.query(ContactsContract.Contacts.CONTENT_URI,
                    q_proj1, null, null, null);

            int k=0;

            if (mCursor1.moveToFirst()) {

                do{

                    Boolean checkDup=false;
                    Boolean tryNull=false;

                    // Contacts without a display name are skipped.
                    tryNull = mCursor1.isNull(0);

                    if(tryNull==false){

                        // This is a linear scan per contact. Names added earlier in this same loop
                        // count too, so of two contacts with one name only the first is imported.
                        for(int i=0;i<List_Contacts_Names.size();i++){
                            if(List_Contacts_Names.get(i).equals(mCursor1.getString(0)))
                                checkDup=true;
                        }

                        if(checkDup==false){

                            // Check for has phone numbers
                            if (Integer.parseInt(mCursor1.getString(
                                    mCursor1.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                // Query the contact's phone numbers; only the first one is kept
                                String id= mCursor1.getString(mCursor1.getColumnIndex(ContactsContract.Contacts._ID));
                                // The contact ID is bound to the ? placeholder rather than joined
                                // into the selection text.
                                Cursor pCur = cr1.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                                int j=0;
                                while (pCur.moveToNext()) {
                                    // j limits the import to the first number; later phone rows
                                    // are still iterated but ignored.
                                    if(j==0){
                                        String phoneNumber = pCur.getString(
                                                pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                        // String concatenation turns a null NUMBER into the text
                                        // "null" instead of leaving it null.
                                        phoneNumber = phoneNumber + "";
                                        List_Contacts_Contacts.add(phoneNumber);
                                        List_Contacts_Names.add(mCursor1.getString(0));
                                        aHelper.insertCustomer(mCursor1.getString(0),phoneNumber );
                                        j=j+1;
                                        k=k+1;
                                    }
                                }
                                pCur.close();

                            }
                        }

                    }
                }while (mCursor1.moveToNext());
            }

            // The phone cursor is closed inside the loop, and this closes the contacts cursor
            // after the walk ends.
            mCursor1.close();
        }
        /**
         * Closes the dialog and offers the stored names, imported ones included, in the name field
         * of the screen that started the import.
         */
        protected void onPostExecute(Long result) {

                if (dialog.isShowing()) {dialog.dismiss();}
                // The suggestions come from AutoTextHelper.getNames, not from the lists built in
                // loadData.
                AutoCompleteTextView txt_Auto_CustName = (AutoCompleteTextView) mActivity.findViewById(R.id.txt_Auto_CustName);
                txt_Auto_CustName.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_dropdown_item_1line, new AutoTextHelper(mActivity).getNames()));

        }

    }
