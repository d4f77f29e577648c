/*
 * Robolectric tests of saving from the editor and of the share screen that follows. A save control
 * is clicked, and the test waits for the editor to start ShareActivity and finish. It then checks
 * the written file's pixels and how ShareActivity shows and shares it. Static editor state and
 * FileProvider's root cache outlive a single test, so each test resets them first.
 */
package com.torlarex.sm.village.fotoalbum.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.torlarex.sm.village.fotoalbum.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode draws and decodes bitmaps for real, and the pixel checks below depend on
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Before
    public void setUp() throws Exception {
        // Without this, the provider would still resolve roots to the folders of an earlier test.
        Screens.forgetFileProviderRoots();
        // Static fields keep their values between tests. Frame 0 gives the navy suit and a null
        // face gives the placeholder face, both checked in the saved picture.
        MainActivity.frameNo = 0;
        MainActivity.setFaceBitmap(null);
    }

    /** Saves from the editor with the control given and returns the share screen it opens. */
    private static Intent save(MainActivity editor, int control) throws InterruptedException {
        editor.findViewById(control).performClick();
        // The loading animation must show as soon as the click returns, before awaitStarted runs
        // any posted work.
        assertEquals(View.VISIBLE, editor.lottieAnimationView.getVisibility());
        // If nothing is started in time this is null, and the next line fails with a
        // NullPointerException.
        Intent share = Screens.awaitStarted(editor);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        return share;
    }

    @Test
    public void saveWritesPictureAreaWithoutEditMarks() throws Exception {
        MainActivity editor = MainActivityTest.openEditor();
        final Thread[] drawnOn = new Thread[1];
        // This view paints nothing, so the checked pixels stay the same; it only records which
        // thread drew the picture area.
        editor.mContentRootView.addView(new View(editor) {
            @Override
            public void draw(Canvas canvas) {
                drawnOn[0] = Thread.currentThread();
            }
        });
        MainActivityTest.addSticker(editor, 1);
        View root = editor.mContentRootView;
        // prth is the extra key exactly as the app spells it.
        String path = save(editor, R.id.lin_save).getStringExtra("prth");
        assertTrue(path.startsWith(editor.getFilesDir().getPath()));
        // The save must draw the views on the main thread, even if other work runs elsewhere.
        assertSame(Looper.getMainLooper().getThread(), drawnOn[0]);

        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(root.getWidth(), saved.getWidth());
        // The placeholder face at the top, the first frame's navy suit at the bottom, the
        // sticker's red in the middle and no delete control at its corner.
        assertEquals(Color.rgb(224, 172, 105), saved.getPixel(saved.getWidth() / 2, 30));
        assertEquals(Color.rgb(26, 35, 126), saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 5));
        assertEquals(0xFFE53935, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // 110 pixels up and left of the centre is the sticker's corner, where the red delete
        // control shows in edit mode; it must not appear in the saved file.
        assertNotEquals(Color.RED, saved.getPixel(saved.getWidth() / 2 - 110, saved.getHeight() / 2 - 110));
    }

    @Test
    public void shareScreenShowsSavedPictureAndSharesItInChooser() throws Exception {
        // tv_applay is a second save control and must lead to the same share screen.
        Intent intent = save(MainActivityTest.openEditor(), R.id.tv_applay);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        // sameAs compares size, configuration and every pixel with a fresh decode of the saved
        // file.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(intent.getStringExtra("prth"))));

        activity.findViewById(R.id.tv_share).performClick();
        // The share goes through a chooser, so the ACTION_SEND intent sits inside its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.torlarex.sm.village.fotoalbum.provider", stream.getAuthority());
        // The content URI's last segment is the saved file's name.
        assertTrue(intent.getStringExtra("prth").endsWith(stream.getLastPathSegment()));
        // Without the read grant, the receiving app could not open the content URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
