/*
 * Reports a tapped grid item's view and adapter position to its listener.
 */
package com.torlarex.sm.village.fotoalbum.adapters;

import android.view.View;

public interface MenuItemClickLister {

    void onMenuListClick(View view, int position);
}
