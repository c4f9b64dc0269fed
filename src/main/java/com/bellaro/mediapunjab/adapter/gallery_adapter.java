/*
 * Fills a grid of square image thumbnails from a list of image URL strings, four cells across the
 * screen. Tapping a cell opens an image pager at that position, using the callbackManager of
 * whichever host supplied the adapter. That host is either the Gallery activity or an
 * AdsFragment_V2 passed through the three-argument constructor. getView inflates a new cell on
 * each call and loads its image at 80 by 80.
 */
package com.bellaro.mediapunjab.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.activity.Gallery;
import com.bellaro.mediapunjab.fragments.AdsFragment_V2;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;

import java.util.ArrayList;

public class gallery_adapter extends BaseAdapter {

    Context context;
    ArrayList<String> alImages;
    /**
     * Null when the two-argument constructor is used, so only the Gallery branch in the click
     * handler can fire.
     */
    Fragment fragment;

    public gallery_adapter(ArrayList<String> alImages, Context context) {
        this.context = context;
        this.alImages = alImages;
    }

    public gallery_adapter(ArrayList<String> alImages, Context context, Fragment fragment) {
        this.context = context;
        this.alImages = alImages;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return alImages.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // context must be an Activity, because getView casts it to one to read the display size.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.inflater_gridview, null);

        RoundedCornerPRMimageView rcpi = (RoundedCornerPRMimageView) itemView.findViewById(R.id.imgv);
        rcpi.setImageUrl_80_80(context, alImages.get(position));

        // Square cells, four per screen width
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Worked example: a 1080-pixel-wide display gives width 1080 / 4 = 270, so each cell is
        // 270 by 270 pixels.
        int width = size.x;
        width = width / 4;

        rcpi.setLayoutParams(new FrameLayout.LayoutParams(width, width));

        rcpi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two checks are independent. The fragment branch also requires a non-null
                // callbackManager; if it is null, a tap from that host opens nothing.
                if (context instanceof Gallery) {
                    GlobalUtils.show_imagePager(context, alImages, position, ((Gallery) context).callbackManager, true);
                }


                if (fragment instanceof AdsFragment_V2 && ((AdsFragment_V2) fragment).callbackManager != null) {
                    GlobalUtils.show_imagePager(context, alImages, position, ((AdsFragment_V2) fragment).callbackManager, false);
                }

            }
        });

        return itemView;
    }

}
