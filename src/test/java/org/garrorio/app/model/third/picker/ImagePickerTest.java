/*
 * Checks how the picker's camera path ends: a cancelled capture sends no broadcast, while a
 * capture that returns OK sends one refresh broadcast of type 203 whose bundle holds the photo's
 * ImageInfo as JSON. The test plays the camera's part by reading the capture intent the picker
 * started, writing bytes to the file it names and feeding the result back through
 * onActivityResult.
 */
package org.garrorio.app.model.third.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.ImageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A photo taken through the picker reaches the screens as refresh 203 carrying its ImageInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    @Test
    public void capturedPhotoIsSentAsRefresh203AndCancelSendsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application application = RuntimeEnvironment.getApplication();

        // cancelled: nothing is sent
        ImagePicker.getInstance().takePhoto(activity);
        // Reading the started intent here also takes it off Robolectric's list, so after the next
        // takePhoto the intent read is the new one.
        ShadowActivity.IntentForResult cancelled = shadowOf(activity).getNextStartedActivityForResult();
        ImagePicker.getInstance().onActivityResult(activity, cancelled.requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(refreshes(application).isEmpty());

        // taken: the camera writes the file it was given, and the picker sends it
        ImagePicker.getInstance().takePhoto(activity);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The picker chooses the output file and passes it in EXTRA_OUTPUT; the test writes there
        // as the camera would, and the result data stays null because the photo is in that file.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        FileOutputStream stream = new FileOutputStream(photo);
        stream.write(new byte[]{1, 2, 3});
        stream.close();
        ImagePicker.getInstance().onActivityResult(activity, capture.requestCode, Activity.RESULT_OK, null);

        List<Intent> sent = refreshes(application);
        assertEquals(1, sent.size());
        assertEquals(203, sent.get(0).getIntExtra("refresh_type", 0));
        ImageInfo image = new Gson().fromJson(sent.get(0).getBundleExtra("refresh_bundle").getString("image_info"), ImageInfo.class);
        assertEquals("file://" + photo.getAbsolutePath(), image.getUri());
    }

    /**
     * Keeps only the app's refresh broadcasts, in the order they were sent, out of everything the
     * application has broadcast.
     */
    private static List<Intent> refreshes(Application application) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(application).getBroadcastIntents()) {
            if ("org.garrorio.app.refresh".equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }
}
