/*
 * Shows one saved picture and hands it to another app. onCreate reads the file path into prth
 * once, decodes that file into the image view and wires the back and share controls. A share tap
 * then turns the same path into a content Uri that the receiving app may read.
 */
package com.torlarex.sm.village.fotoalbum.activityes;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.torlarex.sm.village.fotoalbum.R;

import java.io.File;

/**
 * Shows the picture that MainActivity saved, whose path comes in the "prth" extra, and shares it.
 */
public class ShareActivity extends AppCompatActivity {

    String prth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // BitmapFactory.decodeFile returns null for a file it cannot decode, and the image view
        // then shows nothing.
        prth = getIntent().getStringExtra("prth");
        ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(BitmapFactory.decodeFile(prth));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclickShare();
            }
        });
    }

    public void onclickShare() {
        // The authority must match a FileProvider declared as the package name plus ".provider";
        // getUriForFile throws IllegalArgumentException for a file outside that provider's roots.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", new File(prth));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the chosen app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }
}
