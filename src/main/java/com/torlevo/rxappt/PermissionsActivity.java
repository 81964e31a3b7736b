/*
 * Asks at runtime for the SMS, phone-call and contacts permissions listed in PERMISSIONS. onCreate
 * starts the prompts only when at least one is missing; getCriticalPermissions then issues either
 * a single combined request or a request for one permission. onRequestPermissionsResult answers
 * with toasts and asks for the next missing permission, so the prompts come one after another. The
 * request code passed with each request is how the result handler knows which prompt was answered,
 * so each code must stay unique. Several outcomes ask the user to restart the app rather than
 * acting on the new grant.
 */
package com.torlevo.rxappt;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class PermissionsActivity extends AppCompatActivity {

	 // Permission request codes
	    static final int PERM_CONTACTS = 300;
	    static final int PERM_SMS_REQUEST = 100;
	    static final int PERM_PHONE_REQUEST = 200;
	    static final int PERM_ALL = 400;

	    /**
	     * Order matters for PERM_ALL: its result handler reads only grantResults[0], which is
	     * SEND_SMS.
	     */
	    static final String[] PERMISSIONS = new String[]{
	            Manifest.permission.SEND_SMS,
	            Manifest.permission.CALL_PHONE,
	            Manifest.permission.READ_CONTACTS,
	    };

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions);
		// Skips every prompt when hasPermissions reports all three granted, which is also its
		// answer on versions below Android 6.0.
		if (!hasPermissions(this, PERMISSIONS)) {
		getCriticalPermissions();
		}
		
	}
	
	
	
	  /**
	   * Returns false as soon as one permission is not granted. On versions before Android 6.0
	   * (M), where permissions are granted at install, or when context or the array is null, it
	   * returns true without checking.
	   */
	  public static boolean hasPermissions(Context context, String... permissions) {
	    	boolean hasAllPermissions = false;
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
	    		for (String permission : permissions) {
	    			if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	    				return false;
	    			}
	    		}
	    		hasAllPermissions = true;
	    	}
	    	else {
	    		hasAllPermissions = true;
	    	}
			return hasAllPermissions;
	    }
	  
	  
	  /**
	   * Makes one combined PERM_ALL request only when SMS, phone and contacts are all missing.
	   * Otherwise the first missing permission is requested under its own code, and
	   * onRequestPermissionsResult asks for the next one after the answer, as only one request may
	   * be open at a time.
	   */
	  @TargetApi(Build.VERSION_CODES.M)
	    public void getCriticalPermissions() {
	    	// SMS is missing here; the nested checks decide whether to ask for everything together
	    	// or to start with one permission.
	    	if (ContextCompat.checkSelfPermission(this,
	    				android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
	    			if (ContextCompat.checkSelfPermission(this,
		                    android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
	    				if (ContextCompat.checkSelfPermission(this,
			                    android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
	    					ActivityCompat.requestPermissions(this, PERMISSIONS, PERM_ALL);
	    				}else {
	    					// Reached with SMS still missing and contacts granted, so SMS is asked
	    					// for first, and its result handler then asks for phone.
	    					if (ContextCompat.checkSelfPermission(this,
			                        android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
			                    ActivityCompat.requestPermissions(this, new String[] {
			                        android.Manifest.permission.SEND_SMS }, PERM_SMS_REQUEST);
			                }else if (ContextCompat.checkSelfPermission(this,
			                        android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			                    ActivityCompat.requestPermissions(this, new String[] {
			                        android.Manifest.permission.CALL_PHONE }, PERM_PHONE_REQUEST);
			                }		
	    				}
	    			}else{
	    				// SMS is missing and phone is granted: contacts goes first and its handler
	    				// follows with SMS; if contacts is already granted, SMS is asked for
	    				// directly.
	    				if (ContextCompat.checkSelfPermission(this,
		                        android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
		                    ActivityCompat.requestPermissions(this, new String[] {
		                        android.Manifest.permission.READ_CONTACTS }, PERM_CONTACTS);
		                } else if (ContextCompat.checkSelfPermission(this,
			                    android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
	                    ActivityCompat.requestPermissions(this, new String[] {
	                        android.Manifest.permission.SEND_SMS }, PERM_SMS_REQUEST);
	                }
	    			}
	    	}else {
	    		// SMS is granted: ask for contacts, whose handler finds SMS granted and asks for
	    		// phone if needed, or else ask for phone alone.
	    		if (ContextCompat.checkSelfPermission(this,
	                    android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
	                ActivityCompat.requestPermissions(this, new String[] {
	                    android.Manifest.permission.READ_CONTACTS }, PERM_CONTACTS);
	            } else if (ContextCompat.checkSelfPermission(this,
	                    android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
	                ActivityCompat.requestPermissions(this, new String[] {
	                    android.Manifest.permission.CALL_PHONE }, PERM_PHONE_REQUEST);
	            }
	    	}
		
	} //End of Permission compat code.

	
	
	  @Override
	  public void onRequestPermissionsResult(
	            int requestCode, String[] permissions, int[] grantResults) {
	        // Example: with SMS and contacts missing and phone granted, PERM_CONTACTS comes first,
	        // its handler asks for SMS, and the SMS handler finds phone granted, so askIfMissing
	        // returns false and the chain ends.
	        switch (requestCode){
	            case PERM_SMS_REQUEST: {
	                // grantResults is empty when the prompt is dismissed without an answer, so the
	                // length check guards the index.
	                if (grantResults.length > 0
	                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                    Toast.makeText(this, "Thanks!", Toast.LENGTH_SHORT).show();
	                    Toast.makeText(this, "Please restart RxAppt!", Toast.LENGTH_SHORT).show();
	                }else if (ActivityCompat.shouldShowRequestPermissionRationale(
	                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	                    Toast.makeText(this, "RxAppt needs this Permission!", Toast.LENGTH_SHORT).show();
	                } else {
	                    // permission was NOT granted.
	                    Toast.makeText(
	                            getApplicationContext(),
	                            "Please grant SMS access to RxAppt!",
	                            Toast.LENGTH_SHORT).show();
	                }
	                // Runs whatever the answer was, so a denied SMS prompt still moves on to the
	                // phone prompt.
	                askIfMissing(Manifest.permission.CALL_PHONE, PERM_PHONE_REQUEST);
	                break;
	            }case PERM_PHONE_REQUEST: {
	                if (grantResults.length > 0
	                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                    Toast.makeText(this, "Thanks!", Toast.LENGTH_SHORT).show();
	                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
	                        this, Manifest.permission.WRITE_CALL_LOG)) {
	                    Toast.makeText(this, "RxAppt needs this Permission!", Toast.LENGTH_SHORT).show();
	                } else {
	                    // permission was NOT granted.
	                    Toast.makeText(
	                            getApplicationContext(),
	                            "Please grant Phone access to RxAppt!",
	                            Toast.LENGTH_SHORT).show();
	                }
	                // The phone prompt is last in every chain, so nothing further is requested.
	                break;
	            }
	            case PERM_CONTACTS: {
	                 if (grantResults.length > 0
	                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                    Toast.makeText(this, "Thanks!", Toast.LENGTH_SHORT).show();
	                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
	                        this, Manifest.permission.READ_CONTACTS)) {
	                    Toast.makeText(this, "RxAppt needs this Permission!", Toast.LENGTH_SHORT).show();
	                }  else {
	                    // permission was NOT granted.
	                    Toast.makeText(
	                            getApplicationContext(),
	                            "Please grant Contacts access to RxAppt!",
	                            Toast.LENGTH_SHORT).show();
	                }
	                // After contacts, ask for SMS; only when SMS is already granted does it ask
	                // for phone here, since the SMS handler asks for phone itself.
	                if (!askIfMissing(Manifest.permission.SEND_SMS, PERM_SMS_REQUEST)) {
	                    askIfMissing(Manifest.permission.CALL_PHONE, PERM_PHONE_REQUEST);
	                }
	                break;
	            } case PERM_ALL: {
               // Only the first result, SEND_SMS, decides the toast; the phone and contacts
               // answers do not affect it, and no follow-up request is made.
               if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Thanks! Please restart RxAppt.", Toast.LENGTH_SHORT).show();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "RxAppt needs this Permission to function properly!", Toast.LENGTH_SHORT).show();
                } else {
                    // permission was NOT granted.
                    Toast.makeText(
                            getApplicationContext(),
                            "Please grant required access to RxAppt!",
                            Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, "Please restart RxAppt!", Toast.LENGTH_SHORT).show();
                }
            }
            
	        } //end switch
	  } //End onRequestPermissionsResult

	  /**
	   * Requests one permission unless it is granted, and returns whether it did.
	   */
	  private boolean askIfMissing(String permission, int requestCode) {
	        // Returning false tells the caller that no prompt is open, so it may go on to ask for
	        // the next permission.
	        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
	            return false;
	        }
	        // The answer arrives later in onRequestPermissionsResult under requestCode, not as
	        // this method's result.
	        ActivityCompat.requestPermissions(this, new String[] {permission}, requestCode);
	        return true;
	  }
	  
	  

}
