/*
 * Robolectric tests of the editor screen with real native graphics. They set MainActivity's static
 * hand-offs (faceBitmap, frameNo) and OptionActivity's screen size, click controls, catch the
 * intents the editor starts, build BackgroundSelectActivity from them and deliver the picker's
 * result back. They then read bitmaps, matrices and drawn pixels off the views. setUp resets the
 * statics because they outlive every activity and test.
 */
package com.torlarex.sm.village.fotoalbum.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlarex.sm.village.fotoalbum.R;
import com.torlarex.sm.village.fotoalbum.utils.Constant;
import com.torlarex.sm.village.fotoalbum.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() {
        MainActivity.frameNo = 0;
        MainActivity.setFaceBitmap(null);
        // These bounds decide how far gallery photos shrink; the gallery test expects 1280x640 to
        // become 320x160.
        OptionActivity.width = 320;
        OptionActivity.height = 470;
    }

    static MainActivity openEditor() {
        // setup runs create, start and resume and makes the views visible, so clicks, layout and
        // drawing work.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Bitmap shown(android.widget.ImageView view) {
        // Throws ClassCastException when the view holds no bitmap drawable, which is why the
        // gallery test checks with instanceof first.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static Bitmap frame(int index) {
        // sameAs compares pixels, so a freshly decoded copy of the frame can be matched against
        // the one the view shows.
        return BitmapFactory.decodeResource(org.robolectric.RuntimeEnvironment.getApplication().getResources(),
                Constant.getGardanFrameList().get(index));
    }

    /** Opens the picker from the editor's control, as the editor starts it. */
    private static BackgroundSelectActivity openPicker(MainActivity editor, int control, int columns, String title, int items) {
        editor.findViewById(control).performClick();
        // The runtime does not start the picker; this intent, with the editor's extras, is used to
        // build it by hand.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        BackgroundSelectActivity picker = Robolectric.buildActivity(BackgroundSelectActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler_select_bg);
        // Frames show in 2 columns and stickers in 3, and the title names which list was asked
        // for.
        assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(items, grid.getAdapter().getItemCount());
        assertEquals(title, ((TextView) picker.findViewById(R.id.tv_tital)).getText().toString());
        return picker;
    }

    /** Taps item position in the picker and hands its result back to the editor. */
    static void pick(MainActivity editor, BackgroundSelectActivity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.recycler_select_bg);
        // findViewHolderForAdapterPosition is null for a cell that is not laid out, so position
        // must be one the grid has drawn.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(picker.isFinishing());
        Intent request = picker.getIntent();
        // The picker's own intent is the request, so receiveResult matches it to the editor's
        // pending request and delivers the picker's code and data.
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static StickerView addSticker(MainActivity editor, int position) {
        pick(editor, openPicker(editor, R.id.iv_flip_suit, 3, "Stickers", Constant.getStickersList().size()), position);
        // Runs any work posted to the main thread before the newest child is read.
        shadowOf(Looper.getMainLooper()).idle();
        // New stickers are expected to be appended as the last child of mContentRootView.
        return (StickerView) editor.mContentRootView.getChildAt(editor.mContentRootView.getChildCount() - 1);
    }

    @Test
    public void editorShowsHandedFaceUnderFrameAndTouchMovesAndZoomsIt() {
        Bitmap face = Bitmap.createBitmap(50, 60, Bitmap.Config.ARGB_8888);
        MainActivity.setFaceBitmap(face);
        MainActivity.frameNo = 1;
        MainActivity editor = openEditor();
        assertSame(face, shown(editor.iv_face));
        assertTrue(frame(1).sameAs(shown(editor.iv_suit)));

        // A drag from (10,10) to (40,30) moves the picture by (30,20), which the translation
        // entries must show.
        Screens.drag(editor.iv_face, 10, 10, 40, 30);
        float[] values = new float[9];
        editor.iv_face.getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, values[Matrix.MTRANS_Y], 0.01f);

        // A new DOWN starts a fresh gesture; the second finger lands 50 pixels away, and spreading
        // both to 100 apart doubles the scale.
        editor.iv_face.dispatchTouchEvent(Screens.touch(MotionEvent.ACTION_DOWN, 50, 50));
        // The pointer index sits in the action's upper bits, so this event reports pointer 1 going
        // down.
        editor.iv_face.dispatchTouchEvent(Screens.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 100, 50));
        editor.iv_face.dispatchTouchEvent(Screens.touch(MotionEvent.ACTION_MOVE, 25, 50, 125, 50));
        editor.iv_face.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void galleryPhotoReplacesFaceScaledToFitScreen() throws Exception {
        MainActivity editor = openEditor();
        assertFalse(editor.iv_face.getDrawable() instanceof BitmapDrawable);
        editor.findViewById(R.id.lin_gallery).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        File photo = Screens.imageFile(new File(editor.getCacheDir(), "big.jpg"), 1280, 640);
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // min(320/1280, 470/640) = 0.25, so the width becomes 320 and the height 160.
        assertEquals(320, shown(editor.iv_face).getWidth());
        assertEquals(160, shown(editor.iv_face).getHeight());
    }

    @Test
    public void backArrowClosesEditorAndPicker() {
        MainActivity editor = openEditor();
        BackgroundSelectActivity picker = openPicker(editor, R.id.lin_frame, 2, "Frame", 3);
        picker.findViewById(R.id.iv_back).performClick();
        assertTrue(picker.isFinishing());
        // The back arrow sets no result data, so null is delivered and the frame stays at index 0
        // from setUp.
        shadowOf(editor).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), null);
        assertTrue(frame(0).sameAs(shown(editor.iv_suit)));

        editor.findViewById(R.id.iv_back).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void chosenFrameIsShownAndKeptForTheNextEditor() {
        MainActivity editor = openEditor();
        int frames = Constant.getGardanFrameList().size();
        pick(editor, openPicker(editor, R.id.lin_frame, 2, "Frame", frames), 2);
        assertTrue(frame(2).sameAs(shown(editor.iv_suit)));
        // A second editor, opened without touching frameNo here, still shows frame 2, so the
        // choice outlives the first activity.
        assertTrue(frame(2).sameAs(shown(openEditor().iv_suit)));
    }

    @Test
    public void chosenStickerIsAddedInEditMode() {
        MainActivity editor = openEditor();
        int children = editor.mContentRootView.getChildCount();
        StickerView sticker = addSticker(editor, 1);
        // One pick adds exactly one child.
        assertEquals(children + 1, editor.mContentRootView.getChildCount());
        View root = editor.mContentRootView;
        // The sticker is the red circle, 220 pixels wide, in the middle; in edit mode its delete
        // control is drawn at its top-left corner.
        assertEquals(Color.RED, Screens.pixel(sticker, root.getWidth() / 2f - 110, root.getHeight() / 2f - 110));
        // The centre of the root is also the centre of the sticker, since a new sticker starts
        // centred.
        assertEquals(0xFFE53935, Screens.pixel(sticker, root.getWidth() / 2f, root.getHeight() / 2f));
    }
}
