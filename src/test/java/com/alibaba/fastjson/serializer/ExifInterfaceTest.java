/*
 * Checks under Robolectric that
 * AdderSerializer$$ExternalSyntheticApiModelOutline0.createExifInterface builds an ExifInterface
 * from a JPEG stream. An 8×6 bitmap is compressed at quality 90 in memory, and its width and
 * length tags must read back as 8 and 6.
 */
package com.alibaba.fastjson.serializer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ExifInterfaceTest {
    @Test
    public void createsExifInterfaceFromJpegStream() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ExifInterface exif = AdderSerializer$$ExternalSyntheticApiModelOutline0.createExifInterface(new ByteArrayInputStream(jpeg.toByteArray()));
        // 0 is the default for a missing tag, so a failed read shows up as 0, not an exception.
        assertEquals(8, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
        assertEquals(6, exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
    }
}
