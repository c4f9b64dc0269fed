/*
 * Supplies a two-page introduction pager whose text comes from the fixed texts array. Page 0 shows
 * the long introduction in a justified text view inside a scroll view beside the image, styled in
 * code. Page 1 hides those three views and puts the contact lines into a plain TextView. Pages are
 * created and attached in instantiateItem and detached in destroyItem, and each page view serves
 * as its own key.
 */
package com.bellaro.mediapunjab.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.utils.Last_JustifiedTextView;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;

public class IntroductionPagerAdapter extends PagerAdapter {

    private Context con;
    LayoutInflater inflater;
    /**
     * Indexed by pager position, so it needs at least getCount() entries.
     */
    String texts[] = {"The leading online news portal and daily update is published from Leipzig, Germany. It covers news and issues from different part of world. This newspaper was started on the First of November in year 2006 from Leipzig, Germany. Arun Mehta and Karan Sethi are the founders and the current editor in chief. Northstar News brought the whole indian community together and it covers all punjabi sports and religious events from whole world with a lot of pictures and videos.\n" +
            "We will be delighted if you join us in our journey.", "www.northstarnews.example\n" +
            "www.northstartv.example\n" +
            "www.northstarradio.example\n" +
            "email: contact@northstarnews.example"};

    public IntroductionPagerAdapter(Context con) {
        this.con = con;
        inflater = (LayoutInflater) this.con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Fixed to the two entries of texts; raising it without adding text makes instantiateItem
        // throw ArrayIndexOutOfBoundsException.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the inflated page, whose root must be a LinearLayout for this cast to
        // succeed.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.inflater_viewpager_itroduction, null);

        RoundedCornerPRMimageView rcpi_img = (RoundedCornerPRMimageView) itemView
                .findViewById(R.id.pager_images);
        Last_JustifiedTextView justifiedText = (Last_JustifiedTextView) itemView.findViewById(R.id.txtv_justified);
        final TextView txtv1 = itemView.findViewById(R.id.txtv1);

        ScrollView scrollview = itemView.findViewById(R.id.scrollview);

        if (position == 0) {
            justifiedText.setText(texts[position]);
            // Page 0 is styled in code each time it is instantiated rather than by the layout:
            // 12sp text, line spacing 7 as passed to Last_JustifiedTextView, left alignment, black
            // colour and the default typeface.
            justifiedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            justifiedText.setLineSpacing(7);
            justifiedText.setAlignment(Paint.Align.LEFT);
            justifiedText.setTextColor(con.getResources().getColor(R.color.black));
            justifiedText.setTypeFace(Typeface.DEFAULT);
        } else {

            // Page 1 hides the justified text, its scroll view and the image, so only txtv1 with
            // the contact lines stays visible.
            justifiedText.setVisibility(View.GONE);
            scrollview.setVisibility(View.GONE);
            rcpi_img.setVisibility(View.GONE);
            txtv1.setText(texts[position]);
        }
        container.addView(itemView);


        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

}
