/*
 * Runs the profile photo job with an online driver: first a camera shot, then a gallery pick.
 * Robolectric starts no real apps, so the test plays each app's part. It writes a JPEG where the
 * capture intent asked, or hands back a file URI, and answers the started activity with RESULT_OK.
 * sendAndCheck then waits for the send button, sends, and checks the server's request count, the
 * status text, the disabled button and a square crop. Both the landscape (1600x1200) and the
 * portrait (600x900) image must come out square.
 */
package com.fenrolix.android.driverapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.host.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/** Job: a profile photo from the camera, then one from the gallery, each cropped to a square and sent. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoJobTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void cameraAndGalleryPhotosAreCroppedAndSent() throws Exception {
        DriverSteps d = new DriverSteps().online(standIn);
        // Robolectric's package manager starts with no camera activity. Registering one with an
        // ACTION_IMAGE_CAPTURE filter gives the capture intent an activity to resolve to.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera"); // the device's camera app
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(d.activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(d.activity.getPackageManager()).addIntentFilterForActivity(camera, capture);
        d.menu(R.id.menu_take_profile_photo);

        d.click(R.id.bt_camera); // the camera writes its photo where the app asked
        // The output URI the app put into the capture intent, where the camera is expected to
        // write.
        Uri output = shadowOf(d.activity).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = d.activity.getContentResolver().openOutputStream(output)) {
            // A landscape 1600x1200 image, so cropping to a square has to cut its width.
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The camera answers with no data intent, because the photo is already at the output URI.
        d.answer(Activity.RESULT_OK, null);
        // The photo counts add up across the test: 1 after the camera, 2 after the gallery.
        sendAndCheck(d, 1);

        File picked = new File(d.activity.getCacheDir(), "picked.jpg"); // the gallery returns the picked image's URI
        // A portrait 600x900 image, so the crop has to cut its height this time.
        ImageIO.write(new BufferedImage(600, 900, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        d.click(R.id.bt_gallery);
        d.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        sendAndCheck(d, 2);
    }

    private void sendAndCheck(DriverSteps d, int photos) {
        TextView status = d.view(R.id.tv_status_text);
        // The send button is enabled only once the picked image has been processed and its size is
        // shown.
        assertTrue(d.host.runUntil(() -> d.view(R.id.bt_send).isEnabled(), 10000));
        assertTrue(status.getText().toString().startsWith("Photo size"));
        d.click(R.id.bt_send);
        // Waits until the total number of sendProfilePhoto requests reaches the expected count. A
        // resend or a missed send would stop the count from matching.
        assertTrue(d.host.runUntil(() -> standIn.server.requestNames().stream().filter("sendProfilePhoto"::equals).count() == photos, 10000));
        d.host.run(1000);
        assertTrue(standIn.server.state().path("profilePhotoBytes").asInt() > 0);
        assertEquals(d.activity.getString(R.string.profile_photo_dialog_file_successfully_sent), status.getText().toString());
        // After a successful send the button is disabled, so the same photo can't be sent twice.
        assertFalse(d.view(R.id.bt_send).isEnabled());
        ImageView shown = d.view(R.id.iv_profile_photo); // the crop: a square
        // Equal intrinsic width and height mean the crop is square.
        assertEquals(shown.getDrawable().getIntrinsicWidth(), shown.getDrawable().getIntrinsicHeight());
    }
}
