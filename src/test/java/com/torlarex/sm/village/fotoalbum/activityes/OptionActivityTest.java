/*
 * Robolectric tests of the start screen. Each test grants or denies the storage and camera
 * permissions through the application shadow, builds OptionActivity, clicks its tiles and checks
 * the intents it starts and how it handles the results delivered back. A small ContentProvider
 * registered under the media authority lets FilePath be tested without a device. setUp calls
 * Screens.forgetFileProviderRoots and clears the static face bitmap, so one test's state does not
 * carry into the next.
 */
package com.torlarex.sm.village.fotoalbum.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.torlarex.sm.village.fotoalbum.R;
import com.torlarex.sm.village.fotoalbum.utils.FilePath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionActivityTest {

    /**
     * The two permissions that OptionActivity asks for together at start, in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Before
    public void setUp() throws Exception {
        Screens.forgetFileProviderRoots();
        MainActivity.setFaceBitmap(null);
    }

    private OptionActivity start() {
        // Granted before the build, so the activity finds them already held and wires its
        // controls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(OptionActivity.class).setup().get();
    }

    @Test
    public void startStoresScreenSizeAndWiresControlsOnceGranted() {
        // Built without grants, so it asks for the permissions at start.
        OptionActivity denied = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // The size is stored statically during start-up; 320x470 is the runner's default screen.
        assertEquals(320, OptionActivity.width);
        assertEquals(470, OptionActivity.height);
        String[] requested = shadowOf(denied).getLastRequestedPermission().requestedPermissions;
        assertEquals(PERMISSIONS.length, requested.length);
        // Request code 1 with both denied leaves the gallery tile without a click listener, so
        // performClick returns false.
        denied.onRequestPermissionsResult(1, requested, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(denied.findViewById(R.id.iv_gallery).performClick());

        OptionActivity granted = Robolectric.buildActivity(OptionActivity.class).setup().get();
        granted.onRequestPermissionsResult(1, requested, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both granted the tile gets its listener, and performClick returns true.
        assertTrue(granted.findViewById(R.id.iv_gallery).performClick());

        // The ads stand-in never loads an ad, so however often an interstitial is tried none shows.
        for (int i = 0; i < 20; i++) {
            granted.ShowingAds();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void galleryPickOpensEditorWithThatPhotoAndPathlessUriOpensNothing() throws Exception {
        OptionActivity activity = start();
        activity.findViewById(R.id.iv_gallery).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the actual pick request travels inside it as
        // EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // No provider serves this authority, so no path can be found and the screen must start
        // nothing.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        File photo = Screens.imageFile(new File(activity.getCacheDir(), "pick.jpg"), 40, 30);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A real 40x30 file behind a file Uri opens the editor, and the decoded photo is left in
        // the static faceBitmap.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(40, MainActivity.faceBitmap.getWidth());
    }

    /** The media provider as FilePath sees it: the DATA column of the row with the asked id. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A direct content Uri carries the id as its last segment, while FilePath's document
            // branch passes it as the selection argument instead.
            String id = selectionArgs == null ? uri.getLastPathSegment() : selectionArgs[0];
            // The path contains the id, so each assertion shows which id was looked up.
            cursor.addRow(new Object[]{"/storage/photo" + id + ".jpg"});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void filePathResolvesContentAndMediaDocumentUris() {
        // Registering under MediaStore.AUTHORITY makes both the direct media Uri and the
        // external-files Uri that FilePath rewrites to reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals("/storage/photo7.jpg", FilePath.getPath(context, Uri.parse("content://media/external/images/media/7")));
        // image%3A42 decodes to image:42, so the lookup must use id 42.
        assertEquals("/storage/photo42.jpg", FilePath.getPath(context,
                Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
    }

    @Test
    public void cameraPhotoOpensEditorAndCancelledCaptureOpensNothing() throws Exception {
        OptionActivity activity = start();
        // With the camera refused, its control asks for it again instead of capturing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.iv_camrea).performClick();
        // Robolectric records the permission dialog as a started intent with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.iv_camrea).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a content Uri under the app's own FileProvider authority, naming
        // temp.jpg.
        assertEquals("com.torlarex.sm.village.fotoalbum.provider", output.getAuthority());
        assertEquals("temp.jpg", output.getLastPathSegment());

        // A cancelled capture must start nothing.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The photo is written on external storage, where the activity looks for it, before the OK
        // result arrives.
        Screens.imageFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), 60, 80);
        // The result carries no data, so the photo has to come from that file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // 80 is the height of the 60x80 file written above, which shows that this file was read.
        assertEquals(80, MainActivity.faceBitmap.getHeight());

        // A screen recreated while the camera app was open still takes the photo.
        activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // Giving the old capture request to a fresh instance checks that handling the result needs
        // nothing that instance stored when it launched the camera.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appTileOpensStoreAndWebPageWhenNoStoreAnswers() {
        OptionActivity activity = start();
        activity.findViewById(R.id.iv_app3).performClick();
        // The first try opens the store app's market Uri for the other app.
        assertEquals("market://details?id=com.torlarex.girl.photo.editor",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checks on, startActivity throws for intents that nothing resolves, so the
        // market Uri fails and the web page must be tried next.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torlarex.girl.photo.editor"));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web Uri resolves, to this made-up browser entry.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.findViewById(R.id.iv_app3).performClick();
        // The fallback opens the same app's page on the web store.
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void rateUsOpensThisAppsStorePageAndShareSendsItsLink() {
        OptionActivity activity = start();
        activity.findViewById(R.id.tv_rate_us).performClick();
        // Rate us opens the store page of this app's own package.
        assertEquals("market://details?id=com.torlarex.sm.village.fotoalbum",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.tv_share_us).performClick();
        // Share is wrapped in a chooser, like the gallery pick, so the send intent is read out of
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the end of the text is checked, so any wording before the link is free to change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.torlarex.sm.village.fotoalbum"));
    }
}
