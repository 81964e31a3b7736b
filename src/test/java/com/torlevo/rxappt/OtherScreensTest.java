/*
 * Exercises the permissions, sample and template screens under Robolectric. The permission tests
 * read the shadow's last recorded permission request, answer it through onRequestPermissionsResult
 * or a result intent, and check the toasts that follow. The sample and template tests first fill
 * the settings through the shared Screens helpers, so that screens built afterwards show texts for
 * the chosen format. The texts helper gathers view texts by id in the order given, so whole lists
 * can be compared at once.
 */
package com.torlevo.rxappt;

import static com.torlevo.rxappt.Screens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * This is the shared test application. Its shadow grants and denies permissions, and screens
     * built afterwards see those grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the texts in the order the ids are given. Each id must name a TextView or a subclass
     * such as EditText, or the cast fails.
     */
    private static List<String> texts(Activity screen, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void permissionsAreAskedForTogetherAndTheAnswerReported() {
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        // Setup alone makes the screen ask, so the last recorded request is the one made when the
        // screen was created.
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(PermissionsActivity.PERM_ALL, request.requestCode);
        assertArrayEquals(PermissionsActivity.PERMISSIONS, request.requestedPermissions);

        // Passing one granted result for each name in the request leads to the restart toast.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Thanks! Please restart RxAppt.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheMissingPermissionIsAskedForAndARefusalReported() {
        // SMS and phone are already granted, so only contacts is missing. The request therefore
        // uses the contacts code and names just READ_CONTACTS.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(PermissionsActivity.PERM_CONTACTS, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);

        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant Contacts access to RxAppt!", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Once all three permissions are granted, a new screen makes no request at all.
        assertNull(shadowOf(Robolectric.buildActivity(PermissionsActivity.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void twoMissingPermissionsAreAskedOneAfterTheOther() {
        // Each row lists three permissions. The first is granted beforehand. The screen should
        // then ask for the second, and after that is denied, for the third.
        String[][] grantedFirstNext = {
                {Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE},
                {Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS},
                {Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE}};
        for (String[] permissions : grantedFirstNext) {
            // Grants persist on the shared application across loop passes. Each pass therefore
            // denies everything first, then grants only its first entry, and resets the toast
            // count so the count starts from zero.
            shadowOf(app).denyPermissions(PermissionsActivity.PERMISSIONS);
            shadowOf(app).grantPermissions(permissions[0]);
            ShadowToast.reset();
            PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
            assertArrayEquals(new String[]{permissions[1]}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
            assertEquals(0, ShadowToast.shownToastCount());

            // Robolectric records the permission request as an activity started for result.
            // Answering that intent with the platform's permission-result extras drives the
            // screen's own result handling, as a denial in the system dialog would.
            Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permissions[1]})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
            // The denial produces exactly one toast and a request for the next single permission.
            assertArrayEquals(new String[]{permissions[2]}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void sampleShowsTheFourTextsOfTheChosenFormat() {
        // Saves the "Table Booking" format with count 1 through the settings screen, before the
        // sample screen reads it.
        settings(launch(), "Table Booking", "1");
        SampleActivity sample = Robolectric.buildActivity(SampleActivity.class).setup().get();
        assertEquals(asList(
                "Dear <Name>, Your Table has been booked on 01/01/2015 at 10:00 AM. <Table Detail>. Contact Person-Rao. Thanks-Smile Clinic.",
                "Dear <Name>, This is a reminder about the Table you have booked on 01/01/2015 at 10:00 AM. <Table Detail>. Contact Person-Rao. Thanks-Smile Clinic.",
                "Dear <Name>, Your Table booked on 01/01/2015 at 10:00 AM is cancelled. <Table Detail>. Contact Person-Rao. Thanks-Smile Clinic.",
                "Dear <Name>, Your Table Booking is updated to 01/01/2015 at 10:00 AM. <Table Detail>. Contact Person-Rao. Thanks-Smile Clinic."),
                texts(sample, R.id.textView11, R.id.textView13, R.id.textView20, R.id.textView31));
    }

    @Test
    public void sampleShowsTheTextsOnceTheSettingsItOpenedAreFilled() {
        ActivityController<SampleActivity> sample = Robolectric.buildActivity(SampleActivity.class).setup();
        // The sample screen finds the settings incomplete and starts the settings screen. follow
        // builds that screen from the recorded intent.
        ActivityController<SettingsActivity> settings = follow(sample.get(), SettingsActivity.class);
        // The sample is stopped before the settings are filled and restarted afterwards, as when a
        // user returns from settings. The texts must appear after restart and resume, not only on
        // create.
        sample.pause().stop();
        fillSettings(settings, "Booking", "1");
        sample.restart().resume();
        idle();
        assertEquals("Dear <Name>, Your Booking on 01/01/2015 at 10:00 AM has been confirmed. Contact Person-Rao. Thanks-Smile Clinic.",
                texts(sample.get(), R.id.textView11).get(0));
    }

    @Test
    public void modelShowsTheTemplatesAndEachResetRestoresOne() {
        settings(launch(), "Appointment", "1");
        ModelActivity model = Robolectric.buildActivity(ModelActivity.class).setup().get();
        // Fields and their reset buttons are paired by index.
        int[] fields = {R.id.edt_Booking, R.id.edt_Reminder, R.id.edt_Cancellation, R.id.edt_Update};
        int[] resets = {R.id.ibt_BookReset, R.id.ibt_RemReset, R.id.ibt_CancelReset, R.id.ibt_UpdReset};
        // Keeps the templates as first shown, to compare against after each reset.
        List<String> templates = texts(model, fields);
        assertEquals("Dear <Name>, Your Appointment with Dr. Rao, is on <Date> at <Time>. Thanks-Smile Clinic.", templates.get(0));

        // For each index, every field is overwritten and then only that field's reset is tapped.
        // That field must get its first text back while the other three stay "edited", so a reset
        // that touches more than one field fails.
        for (int i = 0; i < fields.length; i++) {
            for (int field : fields) {
                ((EditText) model.findViewById(field)).setText("edited");
            }
            tap(model, resets[i]);
            assertEquals(templates.get(i), texts(model, fields).get(i));
            assertEquals(3, texts(model, fields).stream().filter("edited"::equals).count());
        }
    }
}
