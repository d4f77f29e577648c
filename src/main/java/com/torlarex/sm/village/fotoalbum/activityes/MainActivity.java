/*
 * Editing screen that lays the user's face image under a frame image, lets stickers be added on
 * top and saves the result. Face and frame come from the static faceBitmap and frameNo, which
 * OptionActivity and the picker results set before or during this screen. The frame and sticker
 * pickers are launched with request codes 120 and 121, and the gallery with
 * OptionActivity.SELECT_PICTURE_FROM_GALLERY; onActivityResult applies each result. Stickers are
 * StickerView children of mContentRootView, kept in mViews in stacking order, and mCurrentView
 * holds the one put in edit mode. Saving captures mContentRootView, writes it through Constant on
 * a background thread and passes the path to ShareActivity.
 */
package com.torlarex.sm.village.fotoalbum.activityes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.torlarex.sm.village.fotoalbum.R;
import com.torlarex.sm.village.fotoalbum.utils.Constant;
import com.torlarex.sm.village.fotoalbum.utils.Touch;
import com.torlarex.sm.village.fotoalbum.view.StickerView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final boolean DEBUG = true;

    ImageView mainView;
    ImageView iv_face, iv_suit, iv_flip_suit;
    LinearLayout lin_gallery, lin_frame, lin_save;

    public Context mContext;

    /**
     * Static so OptionActivity can set the face through setFaceBitmap before starting this
     * activity. The value outlives any single instance.
     */
    public static Bitmap faceBitmap = null, suitBitmap = null;

    LottieAnimationView lottieAnimationView;

    /**
     * Index into Constant.getGardanFrameList. Because it is static, the last picked frame is shown
     * again the next time this activity is created.
     */
    public static int frameNo = 0;

    RelativeLayout mContentRootView;

    /**
     * Sticker views in stacking order. The last entry is the one most recently added or brought to
     * front.
     */
    private ArrayList<View> mViews;
    /**
     * Null until the first sticker is added, which is why the background touch handler checks it.
     */
    private StickerView mCurrentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = MainActivity.this;
        mViews = new ArrayList<>();

        Init();
        setTollbarData();
    }

    private void Init() {

        mContentRootView = findViewById(R.id.mContentRootView);
        lottieAnimationView = findViewById(R.id.lottieAnimationView);
        lottieAnimationView.setVisibility(View.GONE);

        lin_frame = findViewById(R.id.lin_frame);
        lin_save = findViewById(R.id.lin_save);
        iv_suit = findViewById(R.id.iv_suit);
        lin_gallery = findViewById(R.id.lin_gallery);
        iv_flip_suit = findViewById(R.id.iv_flip_suit);
        iv_face = findViewById(R.id.iv_face);
        iv_face.setOnTouchListener(new Touch(getApplicationContext()));

        if (faceBitmap != null) {
            iv_face.setImageBitmap(faceBitmap);
        }

        mainView = iv_face;
        mainView.setRotationY(0);

        // frameNo must be a valid index into the frame list, or get throws while the screen is
        // being built.
        iv_suit.setImageResource(Constant.getGardanFrameList().get(frameNo));

        lin_frame.setOnClickListener(this);
        lin_save.setOnClickListener(this);
        lin_gallery.setOnClickListener(this);
        iv_flip_suit.setOnClickListener(this);

        // getImageToBitmap already returns null for a drawable that is not a BitmapDrawable, so in
        // that case suitBitmap ends up null rather than the catch being reached.
        try {
            suitBitmap = getImageToBitmap(iv_suit);
        } catch (Exception e) {
        }

        // Touching the background leaves edit mode on the current sticker
        mContentRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (mCurrentView != null) {
                        mCurrentView.setInEdit(false);
                    }
                } catch (Exception e) {

                }
                // Returning true consumes the gesture on the root, so later events of the same
                // touch keep arriving here.
                return true;
            }
        });
    }

    public void setTollbarData() {
        ImageView tv_applay = findViewById(R.id.tv_applay);
        TextView tv_tital = findViewById(R.id.tv_tital);
        ImageView iv_back = findViewById(R.id.iv_back);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_tital.setText(getResources().getString(R.string.app_name));

        tv_applay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animation stays visible while the save runs and is hidden again in
                // SaveImgOperation.onPostExecute.
                lottieAnimationView.setVisibility(View.VISIBLE);
                iv_face.setDrawingCacheEnabled(true);
                new SaveImgOperation().execute();
            }
        });

    }

    public static void setFaceBitmap(Bitmap faceBitmap) {
        MainActivity.faceBitmap = faceBitmap;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Bundle bundle = null;
        switch (id) {
            case R.id.lin_save:
                lottieAnimationView.setVisibility(View.VISIBLE);
                iv_face.setDrawingCacheEnabled(true);
                new SaveImgOperation().execute();
                break;
            case R.id.iv_flip_suit: {
                Intent intentSticker = new Intent(getApplicationContext(), BackgroundSelectActivity.class);
                bundle = new Bundle();
                // StickerType 1 makes BackgroundSelectActivity show stickers. Its result returns
                // under request code 121.
                bundle.putInt("StickerType", 1);
                bundle.putString("menuTital", "Stickers");
                intentSticker.putExtras(bundle);
                startActivityForResult(intentSticker, 121);
            }
            break;
            case R.id.lin_frame: {
                Intent intentFrame = new Intent(getApplicationContext(), BackgroundSelectActivity.class);
                bundle = new Bundle();
                // StickerType 0 selects the frame grid. Its result returns under request code 120.
                bundle.putInt("StickerType", 0);
                bundle.putString("menuTital", "Frame");
                intentFrame.putExtras(bundle);
                startActivityForResult(intentFrame, 120);
            }
            break;
            case R.id.lin_gallery:
                onclickGallery();
                break;
        }
    }

    public void onclickGallery() {
        Intent intent;
        // Before KitKat ACTION_GET_CONTENT is used. From KitKat on, ACTION_OPEN_DOCUMENT with
        // CATEGORY_OPENABLE asks only for documents that can be opened as a stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        // Reuses OptionActivity's request code, so onActivityResult here must compare against that
        // same constant.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), OptionActivity.SELECT_PICTURE_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int position = 0;
        // Cancelled pickers, and results without data, change nothing on screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 120 && data != null) {
                // A missing extra falls back to 0, the first frame. Example: tapping the third
                // frame returns 2, so frameNo becomes 2 and list entry 2 is shown, and it is kept
                // for the next creation of this screen.
                position = data.getIntExtra("position", 0);
                frameNo = position;
                iv_suit.setImageResource(Constant.getGardanFrameList().get(position));
            } else if (requestCode == OptionActivity.SELECT_PICTURE_FROM_GALLERY && data != null) {
                try {
                    // Decodes at the screen size OptionActivity measured. If the call throws,
                    // including OutOfMemoryError, the assignment never happens, so the previous
                    // face stays on screen.
                    faceBitmap = Constant.getBitmapFromUri(MainActivity.this,
                            data.getData(), OptionActivity.width, OptionActivity.height);

                    setFaceBitmap(faceBitmap);
                    iv_face.setImageBitmap(faceBitmap);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 121 && data != null) {
                position = data.getIntExtra("position", 0);
                // Indexes Constant.stickersList directly, so it must keep the same order as the
                // list BackgroundSelectActivity displayed, or the position picks a different
                // sticker.
                int stickerID = Constant.stickersList.get(position);
                addStickerView(stickerID);
            }
        }
    }

    /**
     * onPreExecute runs on the UI thread: it clears edit mode and then captures the root view, so
     * the saved picture shows no sticker in edit mode. The background only writes the file.
     */
    private class SaveImgOperation extends AsyncTask<String, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background step finishes.
         */
        String prth = "";
        /**
         * Belongs to the root's drawing cache, so the cache stays enabled until onPostExecute,
         * after the file has been written.
         */
        Bitmap backBitmap;

        @Override
        protected void onPreExecute() {
            try {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
            } catch (Exception e) {
            }
            mContentRootView.setDrawingCacheEnabled(true);
            backBitmap = mContentRootView.getDrawingCache();
        }

        @Override
        protected String doInBackground(String... params) {

            prth = new Constant().saveToInternalStorageFinal(getApplicationContext(), backBitmap);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            mContentRootView.setDrawingCacheEnabled(false);

            lottieAnimationView.setVisibility(View.GONE);

            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            intent.putExtra("prth", prth);
            startActivity(intent);
            // Finishing here means going back from ShareActivity does not return to this editor.
            finish();

        }
    }

    private void addStickerView(int resID) {
        final StickerView stickerView = new StickerView(this);
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
        // Every sticker is scaled to 220 by 220 pixels whatever the resource's size, with
        // filtering off.
        stickerView.setBitmap(Bitmap.createScaledBitmap(bitmap, 220, 220, false));
        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                mContentRootView.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // mCurrentView is non-null here, because addStickerView sets it through
                // setCurrentEdit before any touch can reach the new sticker.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // The last entry of mViews counts as the top one; the child is drawn on top too.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                // Example: with mViews [A, B, C], onTop(A) removes index 0 and appends it, giving
                // [B, C, A].
                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
                mContentRootView.bringChildToFront(stickerTemp);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mContentRootView.addView(stickerView, layoutParams);
        // Appended last, matching its place as the newest and topmost child of the root.
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Returns null when the view has no drawable or the drawable is not a BitmapDrawable, since
     * the call or cast throws and the catch returns b while it is still null.
     */
    private Bitmap getImageToBitmap(ImageView iv) {
        Bitmap b = null;
        try {
            b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
            return b;
        } catch (Exception e) {
            return b;
        }
    }

}
