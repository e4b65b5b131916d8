/*
 * Checks the picture viewer that a page's inline pictures open: it starts the app, opens Bob's
 * harbour page, and taps the two clickable picture spans in its text in turn. The PNG is zoomed
 * with a synthetic two-finger spread and saved; the GIF must show both its frames. After its
 * activity is destroyed, the GIF view must hold no recycled frame, and the same view must loop the
 * GIF again when handed the file. pageText finds the page's text view, open taps a span and waits
 * for the viewer to finish loading, and scaleOf and touch read the image matrix and inject pointer
 * events.
 */
package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.pulltorefresh.PullToRefreshViewPager;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    /**
     * Assigned inside the test; tearDown stops it after the test, whatever the outcome.
     */
    private StandInServer mServer = null;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aPictureInAPageOpensZoomsAndIsSavedAndAGifPlaysItsFrames() throws Exception {
        mServer = AppHost.startServer();
        // With FirstUse false the start leads straight to HomeActivity, which the next line builds
        // from the intent the app started.
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.startApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextStartedActivity()).setup().get();
        // Bob's harbour page shows a picture and a GIF in its text.
        TextView text = pageText(CommentActivityTest.openBobsPage(home));
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] pictures = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Sorting by start offset makes index 0 the picture earlier in the text (the PNG) and
        // index 1 the GIF; offsets are non-negative, so subtraction cannot overflow.
        Arrays.sort(pictures, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        assertEquals(2, pictures.length);

        ImageViewActivity viewer = open(text, pictures[0], "page/harbour.png").get();
        ImageViewBase image = viewer.findViewById(R.id.image_view_image);
        // A width of 160 shows the viewer decoded the page's PNG rather than a placeholder.
        assertEquals(160, image.getDrawable().getIntrinsicWidth());

        // Two fingers 100 px apart spread to 200 px: twice the scale.
        float before = scaleOf(image);
        // Pointer 0 goes down at (100,200); the next event adds pointer 1 at (200,200), its index
        // shifted into the action, so the fingers start 100 px apart.
        touch(image, MotionEvent.ACTION_DOWN, 100, 200);
        touch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 200, 200);
        // Both pointers move outward by 50 px each, to (50,200) and (250,200): distance 100
        // becomes 200, so the expected scale factor is 2.
        touch(image, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        assertEquals(2 * before, scaleOf(image), 0.001f);

        File saveFolder = new File(ApplicationBase.getSaveFolder());
        viewer.saveOnClick(null);
        // Exactly one file is expected, so the save folder must be empty before this save.
        File[] saved = saveFolder.listFiles();
        assertEquals(1, saved.length);
        assertEquals(viewer.getString(R.string.save_success) + "(" + saved[0].getPath() + ")", ShadowToast.getTextOfLatestToast());
        // The saved bytes must equal the file the server serves for page/harbour.png, read from
        // the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/page/harbour.png")), Files.readAllBytes(saved[0].toPath()));

        // The GIF's two frames (red, then blue) take turns in the view.
        ActivityController<ImageViewActivity> gifViewer = open(text, pictures[1], "page/wave.gif");
        final ImageViewBase gif = gifViewer.get().findViewById(R.id.image_view_image);
        final Set<Integer> shown = new HashSet<Integer>();
        // Polls until two distinct colours have appeared at pixel (0,0); runUntil must report
        // success for the assertion to pass.
        assertTrue(AppHost.runUntil(() -> {
            Bitmap frame = ((BitmapDrawable) gif.getDrawable()).getBitmap();
            shown.add(frame.getPixel(0, 0));
            return shown.size() == 2;
        }));
        assertTrue(shown.contains(0xFFFF0000) && shown.contains(0xFF0000FF));
        // Leaving the viewer stops the GIF, and the view shows no frame that it recycled.
        gifViewer.pause().stop().destroy();
        Drawable left = gif.getDrawable();
        // After destroy the view may keep no drawable, but any it keeps must not wrap a recycled
        // bitmap.
        assertTrue(left == null || !((BitmapDrawable) left).getBitmap().isRecycled());

        // A GIF given to the stopped view plays on past its first pass.
        gif.setImageFileName("stubs/server/files/page/wave.gif");
        final List<Integer> changes = new ArrayList<Integer>();
        assertTrue(AppHost.runUntil(() -> {
            Drawable frame = gif.getDrawable();
            int colour = frame == null ? 0 : ((BitmapDrawable) frame).getBitmap().getPixel(0, 0);
            // Records a colour only when it differs from the last one recorded, and skips 0 (no
            // drawable), so each entry is one frame change.
            if (colour != 0 && (changes.isEmpty() || changes.get(changes.size() - 1) != colour)) {
                changes.add(colour);
            }
            // Four changes, e.g. red, blue, red, blue, need more than one pass over the two
            // frames, proving the animation loops.
            return changes.size() == 4;
        }));
        // Stops playback so frames do not keep changing after the test ends.
        gif.stopGif();
    }

    /** The text of the harbour page that the viewer shows. */
    private static TextView pageText(StrollPageViewerActivity page) {
        // The pager may hold several laid-out pages, so the page is found by its text rather than
        // by index.
        ViewGroup pager = ((PullToRefreshViewPager) page.findViewById(R.id.page_viewer_viewpager)).getRefreshableView();
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView content = pager.getChildAt(i).findViewById(R.id.page_viewer_item_content);
            if (content.getText().toString().contains("Fishing boats")) {
                return content;
            }
        }
        throw new AssertionError("no harbour page");
    }

    /** Taps the picture, and waits for the viewer it starts to show the picture of the source. */
    private static ActivityController<ImageViewActivity> open(TextView text, ClickableSpan picture, String source) throws Exception {
        picture.onClick(text);
        Intent started = AppHost.nextStartedActivity();
        // The started viewer must receive the tapped picture's path under the ImageSource extra.
        assertEquals(source, started.getStringExtra("ImageSource"));
        ActivityController<ImageViewActivity> viewer = Robolectric.buildActivity(ImageViewActivity.class, started).setup();
        final View loading = viewer.get().findViewById(R.id.image_view_loading_progressBar);
        // The progress bar turning GONE marks the load as finished, so callers can read the
        // drawable at once.
        assertTrue(AppHost.runUntil(() -> loading.getVisibility() == View.GONE));
        return viewer;
    }

    private static float scaleOf(ImageViewBase image) {
        float[] values = new float[9];
        Matrix matrix = image.getImageMatrix();
        matrix.getValues(values);
        // MSCALE_X is the horizontal scale of the image matrix; for a uniform pinch zoom it is the
        // zoom level.
        return values[Matrix.MSCALE_X];
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds x,y pairs, one per pointer; pointer ids run 0..count-1 in pair order.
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
        // Down time and event time are both now; the 1, 1 are x and y precision, and the remaining
        // zeros are meta state, buttons, device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
