/*
 * Builds the swipeable home pages, one per NewsModel in the supplied list, each showing the item's
 * image and title and opening NewsDetails when tapped. instantiateItem inflates a fresh page,
 * fills it from al_data at that position and adds it to the container. destroyItem removes it
 * again, and isViewFromObject matches the two because the page view itself is returned as the key.
 * The list is held by reference, so its size drives getCount directly.
 */
package com.bellaro.mediapunjab.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.activity.NewsDetails;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePagerAdapter extends PagerAdapter {

    private Context con;
    LayoutInflater inflater;
    private ArrayList<NewsModel> al_data = new ArrayList<NewsModel>();

    public HomePagerAdapter(Context con, ArrayList<NewsModel> data) {
        this.con = con;
        inflater = (LayoutInflater) this.con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        al_data = data;
    }

    @Override
    public int getCount() {
        return al_data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Casts the key to LinearLayout, so the root of inflater_viewpager must be a LinearLayout
        // or this and destroyItem throw ClassCastException.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.inflater_viewpager, null);

        RoundedCornerPRMimageView rcpi_img = (RoundedCornerPRMimageView) itemView
                .findViewById(R.id.pager_images);
        PunjabiTextView ptv_title = (PunjabiTextView) itemView
                .findViewById(R.id.txtv_news);

        // An image string containing "media_logo" is fitted whole inside the view; any other image
        // is cropped to fill it.
        rcpi_img.setScaleType((al_data.get(position).getImage().contains("media_logo")) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);

        // Placeholder logo entries show the bundled drawable instead of a remote image
        if (al_data.get(position).getImage().contains("media_logo")) {
            rcpi_img.setImageResource(R.drawable.drawer_logo);
        } else
            rcpi_img.setImageUrl(con, al_data.get(position).getImage());
        // A TextView with marquee ellipsizing only scrolls while it is selected.
        ptv_title.setSelected(true);
        ptv_title.setPunjabiText(con, al_data.get(position).getTitle());
        container.addView(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The item is passed under the "data" key as Serializable, so NewsModel must
                // implement Serializable or this cast fails when the page is tapped.
                con.startActivity(new Intent(con, NewsDetails.class).putExtra(
                        "data", (Serializable) al_data.get(position)));
            }
        });

        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

}
