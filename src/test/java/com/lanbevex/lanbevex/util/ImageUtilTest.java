package com.lanbevex.lanbevex.util;

import static org.junit.Assert.assertNotNull;

import com.lanbevex.lanbevex.ui.ImageViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    /** The image sources that the code gives by resource number (page pictures' loading and
     *  failed images, the default portrait of letters and comments) load as images. */
    @Test
    public void numberedImageSourcesOfTheCodeLoad() {
        String[] sources = { "id:///2130837600", "id:///2130837599", "id:///2130838236" };
        for (String source : sources) {
            // The cast fixes which loadImage overload a bare null goes to; the source is the
            // message, so a failure names it.
            assertNotNull(source, ImageUtil.loadImage(RuntimeEnvironment.getApplication(), (ImageViewBase) null, 0, 3, source, null));
        }
    }
}
