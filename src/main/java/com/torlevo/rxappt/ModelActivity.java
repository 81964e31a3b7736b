/*
 * Builds four SMS text templates, for a booking, a reminder, a cancellation and an update, from
 * values saved in the default shared preferences, and shows each in its own editable field.
 * checkSettings loads those values into the activity's fields and opens SettingsActivity when a
 * required one is empty or was never set. resetMsgs reads the same fields, so checkSettings must
 * run before it, as onCreate does. Each reset button rebuilds one template and discards the user's
 * edits to it, while the four send buttons only show a placeholder toast. onResume rereads the
 * preferences, but a field changes only when its template is rebuilt.
 */
package com.torlevo.rxappt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class ModelActivity extends Activity {
	/**
	 * Cached copies of the saved settings, filled by checkSettings and read by resetMsgs; they
	 * hold the values from the last load, not live preference values.
	 */
	SharedPreferences appPreferences;
	Boolean sp_Booking;
	String sp_Format, sp_Count, sp_Salutation, sp_Business, sp_Title, sp_Contact;
/**
 * Application context, set in onCreate; the listeners and checkSettings use it for toasts and to
 * build the settings Intent.
 */
Context mContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_main);
		this.mContext = getApplicationContext();
		// Settings are loaded before the templates are built because resetMsgs reads sp_Format and
		// the other cached values; "all" matches no single tag, so all four fields are filled.
		checkSettings();
		resetMsgs("all");
	
		final EditText edt_Booking = (EditText) findViewById(R.id.edt_Booking);
		final EditText edt_Reminder = (EditText) findViewById(R.id.edt_Reminder);
		final EditText edt_Cancellation = (EditText) findViewById(R.id.edt_Cancellation);
		final EditText edt_Update = (EditText) findViewById(R.id.edt_Update);
       
        final ImageButton ibt_booking = (ImageButton) findViewById(R.id.ibt_booking);
        ImageButton ibt_BookReset = (ImageButton) findViewById(R.id.ibt_BookReset);
        ImageButton ibt_RemReset = (ImageButton) findViewById(R.id.ibt_RemReset);
        ImageButton ibt_CancelReset = (ImageButton) findViewById(R.id.ibt_CancelReset);
        ImageButton ibt_UpdReset = (ImageButton) findViewById(R.id.ibt_UpdReset);
        
        //onclick listeners to reset the respective textfields.
        ibt_BookReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilding from the current settings overwrites whatever the user typed in this
				// field.
				resetMsgs("book");
			}
		});
        ibt_RemReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetMsgs("remind");
			}
		});
        ibt_CancelReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetMsgs("cancel");
			}
		});
        ibt_UpdReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetMsgs("upd");
			}
		});
        
        
        // The booking, reminder, cancellation and update buttons only show a toast; none of them
        // sends the text in its field.
        ibt_booking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "Feature to be added soon!", Toast.LENGTH_SHORT).show();
			}
		});
        
        
        
        
        ImageButton ibt_Reminder = (ImageButton) findViewById(R.id.ibt_Reminder);
        ibt_Reminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
			Toast.makeText(mContext, "Feature to be added soon!", Toast.LENGTH_SHORT).show();
			}
		});
		

        ImageButton ibt_Cancellation = (ImageButton) findViewById(R.id.ibt_Cancellation);
        ibt_Cancellation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
			Toast.makeText(mContext, "Feature to be added soon!", Toast.LENGTH_SHORT).show();
			}
		});


        ImageButton ibt_Update = (ImageButton) findViewById(R.id.ibt_Update);
        ibt_Update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
			Toast.makeText(mContext, "Feature to be added soon!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	

	/**
	 * Inflates menu_main; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the settings each time the activity comes to the front, including on return from
		// SettingsActivity; the templates already on screen stay as they are until a reset button
		// rebuilds them.
		checkSettings();
	}
	
	/**
	 * Reloads every setting from the default preferences; a missing string key gets the default
	 * "Check", and sp_Booking defaults to true.
	 */
	private void checkSettings() {
		appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sp_Booking = appPreferences.getBoolean("sp_Booking", true);
		sp_Format = appPreferences.getString("sp_Format", "Check");
		sp_Count = appPreferences.getString("sp_Count", "Check");
		sp_Salutation = appPreferences.getString("sp_Salutation", "Check");
		sp_Business = appPreferences.getString("sp_Business", "Check");
		sp_Title = appPreferences.getString("sp_Title", "Check");
		sp_Contact = appPreferences.getString("sp_Contact", "Check");
		// Settings count as incomplete when format, salutation, business, title or contact is
		// empty or still the "Check" default, which means it was never saved.
		if (sp_Booking.equals("") || sp_Format.equals("") || sp_Salutation.equals("") || sp_Business.equals("") || sp_Title.equals("") || sp_Contact.equals("") || 
				sp_Format.equals("Check") || sp_Salutation.equals("Check") || sp_Business.equals("Check") || sp_Title.equals("Check") || sp_Contact.equals("Check")) {
			Toast.makeText(getApplicationContext(), "Please complete settings!", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext, SettingsActivity.class);
			// The new values are not read here on return; onResume picks them up when the user
			// comes back.
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * checkTag picks the field to rebuild: "book", "remind", "cancel" or "upd" sets just that one,
	 * and any other tag sets all four. All four templates are built first from sp_Format, then
	 * only the chosen ones are written.
	 */
	private void resetMsgs(String checkTag) {
		EditText edt_Booking = (EditText) findViewById(R.id.edt_Booking);
		EditText edt_Reminder = (EditText) findViewById(R.id.edt_Reminder);
		EditText edt_Cancellation = (EditText) findViewById(R.id.edt_Cancellation);
		EditText edt_Update = (EditText) findViewById(R.id.edt_Update);
		
		String sMsg1 = "";
		String sMsg2 = ""; 
        String sMsg3 = ""; 
        String sMsg4 = "";
        // Set by the format switch when sp_Format matches no known format; it stops the second
        // switch from overwriting the prompt text.
        Boolean settings_Incomplete = false;
        
        // Three appointment formats share one set of wording. Title and contact are joined with no
        // space between them, so a title of "Dr. " and contact "Lee" give "Dr. Lee", while a title
        // of "Dr." gives "Dr.Lee".
        switch(sp_Format) {
        case "Appointment":
        case "Clinic Appointment":
        case "Doctor Appointment":
        		sMsg1 = sp_Salutation +" <Name>, Your Appointment with "+sp_Title+sp_Contact+", is on <Date> at <Time>. Thanks-"+sp_Business+".";
				sMsg2 = sp_Salutation +" <Name>, This is to remind your appointment with "+sp_Title+sp_Contact+", on <Date> at <Time>. Thanks-"+sp_Business+".";
				sMsg3 = sp_Salutation +" <Name>, Your Appointment with "+sp_Title+sp_Contact+", on <Date> at <Time> is cancelled. Thanks-"+sp_Business+".";
				sMsg4 = sp_Salutation +" <Name>, Your Appointment with "+sp_Title+sp_Contact+", is updated to <Date> at <Time>. Thanks-"+sp_Business+".";
				break;
        // Booking formats leave <Name>, <Date>, <Time> and, for rooms and tables, <Room> or
        // <Table> as literal placeholders for the user to replace in the field; they do not use
        // the title setting.
        case "Booking":
        		sMsg1 = sp_Salutation +" <Name>, Your Booking on <Date> at <Time> has been confirmed. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				sMsg2 = sp_Salutation +" <Name>, This is to remind your Confirmed Booking on <Date> at <Time>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				sMsg3 = sp_Salutation +" <Name>, Your Booking on <Date> at <Time> has been cancelled. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				sMsg4 = sp_Salutation +" <Name>, Your Booking has been updated to <Date> at <Time>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				break;
		case "Room Booking":
				sMsg1 = sp_Salutation +" <Name>, Your Room has been booked on <Date> at <Time>. <Room>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				sMsg2 = sp_Salutation +" <Name>, This is a reminder about the Room you have booked on <Date> at <Time>. <Room>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				sMsg3 = sp_Salutation +" <Name>, Your Room booked on <Date> at <Time> is cancelled. <Room>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				sMsg4 = sp_Salutation +" <Name>, Your Room Booking is updated to <Date> at <Time>. <Room>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				break;
		case "Table Booking":
				sMsg1 = sp_Salutation +" <Name>, Your Table has been booked on <Date> at <Time>. <Table>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				sMsg2 = sp_Salutation +" <Name>, This is a reminder about the Table you have booked on <Date> at <Time>. <Table>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				sMsg3 = sp_Salutation +" <Name>, Your Table booked on <Date> at <Time> is cancelled. <Table>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				sMsg4 = sp_Salutation +" <Name>, Your Table Booking is updated to <Date> at <Time>. <Table>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
				break;
		case "Service":
			   	sMsg1 = sp_Salutation +" <Name>, Your Service has been booked for <Date> at <Time>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
			   	sMsg2 = sp_Salutation +" <Name>, This is to remind your service booked on <Date> at <Time>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
			   	sMsg3 = sp_Salutation +" <Name>, Your Service booked for <Date> at <Time> is cancelled. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
			   	sMsg4 = sp_Salutation +" <Name>, Your Service has been rescheduled for <Date> at <Time>. Contact Person-"+sp_Contact+". Thanks-"+sp_Business+".";
			   	break;
		// Unknown or unset formats, including the "Check" default, put a prompt in all four fields
		// whatever checkTag asked for.
		default:
				settings_Incomplete=true;
				edt_Booking.setText("Please complete Settings !");
				edt_Reminder.setText("Please complete Settings !");
				edt_Cancellation.setText("Please complete Settings !");
				edt_Update.setText("Please complete Settings !");
        }
      
        // Example: resetMsgs("remind") with format "Service" sets only edt_Reminder to the service
        // reminder text; the other three fields keep their current content.
        switch(checkTag) {
	        case "book": if(!settings_Incomplete) {
	    		edt_Booking.setText(sMsg1);
	        	}
	            break;
	        case "remind": if(!settings_Incomplete) {
				edt_Reminder.setText(sMsg2);
	        	}
	            break;
	        case "cancel": if(!settings_Incomplete) {
				edt_Cancellation.setText(sMsg3);
	        	}
	            break;
	        case "upd": if(!settings_Incomplete) {
				edt_Update.setText(sMsg4);
	        	}
	            break;
	        default: if(!settings_Incomplete) {
	        		 edt_Booking.setText(sMsg1);
	        		 edt_Reminder.setText(sMsg2);
	        		 edt_Cancellation.setText(sMsg3);
	        		 edt_Update.setText(sMsg4);
	        	}
				break;
        }
        
        
		
	}
		
}
