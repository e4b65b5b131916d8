package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aPictureOpensZoomsAndIsSavedAndAGifPlaysItsFrames() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();

        ImageViewActivity viewer = open(home, "page/harbour.png");
        ImageViewBase image = viewer.findViewById(R.id.image_view_image);
        assertEquals(160, image.getDrawable().getIntrinsicWidth());

        // Two fingers 100 px apart spread to 200 px: twice the scale.
        float before = scaleOf(image);
        touch(image, MotionEvent.ACTION_DOWN, 100, 200);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 200, 200);
        touch(image, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        assertEquals(2 * before, scaleOf(image), 0.001f);

        File saveFolder = new File(ApplicationBase.getSaveFolder());
        viewer.saveOnClick(null);
        File[] saved = saveFolder.listFiles();
        assertEquals(1, saved.length);
        assertEquals(viewer.getString(R.string.save_success) + "(" + saved[0].getPath() + ")", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/page/harbour.png")), Files.readAllBytes(saved[0].toPath()));

        // The GIF's two frames (red, then blue) take turns in the view.
        final ImageViewBase gif = open(home, "page/wave.gif").findViewById(R.id.image_view_image);
        final Set<Integer> shown = new HashSet<Integer>();
        assertTrue(AppHost.runUntil(() -> {
            Bitmap frame = ((BitmapDrawable) gif.getDrawable()).getBitmap();
            shown.add(frame.getPixel(0, 0));
            return shown.size() == 2;
        }));
        assertTrue(shown.contains(0xFFFF0000) && shown.contains(0xFF0000FF));
    }

    /** Starts the viewer as a tap on a picture in a page's text does, and waits for the picture. */
    private static ImageViewActivity open(HomeActivity from, String source) throws Exception {
        ImageViewActivity.showActivity(from, source);
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, AppHost.nextStartedActivity()).setup().get();
        final View loading = viewer.findViewById(R.id.image_view_loading_progressBar);
        assertTrue(AppHost.runUntil(() -> loading.getVisibility() == View.GONE));
        return viewer;
    }

    private static float scaleOf(ImageViewBase image) {
        float[] values = new float[9];
        Matrix matrix = image.getImageMatrix();
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
