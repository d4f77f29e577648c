/*
 * Start screen that gets a face photo from the gallery or the camera and opens MainActivity with
 * it. onCreate stores the display size in the static width and height, which MainActivity uses to
 * scale gallery picks. It then checks storage and camera permissions, and Init wires the buttons
 * when they allow it or when the request result comes back granted. onActivityResult decodes a
 * picked or captured image into MainActivity.faceBitmap before starting MainActivity. Other
 * buttons open store pages, rate or share this app, and an interstitial ad may appear on launch.
 */
package com.torlarex.sm.village.fotoalbum.activityes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.InterstitialAd;
import com.torlarex.sm.village.fotoalbum.R;
import com.torlarex.sm.village.fotoalbum.utils.AdManager;
import com.torlarex.sm.village.fotoalbum.utils.FilePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OptionActivity extends AppCompatActivity {

    ImageView iv_gallery, iv_camrea;

    /**
     * Set from the display metrics in onCreate. Both stay 0 until an OptionActivity has been
     * created in the process.
     */
    public static int width = 0;
    public static int height = 0;
    private static final int MY_PERMISSIONS_REQUEST_CODE = 1;
    RelativeLayout relative_root;

    /**
     * A fixed file at the root of external storage that the camera writes into. The same path is
     * read back when the capture result arrives.
     */
    File imgFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

    private ProgressDialog progressDialog;

    String perms[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pixel size of the display area. MainActivity passes these as the target size when it
        // decodes its own gallery picks.
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        relative_root = findViewById(R.id.relative_root);
        // When permissions are missing, the buttons stay unwired here and
        // onRequestPermissionsResult runs Init after a grant.
        if (isStoragePermissionGranted()) {
            Init();
        }

        ShowingAds();

    }

    public void ShowingAds() {
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, so about one launch in three takes the ad path.
        if (random.nextInt(3) == 1) {
            progressDialog = new ProgressDialog(OptionActivity.this);
            progressDialog.setMessage("Ad Showing...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            final AdManager adManager = new AdManager();
            adManager.createAd(this);

            // Nothing is scheduled unless the ad reports loaded straight after createAd. Otherwise
            // it is shown after 2000 ms, once loaded has been checked again.
            if (adManager.getAd() != null && adManager.getAd().isLoaded()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        InterstitialAd ad = adManager.getAd();
                        if (ad != null && ad.isLoaded())
                            ad.show();
                    }
                }, 2000);
            }
        }
    }

    private void Init() {

        iv_gallery = findViewById(R.id.iv_gallery);
        iv_camrea = findViewById(R.id.iv_camrea);

        iv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclickGallery();
            }
        });
        iv_camrea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclickCamera();
            }
        });

        // Each of the four tiles opens the store listing of a fixed package name through
        // OpenAdApp.
        findViewById(R.id.iv_app1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAdApp("com.torlarex.Man.Hair.Mustache.Style");
            }
        });
        findViewById(R.id.iv_app2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAdApp("com.torlarex.traditional.couple.photo.suit.photo.editor");
            }
        });
        findViewById(R.id.iv_app3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAdApp("com.torlarex.girl.photo.editor");
            }
        });
        findViewById(R.id.iv_app4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAdApp("com.prankstudio.hair.clipper.prank");
            }
        });
        findViewById(R.id.tv_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickRateUs();
            }
        });
        findViewById(R.id.tv_share_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickShareUs();
            }
        });

    }

    public void OpenAdApp(String AppID) {
        try {
            // The market: scheme is tried first. If no app handles it, ActivityNotFoundException
            // falls back to the store's web page for the same package.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppID)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppID)));
        }
    }

    /**
     * Request codes for the two image sources. MainActivity reuses SELECT_PICTURE_FROM_GALLERY for
     * its own gallery pick.
     */
    public static final int SELECT_PICTURE_FROM_GALLERY = 9072;
    public static final int SELECT_PICTURE_FROM_CAMERA = 9062;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled pick or capture leaves faceBitmap as
        // it was and does not open MainActivity.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == SELECT_PICTURE_FROM_GALLERY) {
                    if (data.getData() != null) {
                        // FilePath.getPath turns the returned Uri into a file path. When it gives
                        // null, nothing is decoded and MainActivity is not started.
                        String path = FilePath.getPath(OptionActivity.this, data.getData());
                        if (path != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Default options decode at full size. decodeFile returns null on
                            // failure, and MainActivity then keeps the face image from its layout;
                            // a photo too large for memory is caught below.
                            MainActivity.setFaceBitmap(BitmapFactory.decodeFile(path, options));
                            Intent myIntent = new Intent(OptionActivity.this, MainActivity.class);
                            startActivity(myIntent);
                        }
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }

            // The camera result carries no image data. The photo is read from the file passed as
            // EXTRA_OUTPUT, always temp.jpg, so an activity recreated meanwhile finds it too.
            if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    MainActivity.setFaceBitmap(BitmapFactory.decodeFile(imgFile.getPath(), options));
                    Intent myIntent = new Intent(OptionActivity.this, MainActivity.class);
                    startActivity(myIntent);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }

            }

        }
    }

    public void onclickCamera() {
        // Init also runs when only storage was granted: a refused camera is asked for again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Get_CameraAndStorage_Permission();
            return;
        }
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is exposed through a FileProvider whose authority is the package name plus
        // .provider. getUriForFile throws if no provider with that authority is declared for the
        // app.
        imgFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", imgFile));
        startActivityForResult(pictureIntent, SELECT_PICTURE_FROM_CAMERA);
    }

    public void onclickGallery() {
        Intent intent;
        // Before KitKat ACTION_GET_CONTENT is used. From KitKat on, ACTION_OPEN_DOCUMENT with
        // CATEGORY_OPENABLE limits the choice to documents that can be opened as a stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_FROM_GALLERY);
    }

    public void onclickRateUs() {
        // Same fallback from the market scheme to the web page as OpenAdApp, pointed at this app's
        // own package.
        String appPacakageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPacakageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPacakageName)));
        }
    }

    public void onclickShareUs() {
        String appPacakageName = getPackageName();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(R.string.app_name));
        String strAppLink;
        // The shared text is the app name, a fixed line and the store link, separated by blank
        // lines.
        String strSharebody = getApplicationContext().getResources().getString(R.string.app_name) + "\n\n" + "Let me recommend you this application for speed test" + "\n\n";
        strAppLink = "https://play.google.com/store/apps/details?id=" + appPacakageName;
        sendIntent.putExtra(Intent.EXTRA_TEXT, strSharebody + strAppLink);
        startActivity(Intent.createChooser(sendIntent, "Share With Frinds"));
    }

    public boolean isStoragePermissionGranted() {
        // Before Marshmallow, permissions are granted at install, so Init runs at once. From M on,
        // only WRITE_EXTERNAL_STORAGE and CAMERA are checked; if either is missing, a request is
        // made and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && ActivityCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Init();
                return true;
            } else {
                Get_CameraAndStorage_Permission();
                return false;
            }
        } else {
            Init();
            return true;
        }
    }

    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    private void Get_CameraAndStorage_Permission() {
        // permissionsList collects every permission not yet granted. permissionsNeeded collects a
        // label for each one that addPermission reports false for.
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read Storage");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera");

        // Nothing is requested when both are granted. Otherwise either branch sends the same
        // request, with MY_PERMISSIONS_REQUEST_CODE and the missing permissions.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                MY_PERMISSIONS_REQUEST_CODE);
                    }
                }
                return;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            MY_PERMISSIONS_REQUEST_CODE);
                }
                return;
            }
        }
    }

    // Adds the permission to the list if it is not granted yet; returns false when no rationale should be shown
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Below M the list stays empty and true is returned, so the caller makes no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.e("requestcode", String.valueOf(grantResults));

        // The length check matters because an interrupted request delivers empty arrays. Only
        // grantResults[0], the first permission asked for, decides whether Init runs.
        if (permissions.length >= 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Init();
            }
        }
    }

}
