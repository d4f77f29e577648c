/*
 * Maps a picker's Uri to a filesystem path. A file Uri is read directly. Any other Uri is queried
 * for its DATA column, and a media-provider document Uri is first rewritten into a query on the
 * external files table by row id.
 */
package com.torlarex.sm.village.fotoalbum.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file behind a Uri that a picker returned.
 */
public class FilePath {

    /**
     * A file: Uri gives its path. A content: Uri gives the file its provider names in the DATA
     * column; a document from the media provider is looked up by its id. Null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Its document ids read "image:42".
            selection = MediaStore.MediaColumns._ID + "=?";
            // The part after the colon is the row id; getDocumentId decodes the escaped segment
            // first, so "image%3A42" yields "image:42" and then "42".
            selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
            uri = MediaStore.Files.getContentUri("external");
        }
        // An unknown authority gives a null cursor and an empty result has no first row; both,
        // like any exception thrown by the query, end in null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
