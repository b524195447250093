/*
 * Pages through the bundled butterfly images full screen, starting at the index passed in the
 * "position" extra, and lets the user save or share the page on screen. Both buttons decode the
 * current drawable and write it as a PNG file in external storage. They then delete any media
 * store row for that path and insert a new one. Share also sends a FileProvider content URI
 * through a chooser. An interstitial ad starts loading at creation and is shown on back if it is
 * ready. Back then returns to a new GridActivity, after the ad when one is shown.
 */
package com.velvonor.butterflywallpapers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Full-screen pager. IMAGES must stay in the same order as GridActivity.mThumbIds, since the
 * grid's cell index is used here as both page and array index.
 */
public class ImageViewPager extends Activity {
    int[] IMAGES = {
            R.drawable.butterfly_1, R.drawable.butterfly_2, R.drawable.butterfly_3,
            R.drawable.butterfly_4, R.drawable.butterfly_5, R.drawable.butterfly_6,
            R.drawable.butterfly_7, R.drawable.butterfly_8, R.drawable.butterfly_9,
            R.drawable.butterfly_10, R.drawable.butterfly_11, R.drawable.butterfly_12,
            R.drawable.butterfly_13, R.drawable.butterfly_14, R.drawable.butterfly_15,
            R.drawable.butterfly_16, R.drawable.butterfly_17, R.drawable.butterfly_18,
            R.drawable.butterfly_19, R.drawable.butterfly_20, R.drawable.butterfly_21,
            R.drawable.butterfly_22, R.drawable.butterfly_23, R.drawable.butterfly_24,
            R.drawable.butterfly_25, R.drawable.butterfly_26, R.drawable.butterfly_27,
            R.drawable.butterfly_28, R.drawable.butterfly_29, R.drawable.butterfly_30,
            R.drawable.butterfly_31, R.drawable.butterfly_32, R.drawable.butterfly_33,
            R.drawable.butterfly_34, R.drawable.butterfly_35, R.drawable.butterfly_36,
            R.drawable.butterfly_37, R.drawable.butterfly_38, R.drawable.butterfly_39,
            R.drawable.butterfly_40, R.drawable.butterfly_41, R.drawable.butterfly_42,
            R.drawable.butterfly_43, R.drawable.butterfly_44, R.drawable.butterfly_45,
            R.drawable.butterfly_46, R.drawable.butterfly_47, R.drawable.butterfly_48,
            R.drawable.butterfly_49, R.drawable.butterfly_50, R.drawable.butterfly_51,
            R.drawable.butterfly_52, R.drawable.butterfly_53, R.drawable.butterfly_54,
            R.drawable.butterfly_55, R.drawable.butterfly_56, R.drawable.butterfly_57,
            R.drawable.butterfly_58, R.drawable.butterfly_59, R.drawable.butterfly_60,
            R.drawable.butterfly_61, R.drawable.butterfly_62, R.drawable.butterfly_63,
            R.drawable.butterfly_64, R.drawable.butterfly_65, R.drawable.butterfly_66,
            R.drawable.butterfly_67, R.drawable.butterfly_68, R.drawable.butterfly_69,
            R.drawable.butterfly_70, R.drawable.butterfly_71,
    };

