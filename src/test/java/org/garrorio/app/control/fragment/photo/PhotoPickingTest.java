/*
 * Drives the photo picker through Robolectric. Each test seeds JPEG files under the cache
 * directory, registers them in the media store, and clicks through the picker's grid, folder list,
 * preview and camera cell. It then reads the result from the last broadcast the application sent.
 * opened pairs the activity the last click started with a wait for its text. uris checks that a
 * broadcast is refresh 503 and unpacks its Gson image list. The fields hold the seeded images'
 * URIs, so every test calls launchWithImages before comparing URIs.
 */
package org.garrorio.app.control.fragment.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tordanor.shop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.garrorio.app.AppRunner;
import org.garrorio.app.control.SessionSteps;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.control.activity.ActivityMain;
import org.garrorio.app.control.jump.DetailJumper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Photo picking (701): the device's images by folder, checked up to the limit, previewed (703),
 * taken with the camera, handed back to the form as refresh 503.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickingTest {

    private String camera1, camera2, download;

    /** Launches the app, then puts three images into the device's media store. */
    private ActivityMain launchWithImages() throws Exception {
        ActivityMain main = AppRunner.launch();
        // The DATE_MODIFIED values 100, 200 and 300 make c.jpg the newest and a.jpg the oldest.
        // The grid positions clicked below and the expected URI order depend on these times.
        camera1 = addImage("Camera", "a.jpg", 100);
        camera2 = addImage("Camera", "b.jpg", 200);
        download = addImage("Download", "c.jpg", 300);
        return main;
    }

    @Test
    public void photosArePickedIntoAReview() throws Exception {
        final ActivityMain main = launchWithImages();
        // pumpUntil runs the app until the 我的 text shows or 30000 ms pass. Logging in and clicking
        // tabs needs the home screen built first.
        AppRunner.pumpUntil("home", () -> AppRunner.findText(decor(main), "我的") != null, 30000);
        SessionSteps.logIn(main);

        // mine: to review → the order's 评价 → the product's 评价 → the review form
        AppRunner.click(main.findViewById(R.id.linear_wait_comment));
        // Each opened call takes the activity the previous click started, so clicks and opened
        // calls must alternate. The orders screen, the products screen and the form (titled 提交评价)
        // are reached this way.
        Activity orders = opened("评价");
        AppRunner.click(AppRunner.findText(decor(orders), "评价"));
        Activity products = opened("评价");
        AppRunner.click(AppRunner.findText(decor(products), "评价"));
        final Activity form = opened("提交评价");
        final RecyclerView formList = form.findViewById(R.id.recycler_main);
        // formImages reads the image strip from the form list's last laid-out child, so the list
        // is scrolled to its end first. The pump lets that layout happen before the child is read.
        formList.scrollToPosition(formList.getAdapter().getItemCount() - 1);
        AppRunner.pump(200);
        // With no image picked, child 0 of the strip is the add cell. After picking, it follows
        // the images.
        AppRunner.click(formImages(formList).getChildAt(0));

        // the picker shows all images; 文件夹 opens the folder picker, which switches it to Camera
        final Activity picker = opened("选取 (0)");
        final RecyclerView grid = picker.findViewById(R.id.recycler_main);
        // Four cells are the three seeded images plus the camera cell at position 0 (the second
        // test clicks it). In the Camera folder the count drops to 3: two images plus that cell.
        AppRunner.pumpUntil("all images", () -> grid.getChildCount() == 4, 5000);
        AppRunner.click(AppRunner.findText(decor(picker), "文件夹"));
        Activity folders = opened("请选择文件夹");
        AppRunner.pumpUntil("folders", () -> AppRunner.findText(decor(folders), "Camera") != null, 5000);
        // Each folder row yields three texts (name, count, 张), so the first nine texts are three
        // rows: All with 3, Download with 1 and Camera with 2.
        assertEquals(Arrays.asList("All", "3", "张", "Download", "1", "张", "Camera", "2", "张"), AppRunner.texts(decor(folders)).subList(0, 9));
        AppRunner.click(AppRunner.findText(decor(folders), "Camera"));
        AppRunner.pumpUntil("the Camera folder", () -> grid.getChildCount() == 3, 5000);

        // check the newest in the grid, preview the other and check it there
        AppRunner.click(grid.getChildAt(1).findViewById(R.id.relative_check));
        AppRunner.click(grid.getChildAt(2));
        // The preview title counts one checked image out of a limit of 5.
        Activity preview = opened("完成 (1/5)");
        AppRunner.click(preview.findViewById(R.id.linear_check));
        assertTrue(AppRunner.texts(decor(preview)).contains("完成 (2/5)"));
        // The picker's title must follow a check made in the preview, so both screens reflect one
        // selection.
        assertTrue(AppRunner.texts(decor(picker)).contains("选取 (2)"));
        AppRunner.click(preview.findViewById(R.id.text_confirm));

        // both screens close and the form shows the two images before its add cell
        AppRunner.pumpUntil("back in the form", () -> formImages(formList).getChildCount() == 3, 5000);
        assertTrue(preview.isFinishing() && picker.isFinishing());
        // The last broadcast must list b.jpg (checked in the grid) before a.jpg (checked in the
        // preview).
        assertEquals(Arrays.asList(camera2, camera1), uris(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1)));
    }

    /**
     * The picker opens directly through DetailJumper with one preselected image and a limit of 2,
     * with no form in between.
     */
    @Test
    public void preselectedImagesCountTowardsTheLimitAndTheCameraPhotoIsAddedChecked() throws Exception {
        launchWithImages();
        ImageInfo chosen = new ImageInfo();
        chosen.setUri(download);
        // One image is preselected against a limit of 2, so the counter starts at 1 and only one
        // more check fits.
        DetailJumper.openPhotoPicker(Arrays.asList(chosen), 2);
        final Activity picker = AppRunner.openStarted();
        final RecyclerView grid = picker.findViewById(R.id.recycler_main);
        // In the All view there are four cells: the camera cell, c.jpg (the newest, preselected),
        // b.jpg and a.jpg.
        AppRunner.pumpUntil("the preselected image", () -> AppRunner.findText(decor(picker), "选取 (1)") != null && grid.getChildCount() == 4, 5000);

        // Child 2 is b.jpg; checking it reaches the limit of 2.
        AppRunner.click(grid.getChildAt(2).findViewById(R.id.relative_check));
        assertTrue(AppRunner.texts(decor(picker)).contains("选取 (2)"));
        // Child 3 is a.jpg. This third check is refused with a toast naming the limit, and the
        // counter stays at 2.
        AppRunner.click(grid.getChildAt(3).findViewById(R.id.relative_check));
        assertEquals("最多选取2张图片!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertTrue(AppRunner.texts(decor(picker)).contains("选取 (2)"));
        // Unchecking b.jpg frees the slot that the camera photo fills below.
        AppRunner.click(grid.getChildAt(2).findViewById(R.id.relative_check));

        // the camera cell: the camera writes the photo where it was asked to
        AppRunner.click(grid.getChildAt(0));
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No camera runs. The test writes a JPEG at that path itself, then delivers RESULT_OK with
        // no data intent, as a camera writing to EXTRA_OUTPUT would.
        writeImage(photo);
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The picker must finish on its own after the camera result; no confirm is clicked.
        AppRunner.pumpUntil("the picker closes", picker::isFinishing, 5000);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Arrays.asList(download, "file://" + photo.getAbsolutePath()), uris(sent.get(sent.size() - 1)));
    }

    /**
     * The wait, up to 10000 ms, is for a text that shows the started screen has filled, not only
     * that it was created.
     */
    private static Activity opened(final String text) {
        final Activity activity = AppRunner.openStarted();
        AppRunner.pumpUntil(text, () -> AppRunner.findText(decor(activity), text) != null, 10000);
        return activity;
    }

    /**
     * The image strip is the nested recycler_main inside the last child the form list has laid
     * out. It is only found when the list is scrolled to its end.
     */
    private static RecyclerView formImages(RecyclerView formList) {
        ViewGroup bottom = (ViewGroup) formList.getChildAt(formList.getChildCount() - 1);
        return bottom.findViewById(R.id.recycler_main);
    }

    /**
     * A missing refresh_type reads as 0 and fails the 503 check. The TypeToken makes Gson build
     * ImageInfo objects rather than maps, so getUri works.
     */
    private static List<String> uris(Intent refresh) {
        assertEquals(503, refresh.getIntExtra("refresh_type", 0));
        List<ImageInfo> images = new Gson().fromJson(refresh.getBundleExtra("refresh_bundle").getString("image_list"), new TypeToken<List<ImageInfo>>() {
        }.getType());
        String[] uris = new String[images.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = images.get(i).getUri();
        }
        return Arrays.asList(uris);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * The file goes under cacheDir/DCIM/<folder>/, and its path is the only place the folder name
     * appears. That is what groups it under Camera or Download in the folder list.
     */
    private static String addImage(String folder, String name, long time) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/" + folder + "/" + name);
        writeImage(file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return "file://" + file.getAbsolutePath();
    }

    /**
     * mkdirs runs first because neither the DCIM subfolders nor the camera's target folder exist
     * beforehand. The 8×8 bitmap compressed at quality 90 gives a real JPEG the picker can decode.
     */
    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
