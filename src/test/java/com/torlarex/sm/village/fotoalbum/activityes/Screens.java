/*
 * Static helpers shared by the Robolectric screen tests, none keeping state of its own. They write
 * a solid green JPEG to pick, build touch events and send a press-move-lift drag to a view, read
 * one pixel by drawing a view into a fresh bitmap, and run the main looper until an activity has
 * queued a started intent. Only forgetFileProviderRoots changes state that lasts for the whole
 * process.
 */
package com.torlarex.sm.village.fotoalbum.activityes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** What the tests share: pictures to pick, touches, pixels and waiting for a started screen. */
class Screens {

    static File imageFile(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // The parent folders must exist before the stream opens, or FileOutputStream throws; a
        // file with no parent makes getParentFile null here.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * FileProvider keeps its roots for the whole process, while Robolectric gives each test new
     * folders: they are forgotten before a test that shares a file.
     */
    static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static field of FileProvider, so it is read through reflection with
        // a null owner; if the library has no such field, getDeclaredField throws and the test
        // fails in setUp.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A touch event; xy holds each pointer's x and y. */
    static MotionEvent touch(int action, float... xy) {
        // Values are taken in x,y pairs and an odd last value is dropped: four values give two
        // pointers.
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
        // Times, meta state, buttons, device, edge flags, source and flags are all 0. The action
        // is passed through as given, so a second finger's down action must already carry its
        // pointer index.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Presses, moves and lifts one finger on the view. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // The events go to the view itself, so that view's own dispatch decides which child gets
        // them.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
    }

    static int pixel(View view, float x, float y) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw. x and y are in view pixels and cut to whole numbers, and a point outside the view
        // makes getPixel throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    /** Runs the main looper until the activity has started another screen. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // This polls for at most 500 rounds of 10 ms, about five seconds. The sleep lets
        // background work run, and idle runs what it posted to the main thread. Peeking leaves the
        // intent queued, and the final get takes it, or null if nothing started.
        for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(activity).getNextStartedActivity();
    }
}
