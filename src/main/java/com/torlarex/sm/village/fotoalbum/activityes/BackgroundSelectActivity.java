/*
 * Shows a grid of frames or stickers and returns the tapped item's position to the activity that
 * started it. onCreate reads the StickerType and menuTital extras first. Init then sets the title
 * and back button, fills the grid, may show an interstitial ad and loads a banner. StickerType 0
 * gives a two-column grid from Constant.getGardanFrameList, and any other value gives a
 * three-column grid from Constant.getStickersList. A tap reaches onMenuListClick, which sets
 * RESULT_OK with a position extra and finishes, so the caller must index the same list it asked
 * for.
 */
package com.torlarex.sm.village.fotoalbum.activityes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.torlarex.sm.village.fotoalbum.R;
import com.torlarex.sm.village.fotoalbum.adapters.MenuItemClickLister;
import com.torlarex.sm.village.fotoalbum.adapters.SelectBackgroundListAdapter;
import com.torlarex.sm.village.fotoalbum.adapters.SelectStickersListAdapter;
import com.torlarex.sm.village.fotoalbum.utils.AdManager;
import com.torlarex.sm.village.fotoalbum.utils.Constant;

import java.util.Random;

public class BackgroundSelectActivity extends AppCompatActivity implements MenuItemClickLister {

    Context context;
    RecyclerView recycler_select_bg;
    TextView tv_tital;
    String menuTital;

    /**
     * Defaults to 0, so a launch without extras shows the frame grid.
     */
    int StickerType = 0;

    SelectBackgroundListAdapter selectBackgroundListAdapter;
    SelectStickersListAdapter selectStickersListAdapter;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_background);

        context = BackgroundSelectActivity.this;

        // With no extras at all, StickerType stays 0 and menuTital stays null. A missing key gives
        // the Bundle defaults 0 and null, and the empty catch keeps whatever had been read before
        // a failure.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                StickerType = extras.getInt("StickerType");
                menuTital = extras.getString("menuTital");
            } catch (Exception e) {
            }
        }
        // Must run after the extras are read, because setUpBottomMenu branches on StickerType and
        // setTollbarData shows menuTital.
        Init();

    }

    private void Init() {
        setTollbarData();
        setUpBottomMenu();
        ShowingAds();
        AdManager adManager = new AdManager();
        adManager.LoadBanner(findViewById(R.id.adView));
    }

    public void ShowingAds() {
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, so the ad path is taken on about one launch in three.
        if (random.nextInt(3) == 1) {
            progressDialog = new ProgressDialog(BackgroundSelectActivity.this);
            progressDialog.setMessage("Ad Showing...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            final AdManager adManager = new AdManager();
            adManager.createAd(this);

            // The ad is shown only if it reports loaded right after createAd. The show is then
            // delayed by 2000 ms, and loaded is checked again inside the runnable before show is
            // called.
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

    public void setTollbarData() {
        tv_tital = findViewById(R.id.tv_tital);
        tv_tital.setText(menuTital);
        ImageView iv_back = findViewById(R.id.iv_back);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void setUpBottomMenu() {
        recycler_select_bg = findViewById(R.id.recycler_select_bg);
        recycler_select_bg.setHasFixedSize(true);
        recycler_select_bg.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = null;

        // Each branch makes a new adapter with this activity as its click listener, so
        // onMenuListClick receives positions from whichever list is shown.
        if (StickerType == 0) {
            gridLayoutManager = new GridLayoutManager(context, 2);
            recycler_select_bg.setLayoutManager(gridLayoutManager);
            selectBackgroundListAdapter = new SelectBackgroundListAdapter(getApplicationContext());
            selectBackgroundListAdapter.setClickListener(this);
            recycler_select_bg.setAdapter(selectBackgroundListAdapter);
            selectBackgroundListAdapter.addData(Constant.getGardanFrameList());
            selectBackgroundListAdapter.notifyDataSetChanged();
        } else {
            gridLayoutManager = new GridLayoutManager(context, 3);
            recycler_select_bg.setLayoutManager(gridLayoutManager);
            selectStickersListAdapter = new SelectStickersListAdapter(getApplicationContext());
            selectStickersListAdapter.setClickListener(this);
            recycler_select_bg.setAdapter(selectStickersListAdapter);
            selectStickersListAdapter.addData(Constant.getStickersList());
            selectStickersListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onMenuListClick(View view, int position) {
        Log.e("TAG", "onMenuListClick:>> " + position);

        // MainActivity reads this extra under request code 120 for frames and 121 for stickers,
        // and defaults to 0 when it is missing.
        Intent intent = new Intent();
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
