package com.app.wbuafs.muuk;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: a device's gallery reads the saved picture, which Robolectric's ImageDecoder can't. */
@Implements(MediaStore.Images.Media.class)
public class GalleryInsert {
    @Implementation
    protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
        return MediaStore.Images.Media.insertImage(resolver, BitmapFactory.decodeFile(imagePath), name, description);
    }
}