    Button save, share;
    /**
     * Loaded in onCreate and shown only from fullads.
     */
    private InterstitialAd mInterstitialAdBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager);

        mInterstitialAdBrowser = new InterstitialAd(ImageViewPager.this);
        // Uses the same string resource for the ad unit id as SplashScreen.
        mInterstitialAdBrowser.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));

        AdRequest interstial = new AdRequest.Builder().build();
        mInterstitialAdBrowser.loadAd(interstial);

        Intent i = getIntent();
        // Defaults to the first page when the extra is absent. setCurrentItem clamps an index
        // outside 0 to IMAGES.length - 1 into that range.
        int position = i.getIntExtra("position", 0);
        // Declared final so the click listeners below can read the page on screen at the moment of
        // the tap.
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImageAdapter());
        pager.setCurrentItem(position);

        save = (Button) findViewById(R.id.btnDownload);
        share = (Button) findViewById(R.id.btnShare);

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decodes the full drawable for the page shown when the button is tapped. If
                // decoding yields null, compress below throws a NullPointerException, which the
                // broad catch handles.
                Bitmap bm = BitmapFactory.decodeResource(getResources(), IMAGES[pager.getCurrentItem()]);
                // The directory name is used exactly as written. mkdirs creates any missing
                // parents. A directory that cannot be created shows up as a FileNotFoundException
                // when the stream is opened, and the catch below handles it.
                File root = new File(Environment.getExternalStorageDirectory() + "/2131230775download");
                if (!root.exists()) {
                    root.mkdirs();
                }
                FileOutputStream fOut = null;
                // The name depends only on the page index, so page 4 gives NewWallpaper_4.png, and
                // saving the same image twice overwrites one file.
                File file = new File(root, String.format("%s_%d.png", "NewWallpaper", pager.getCurrentItem()));
                // Drops the gallery entry of an earlier write of this file, so each file has one.
                ImageViewPager.this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                // An existing file is deleted and recreated empty. If recreating fails, only a
                // stack trace is logged, and opening the stream below creates the file anyway.
                if (file.exists()) {
                    if (file.delete()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    fOut = new FileOutputStream(file);
                    // The quality value 100 has no effect on lossless PNG. A false return is
                    // turned into an IOException so it takes the same failure path as a stream
                    // that could not be opened.
                    if (!bm.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                        throw new IOException("Could not write " + file);
                    }
                } catch (Exception e) {
                    // Nothing usable was written, so the file is neither registered nor reported as saved.
                    Toast.makeText(getApplicationContext(), "image not saved", Toast.LENGTH_SHORT).show();
                    return;
                } finally {
                    // Also runs when the catch returns, so an opened stream is closed on every
                    // path. Errors while flushing or closing are dropped.
                    try {
                        if (fOut != null) {
                            fOut.flush();
                            fOut.close();
                        }
                    } catch (IOException e) {

                    }
                }
                // The DATA column points the new row at the file's absolute path, which lets
                // gallery apps find the image. The row is inserted only after a successful write.
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "NewWallpaper");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                FileProvider.getUriForFile(ImageViewPager.this,ImageViewPager.this.getPackageName()+".fileprovider",file);
                ImageViewPager.this.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Toast.makeText(getApplicationContext(), "image saved to sd card", Toast.LENGTH_SHORT).show();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), IMAGES[pager.getCurrentItem()]);
                // Sharing writes to its own directory, separate from the save directory, using the
                // same per-page file name.
                File root = new File(Environment.getExternalStorageDirectory() + "/NewWallpaper");
                if (!root.exists()) {
                    root.mkdirs();
                }
                FileOutputStream fOut = null;
                File file = new File(root, String.format("%s_%d.png", "NewWallpaper", pager.getCurrentItem()));
                // Drops the gallery entry of an earlier write of this file, so each file has one.
                ImageViewPager.this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                if (file.exists()) {
                    if (file.delete()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    fOut = new FileOutputStream(file);
                    if (!bm.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                        throw new IOException("Could not write " + file);
                    }
                } catch (Exception e) {
                    // Nothing usable was written, so the file is neither registered nor shared.
                    Toast.makeText(getApplicationContext(), "image not shared", Toast.LENGTH_SHORT).show();
                    return;
                } finally {
                    try {
                        if (fOut != null) {
                            fOut.flush();
                            fOut.close();
                        }
                    } catch (IOException e) {

                    }
                }
                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "NewWallpaper");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                // Builds a content URI for the file under the authority formed by the package name
                // plus .fileprovider. FileProvider throws IllegalArgumentException if the file
                // lies outside the paths configured for that provider.
                Uri fileUri = FileProvider.getUriForFile(ImageViewPager.this,ImageViewPager.this.getPackageName()+".fileprovider",file);
                ImageViewPager.this.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Lets the app picked in the chooser read the content URI, which it would
                // otherwise have no permission to open.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // The store link for this package is sent as text alongside the image stream.
                String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Download Our APP for Amazing WallPapers");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // createChooser asks the user each time instead of using a default app.
                startActivity(Intent.createChooser(shareIntent, "Share Image Using..."));
            }
        });

    }

    /**
     * Sends the user back to a fresh grid, first showing the interstitial if it has finished
     * loading. The listener is attached right after show, so closing the ad is what triggers the
     * navigation.
     */
    void fullads() {
        if (mInterstitialAdBrowser.isLoaded()) {
            mInterstitialAdBrowser.show();
            mInterstitialAdBrowser.setAdListener(new AdListener() {
                public void onAdClosed() {
                    Intent intent = new Intent(ImageViewPager.this, GridActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Intent intent = new Intent(ImageViewPager.this, GridActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

        } else {
            // No ad is ready, so go straight back to the grid.
            Intent intent = new Intent(ImageViewPager.this, GridActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        fullads();
    }

    /**
     * Creates one ImageView per page on demand and uses that view itself as the page key. This is
     * why isViewFromObject compares by identity and destroyItem removes the same object.
     */
    class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Picasso shows loading_large while loading and error on failure. fit waits until the
            // view has been measured, then scales the image to that size.
            ImageView imageView = new ImageView(getApplicationContext());
            Picasso.with(getApplicationContext())
                    .load(IMAGES[position])
                    .placeholder(R.drawable.loading_large)
                    .error(R.drawable.error)
                    .fit()
                    .into(imageView);
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }
}
