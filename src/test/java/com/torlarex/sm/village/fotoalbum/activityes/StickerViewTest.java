/*
 * Robolectric tests of touches on stickers in the editor's picture area. Touches go to the root
 * layout and the result is read back as sticker pixels: red is the delete control at the top-left
 * corner, shown only in edit mode, and blue is the scale control at the bottom-right. Points are
 * in root pixels, so a centred sticker has its corners at the centre plus or minus 110.
 */
package com.torlarex.sm.village.fotoalbum.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.torlarex.sm.village.fotoalbum.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Stickers as the editor adds them; each is 220 pixels wide and starts in the middle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private MainActivity editor;
    private RelativeLayout root;
    private float centreX, centreY;

    @Before
    public void setUp() {
        MainActivity.frameNo = 0;
        editor = MainActivityTest.openEditor();
        root = editor.mContentRootView;
        // Float centres keep half pixels, which the pixel reads cut to whole numbers.
        centreX = root.getWidth() / 2f;
        centreY = root.getHeight() / 2f;
    }

    @Test
    public void dragMovesStickerScaleControlEnlargesItDeleteControlRemovesIt() {
        StickerView sticker = MainActivityTest.addSticker(editor, 0);
        // Pressing the middle and moving 30 down moves the whole sticker, so its corners go to
        // centreY - 80 and centreY + 140.
        Screens.drag(root, centreX, centreY, centreX, centreY + 30);
        assertEquals(Color.RED, Screens.pixel(sticker, centreX - 110, centreY - 80));
        assertEquals(Color.BLUE, Screens.pixel(sticker, centreX + 110, centreY + 140));

        // Dragged outwards along the diagonal: it grows about its centre, with no turn.
        Screens.drag(root, centreX + 110, centreY + 140, centreX + 135, centreY + 165);
        // Each half side grows from 110 to 135 pixels, about 1.23 times. With the centre still 30
        // pixels down, the delete control sits at centreY + 30 - 135 = centreY - 105.
        assertEquals(Color.BLUE, Screens.pixel(sticker, centreX + 135, centreY + 165));
        assertEquals(Color.RED, Screens.pixel(sticker, centreX - 135, centreY - 105));

        int children = root.getChildCount();
        // A press and lift on the same point is a tap on the delete control.
        Screens.drag(root, centreX - 135, centreY - 105, centreX - 135, centreY - 105);
        assertEquals(children - 1, root.getChildCount());
    }

    @Test
    public void touchMovesEditModeBetweenStickersAndBackgroundEndsIt() {
        StickerView older = MainActivityTest.addSticker(editor, 0);
        StickerView newer = MainActivityTest.addSticker(editor, 2);
        float cornerX = centreX - 110, cornerY = centreY - 110;
        // Both start centred, so they share this corner, and only the newest sticker is in edit
        // mode.
        assertNotEquals(Color.RED, Screens.pixel(older, cornerX, cornerY));
        assertEquals(Color.RED, Screens.pixel(newer, cornerX, cornerY));

        // The newer one moves aside; a touch on the older one's corner takes edit mode over.
        Screens.drag(root, centreX, centreY, centreX + 60, centreY);
        // With the newer one moved 60 pixels right, this point 5 pixels inside the corner is free
        // and reaches the older sticker.
        Screens.drag(root, cornerX + 5, cornerY + 5, cornerX + 5, cornerY + 5);
        assertEquals(Color.RED, Screens.pixel(older, cornerX, cornerY));
        // The newer sticker's corner is now 60 pixels to the right, and it has lost edit mode.
        assertNotEquals(Color.RED, Screens.pixel(newer, cornerX + 60, cornerY));

        // Beside the face and the stickers, the touch reaches the picture area itself.
        Screens.drag(root, 5, 5, 5, 5);
        // A touch on the bare background ends edit mode without removing any child.
        assertNotEquals(Color.RED, Screens.pixel(older, cornerX, cornerY));
        assertEquals(4, root.getChildCount());
    }
}
