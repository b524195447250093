/*
 * Shows every bundled butterfly drawable as a thumbnail grid under a banner ad, and opens the
 * chosen one full screen in ImageViewPager. On Android M or later it asks for write access to
 * external storage when created; the pager's save and share buttons write files there. A tap
 * passes the cell index as the "position" extra and finishes this activity, and the pager starts a
 * fresh grid when the user presses back, so only one grid sits in the task. Pressing back here
 * opens a rating dialog instead of leaving.
 */
package com.velvonor.butterflywallpapers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

/**
 * Thumbnail grid screen. A cell's index is also its index into ImageViewPager.IMAGES, because both
 * arrays list the same 71 drawables in the same order.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GridActivity extends Activity {
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult to recognise its answer.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;

    // Keep all Images in array
    static Integer[] mThumbIds = {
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

    RatingBar rBar;
    Button btnRate, btnClose, btnClick;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Runtime permission requests exist only from Android M on. Earlier versions grant
        // WRITE_EXTERNAL_STORAGE at install, so no request is made there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_PERMISSION);
        }

        GridView gridview = (GridView) findViewById(R.id.gridView1);
        // The adapter reads the static thumbnail array directly, so the grid has exactly one cell
        // per entry.
        gridview.setAdapter(new ImageAdapter(this));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is the zero-based cell index. For example, the fifth thumbnail passes 4,
            // which the pager uses both as its starting page and as the index into its own image
            // array.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Open the pager at the chosen image
                Intent i = new Intent(GridActivity.this, ImageViewPager.class);
                // Pass image index
                i.putExtra("position", position);
                startActivity(i);
                // Finished so that going back from the pager, which starts a new GridActivity,
                // does not leave an older grid underneath it.
                finish();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_WRITE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Nothing else to do once the permission is granted
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back does not close the activity directly. It shows a dialog whose buttons either open the
     * app's store page or close the whole task.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(GridActivity.this);
        dialog.setContentView(R.layout.dialog_activity);
        dialog.show();
        rBar = (RatingBar) dialog.findViewById(R.id.rate_app);

        btnRate = (Button) dialog.findViewById(R.id.btn_submit_rating);
        btnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the store listing for this package's id in whatever app handles the https
                // link. The dialog is not dismissed, so it is still showing when the user returns.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + getPackageName())));
            }
        });

        btnClose = (Button) dialog.findViewById(R.id.btn_remind_later);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so the app closes rather than returning to an earlier screen.
                finishAffinity();
            }
        });
    }

    /**
     * Grid adapter backed by mThumbIds. getItem and getItemId return fixed values because the
     * click listener uses only the position.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mThumbIds.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the recycled cell when the grid passes one, otherwise creates an ImageView.
         * Picasso then loads the drawable for this position, showing place_holder while loading
         * and error on failure, scaled to fill the cell and cropped at the centre. Loading into a
         * reused view cancels any earlier request still bound to it, so fast scrolling does not
         * leave a stale image in a cell.
         */
        public View getView(int position, View convertView, ViewGroup parent) {


            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(mContext);
            } else {
                imageView = (ImageView) convertView;
            }

            Picasso.with(GridActivity.this)
                    .load(mThumbIds[position])
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.error)
                    .fit()
                    .centerCrop()
                    .into(imageView);

            return imageView;
        }


    }
}
