/*
 * Inflates each layout file found under the source layout folder and fails with the layout's name
 * on the first one that throws.
 */
package org.garrorio.app.res;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tordanor.shop.R;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void everyLayoutInflatesWithItsViews() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);
        int count = 0;
        for (File file : new File("src/main/res/layout").listFiles()) {
            // Each file name without its extension must match a field of R.layout; getField throws
            // if none does.
            Field field = R.layout.class.getField(file.getName().replace(".xml", ""));
            try {
                // Inflating with the parent but without attaching gives the root layout params
                // from that parent, as a list or screen would.
                assertNotNull(inflater.inflate(field.getInt(null), parent, false));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + field.getName() + " does not inflate", e);
            }
            count++;
        }
        // The minimum count makes the test fail when the folder holds few or no files.
        assertTrue(count >= 93);
    }
}
