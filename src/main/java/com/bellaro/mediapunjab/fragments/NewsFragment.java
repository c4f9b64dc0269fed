/*
 * Shows the paged main news list for a date and page_id given by whoever calls getNews, and an
 * offline panel when the device has no connection. getNews stores its date in a static field
 * shared by all instances and its page_id in the fragment. It sends both with pageNumber to the
 * "mainPages" action, and its callback parses the JSON into NewsModel rows that show_News renders.
 * Scrolling to the end of LoadMoreScrollView bumps pageNumber and calls getNews again with the
 * stored page_id. View creation only binds views and picks a panel; loading starts only when
 * getNews is called.
 */
package com.bellaro.mediapunjab.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.activity.NewsDetails;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.LoadMoreScrollView;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;
import com.bellaro.mediapunjab.utils.SharedPrefs;
import com.bellaro.mediapunjab.utils.SqliteDatabase;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;
import com.squareup.picasso.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements OnClickListener {

    /**
     * Gains every model parsed by any response and is not cleared in this class, so it accumulates
     * across pages and across later getNews calls.
     */
    private ArrayList<NewsModel> al_data = new ArrayList<NewsModel>();
    /**
     * Handed to the Picasso cache clearing in onDestroy.
     */
    private ArrayList<String> al_images = new ArrayList<>();
    /**
     * Static, so the last requested date is shared by every instance and readable from outside the
     * class.
     */
    public static String date = "";
    /**
     * Public so callers can set it; getNews uses it as it is, so a fresh load from the top needs
     * it set to 0 first, since only page 0 clears the rows and scrolls up.
     */
    public int pageNumber = 0;
    /**
     * Stored by getNews so that scroll-end requests ask for further pages of the same page_id.
     */
    String page_id = "";

    ProgressBar progressBar;

    LinearLayout lay_news;

    LinearLayout lay_offlineMode;

    ListView listv_home;

    Button btn_offlineMode;

    /**
     * True only when an active network exists and is connected; a null NetworkInfo gives false.
     * Needs the fragment attached, since it uses getActivity().
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    LoadMoreScrollView scrollview;

    public NewsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_news, container,
                false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        scrollview = (LoadMoreScrollView) rootView.findViewById(R.id.scrollview);
        btn_offlineMode = (Button) rootView.findViewById(R.id.btn_offlineMode);
        btn_offlineMode.setOnClickListener(this);
        lay_offlineMode = (LinearLayout) rootView.findViewById(R.id.lay_offlineMode);
        lay_news = (LinearLayout) rootView.findViewById(R.id.lay_news);
        scrollview = (LoadMoreScrollView) rootView.findViewById(R.id.scrollview);
        listv_home = (ListView) rootView.findViewById(R.id.listv_home);
        TextView txtv_footer = (TextView) rootView.findViewById(R.id.txtv_footer);
        txtv_footer.setTypeface((Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf")));


        // Chooses the starting panel from connectivity at view creation; each later response
        // switches the panels again.
        if (!isNetworkAvailable()) {
            lay_offlineMode.setVisibility(View.VISIBLE);
            scrollview.setVisibility(View.GONE);
        } else {
            lay_offlineMode.setVisibility(View.GONE);
            scrollview.setVisibility(View.VISIBLE);
        }
        scrollview.setScrollViewListener(new LoadMoreScrollView.ScrollViewListener() {
            @Override
            public void onScrollEnded(LoadMoreScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The next page reuses the page_id from the most recent getNews call and today's
                // selected date, unless the progress bar shows a page request still in flight.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    pageNumber += 1;
                    // Shown here before the request, so further scroll-end events are ignored
                    // until onResult hides the bar.
                    progressBar.setVisibility(View.VISIBLE);
                    // Takes the date from SharedPrefs, not from the static date field, so it can
                    // differ from the date of the last explicit getNews call.
                    getNews(getActivity(),SharedPrefs.getSelectedDate(getActivity()),page_id);
                }
            }
        });
        return rootView;
    }

    public void getNews(Context context, String date, String page_id) {

        // At page 0 the list scrolls to the top; the catch covers a call made while scrollview is
        // still null, before onCreateView has bound it.
        if (pageNumber == 0) {
            try {
                scrollview.fullScroll(View.FOCUS_UP);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // Stored before the request so the scroll listener can reuse page_id for the next page.
        NewsFragment.date = date;
        this.page_id = page_id;

        HashMap<String, String> hmap_params = new HashMap<String, String>();
        hmap_params.put("date", date);
        hmap_params.put("page_id", page_id);
        hmap_params.put("page_number", "" + pageNumber);
        // pageNumber == 0 is passed as the fourth Super_AsyncTask argument, true only for the
        // first page.
        Super_AsyncTask task = new Super_AsyncTask(context, hmap_params,
                "http://www.newsportal.example/api/v1/services/index.php?action=mainPages", pageNumber == 0,
                new Super_AsyncTask.WebServiceCallBackManager() {

                    @Override
                    public void onResult(String result) {
                        try {
                            // Hidden first so that any result, including "SLOW", re-enables
                            // scroll-end loading; the catch hides it as well for a failed parse.
                            progressBar.setVisibility(View.GONE);
                            Log.wtf("RESPONSE", result);
                            if (!result.equals("SLOW")) {
                                lay_offlineMode.setVisibility(View.GONE);
                                scrollview.setVisibility(View.VISIBLE);
                                JSONArray jsonmainArr = null;
                                // Missing json_data or response gives null from the opt getters
                                // and a NullPointerException on the next use, logged by the catch
                                // below.
                                jsonmainArr = new JSONObject(result).optJSONObject("json_data").optJSONArray("response");
                                // Holds only this response's models, so show_News renders just the
                                // new page while al_data keeps the running total.
                                ArrayList<NewsModel> al_news = new ArrayList<>();
                                for (int i = 0; i < jsonmainArr.length(); i++) {
                                    JSONObject json_current = jsonmainArr.optJSONObject(i);
                                    NewsModel model = new NewsModel();
                                    model.setImage(json_current.optString("image"));
                                    model.setTitle(json_current.optString("title"));
                                    // Double spaces are collapsed pair by pair before newlines are
                                    // removed, e.g. four spaces become two, not one.
                                    model.setDescription(json_current.optString("description").
                                            replaceAll("  ", " ").replaceAll("\n", ""));
                                    model.setDate(json_current.optString("date"));
                                    model.setUrlToShare(json_current.optString("fb_link"));
                                    model.setPost_id(json_current.optString("post_id"));
                                    model.setIsSaved("no");
                                    al_data.add(model);
                                    al_news.add(model);
                                }
                                show_News(al_news);
                            } else {
                                // Brings back the offline panel and keeps the rows already shown.
                                progressBar.setVisibility(View.GONE);
                                lay_offlineMode.setVisibility(View.VISIBLE);
                                scrollview.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
        task.execute();
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, while getActivity() still returns the host activity.
        GlobalUtils.clearFromPicassoCache(getActivity(), al_images);
        super.onDestroy();
    }

    /**
     * Inflates one row per model into lay_news; page 0 first removes the existing rows, while
     * later pages append below them.
     */
    void show_News(final ArrayList<NewsModel> dataArrayList) {

        if (pageNumber == 0)
            lay_news.removeAllViews();

        for (int i = 0; i < dataArrayList.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.inflater_category_news, null);

            final RoundedCornerPRMimageView imgv_mainImage = (RoundedCornerPRMimageView) view.findViewById(R.id.imgv_mainImage);
            final PunjabiTextView txtv_news = (PunjabiTextView) view.findViewById(R.id.txtv_news);
            final PunjabiTextView ptv_newsDesc = (PunjabiTextView) view.findViewById(R.id.ptv_newsDesc);
            TextView txtv_date = (TextView) view.findViewById(R.id.txtv_date);
            final TextView txtv_saveBtn = (TextView) view.findViewById(R.id.txtv_saveBtn);
            final LinearLayout lay_saveToLocal = (LinearLayout) view.findViewById(R.id.lay_saveToLocal);
            // Captured as final locals so the listeners and image callbacks keep this row's model
            // after the loop moves on.
            final NewsModel currentModel = dataArrayList.get(i);
            if(dataArrayList.get(i).getImage().contains("media_logo")){
                imgv_mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else imgv_mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final int currentPosition = i;
            // Built once per row and installed only when the row's image is usable: at once for
            // the media_logo placeholder, or in the network load's onSuccess. It toggles at click
            // time, saving a post_id not yet stored and filling the button, or deleting a stored
            // one and restoring the outlined "Save" style.
            final OnClickListener saveToDB = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!SqliteDatabase.is_AlreadyExist(dataArrayList.get(currentPosition).getPost_id(), getActivity())) {
                        SqliteDatabase.saveToLocalDB(currentModel, getActivity());
                        txtv_saveBtn.setBackgroundResource(R.drawable.blue_filled);
                        txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
                    } else {
                        SqliteDatabase.deleteNews(currentModel.getPost_id(), getActivity());
                        txtv_saveBtn.setBackgroundResource(R.drawable.blue_stroke);
                        txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.blue_text_color));
                        txtv_saveBtn.setText("Save");
                    }
                }
            };
            // Until the image has loaded, saving only shows a hint
            lay_saveToLocal.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For a media_logo row this listener does nothing and is replaced at once
                    // below by saveToDB.
                    if (!(dataArrayList.get(currentPosition).getImage().contains("media_logo"))) {
                        GlobalUtils.show_ToastCenter("Please wait while loading image.", getActivity());
                    }
                }
            });

            // Placeholder rows use the bundled logo with FIT_CENTER and can be saved immediately.
            if (dataArrayList.get(i).getImage().contains("media_logo")) {
                imgv_mainImage.setImageResource(R.drawable.drawer_logo);
                lay_saveToLocal.setOnClickListener(saveToDB);
            } else {
                final int position = i;
                imgv_mainImage.setImageUrl_500_400(getActivity(), dataArrayList.get(i).getImage(),
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                lay_saveToLocal.setOnClickListener(saveToDB);
                            }

                            @Override
                            public void onError() {
                                // Retries once; saving is switched on if the retry loads the image.
                                imgv_mainImage.retryImageUrl_500_400(getActivity(), dataArrayList.get(position).getImage(), this);
                            }
                        });
            }
            // Sets the button's starting look from the database, whatever the image does later;
            // the saved branch keeps the layout's own text.
            if (SqliteDatabase.is_AlreadyExist(dataArrayList.get(i).getPost_id(), getActivity())) {
                txtv_saveBtn.setBackgroundResource(R.drawable.blue_filled);
                txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                txtv_saveBtn.setBackgroundResource(R.drawable.blue_stroke);
                txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.blue_text_color));
                txtv_saveBtn.setText("Save");
            }
            txtv_date.setText(GlobalUtils.getAccurateDate(dataArrayList.get(i).getDate()));
            txtv_news.setPunjabiText(getActivity(), dataArrayList.get(i).getTitle());
            try {
                // Newlines are removed first, then 85 characters plus "..." are shown; a shorter
                // description makes substring throw and the catch shows it whole.
                ptv_newsDesc.setPunjabiText(getActivity(), dataArrayList.get(i).getDescription().replaceAll("\n", "").substring(0, 85) + "...");
            } catch (Exception e) {
                ptv_newsDesc.setPunjabiText(getActivity(), dataArrayList.get(i).getDescription().replaceAll("\n", ""));
            }
            final int newsIndex = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NewsModel must implement Serializable for this cast to succeed when the row
                    // is tapped.
                    startActivity(new Intent(getActivity(), NewsDetails.class).
                            putExtra("data", (Serializable) dataArrayList.get(newsIndex)));
                }
            });

            // Tapping the image opens it full size; the row's listener handles the other taps.
            imgv_mainImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalUtils.showFullImage(dataArrayList.get(newsIndex).getImage(), getActivity());
                }
            });

            lay_news.addView(view);
        }
    }

    /**
     * Handles the offline-mode button; the cast requires the hosting activity to be MainActivity.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity) getActivity()).openOfflineFragment();
    }
}
