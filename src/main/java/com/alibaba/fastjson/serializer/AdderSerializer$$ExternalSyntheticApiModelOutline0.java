/*
 * Builds an Android ExifInterface from an input stream through one static factory method.
 */
package com.alibaba.fastjson.serializer;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public final class AdderSerializer$$ExternalSyntheticApiModelOutline0 {
    /**
     * Any IOException from reading the stream's EXIF data passes straight to the caller.
     */
    public static ExifInterface createExifInterface(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }
}
