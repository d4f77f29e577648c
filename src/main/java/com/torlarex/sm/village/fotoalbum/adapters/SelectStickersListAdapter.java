/*
 * Behaves exactly like SelectBackgroundListAdapter; only the type differs, and callers fill it
 * with sticker ids.
 */
package com.torlarex.sm.village.fotoalbum.adapters;

import android.content.Context;

/**
 * The sticker grid: the same items as the frame grid, filled with Constant.getStickersList().
 */
public class SelectStickersListAdapter extends SelectBackgroundListAdapter {

    public SelectStickersListAdapter(Context context) {
        super(context);
    }
}
