/*
 * Holds the fixed drawable lists for frames and stickers, and two image helpers. One reads a
 * picked image through a Uri, shrunk to fit a given size. The other saves the finished picture as
 * a PNG and returns its path for sharing. The getters hand back the same lists every time, so
 * positions that the pickers return stay valid indices.
 */
package com.torlarex.sm.village.fotoalbum.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.torlarex.sm.village.fotoalbum.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class Constant {

    /**
     * The stickers in the order that the sticker picker shows; MainActivity indexes it with the
     * position the picker returns.
     */
    public static final List<Integer> stickersList = Arrays.asList(
            R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3);

    /**
     * Arrays.asList gives a fixed-size list; add or remove on it throws
     * UnsupportedOperationException.
     */
    private static final List<Integer> frameList = Arrays.asList(
            R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3);

    /**
     * The frames in one fixed order: MainActivity.frameNo and the frame picker's position index it.
     */
    public static List<Integer> getGardanFrameList() {
        return frameList;
    }

    public static List<Integer> getStickersList() {
        return stickersList;
    }

    /**
     * Reads the image behind the Uri, scaled down to fit width x height with its proportions kept.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int width, int height) throws IOException {
        Bitmap bitmap;
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // Takes the tighter of the two ratios so both sides fit: a 1280x640 photo fitted into
        // 320x470 gives min(0.25, 0.734) = 0.25, so it becomes 320x160.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // An image already inside the bounds is returned at its own size; it is never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Writes the picture as a new PNG file under the app's files/saved, which the FileProvider
     * shares, and returns its absolute path; null when it could not be written.
     */
    public String saveToInternalStorageFinal(Context context, Bitmap bitmap) {
        File dir = new File(context.getFilesDir(), "saved");
        try {
            dir.mkdirs();
            // createTempFile picks a new unique name on each call, so earlier saves are never
            // overwritten, and the file is not deleted on exit.
            File file = File.createTempFile("photo_", ".png", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // A directory that mkdirs could not create also ends here, as createTempFile's
            // IOException.
            return null;
        }
    }
}
