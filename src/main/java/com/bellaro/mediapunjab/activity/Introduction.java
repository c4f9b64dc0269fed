/*
 * Runs the first-launch introduction: a two-page pager stepped by a single arrow button. It also
 * asks the service for the current date. The currentDate request is sent with the stored
 * device_id. The reply's date is saved as both SELECTED_DATE and CURRENT_DATE, and google_app_link
 * is saved under its own key. On page 0 the button scrolls right. On page 1 the button becomes a
 * tick that sets NEED_INTRODUCTION to false and opens MainActivity. The request and the pager run
 * independently, so the user can finish the introduction before the date arrives.
 */
package com.bellaro.mediapunjab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.adapter.IntroductionPagerAdapter;
import com.bellaro.mediapunjab.utils.AutoScrollViewPager;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.SharedPrefs;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public class Introduction extends AppCompatActivity {

    AutoScrollViewPager viewpager;

    ImageView imgv_tick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Once the tick has stored NEED_INTRODUCTION, launches go straight to MainActivity.
        if (SharedPrefs.contains(SharedPrefs.NEED_INTRODUCTION, this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_introduction);

        //call API for current date
        HashMap<String, String> params_write = new HashMap<String, String>();
        params_write.put("device_token", SharedPrefs.getString("device_id", this));
        params_write.put("mac_address", "203.0.113.2");
        params_write.put("device", "1");
        GlobalUtils.execute_superAsync_Post(this, params_write,
                "http://www.newsportal.example/api/v1/services/index.php?action=currentDate",
                false, new Super_AsyncTask.WebServiceCallBackManager() {
                    @Override
                    public void onResult(String response) {
                        try {
                            // All three values come from json_data.response. If either object is
                            // missing, the first put throws and nothing is stored. If only a key
                            // is missing, optString stores "" for it.
                            SharedPrefs.putString("SELECTED_DATE",
                                    new JSONObject(response).optJSONObject("json_data")
                                            .optJSONObject("response").optString("date"), Introduction.this);
                            SharedPrefs.putString("CURRENT_DATE",
                                    new JSONObject(response).optJSONObject("json_data")
                                            .optJSONObject("response").optString("date"), Introduction.this);
                            SharedPrefs.putString("google_app_link",
                                    new JSONObject(response).optJSONObject("json_data")
                                            .optJSONObject("response").optString("google_app_link"), Introduction.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        imgv_tick = (ImageView) findViewById(R.id.imgv_tick);
        viewpager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(new IntroductionPagerAdapter(Introduction.this));

        // This first listener covers the page shown at start, because onPageSelected is not called
        // for the initial page.
        imgv_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // arrowScroll(View.FOCUS_RIGHT) moves the pager one page forward.
                viewpager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each case swaps both the icon and the click action. Positions other than 0 and 1
                // leave the button as it was.
                switch (position) {
                    case 0:
                        // Returning to page 0 brings back the arrow, so the tick action is only
                        // active on page 1.
                        imgv_tick.setImageResource(R.drawable.right_arrow_blue_circle);
                        imgv_tick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewpager.arrowScroll(View.FOCUS_RIGHT);
                            }
                        });
                        break;
                    case 1:
                        imgv_tick.setImageResource(R.drawable.ic_tick_circle);
                        imgv_tick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                                // The flag is saved before MainActivity starts, so any reads of
                                // NEED_INTRODUCTION from then on see false.
                                SharedPrefs.putBool("NEED_INTRODUCTION", false, Introduction.this);
                                startActivity(new Intent(Introduction.this, MainActivity.class));
                            }
                        });
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
