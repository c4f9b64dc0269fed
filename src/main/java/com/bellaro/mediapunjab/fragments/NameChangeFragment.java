/*
 * Shows a paged list of news rows fetched from the web service with the "nameChange" action for
 * the date stored in SharedPrefs, and an offline panel when the device has no connection.
 * onCreateView binds the views and requests page 0. Each scroll to the end of LoadMoreScrollView
 * requests the next page through executeApi, whose callback parses the JSON into NewsModel objects
 * and passes them to show_News. pageNumber is the shared state: at 0 show_News replaces all rows,
 * and above 0 it appends them. The progress bar also serves as the in-flight flag, so it must be
 * hidden when a response arrives or no further pages will load.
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

public class NameChangeFragment extends Fragment implements OnClickListener {

    /**
     * Replaced with a fresh list on every successful response, so it holds only the most recently
     * received page, not every row on screen.
     */
    private ArrayList<NewsModel> al_data = new ArrayList<NewsModel>();
    String page_id = "";
    /**
     * Zero-based page index sent as page_number; 0 also means the response replaces the shown rows
     * instead of appending to them.
     */
    int pageNumber = 0;

    ProgressBar progressBar;

    LinearLayout lay_news;

    LinearLayout lay_offlineMode;

    ListView listv_home;

    Button btn_offlineMode;

    /**
     * True only when there is an active network that reports itself connected; a null NetworkInfo,
     * as with no network at all, gives false. Needs the fragment attached, since it goes through
     * getActivity().
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    LoadMoreScrollView scrollview;

    public NameChangeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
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
        // Reset so that a recreated view starts again from the first page and show_News clears the
        // rows.
        pageNumber = 0;
        // The request is started before the connectivity check below, but its callback sets the
        // panels again on its own, showing the list or the offline panel depending on the result.
        execute_with_pagination(getActivity(), SharedPrefs.getSelectedDate(getActivity()), "nameChange");


        // Picks the starting panel from connectivity at view creation; each later response
        // switches the panels again.
        if (!isNetworkAvailable()) {
            lay_offlineMode.setVisibility(View.VISIBLE);
            scrollview.setVisibility(View.GONE);
        } else {
            lay_offlineMode.setVisibility(View.GONE);
            scrollview.setVisibility(View.VISIBLE);
        }
        // Each scroll-end bumps the page before requesting it, unless the progress bar shows that
        // a page request is still in flight.
        scrollview.setScrollViewListener(new LoadMoreScrollView.ScrollViewListener() {
            @Override
            public void onScrollEnded(LoadMoreScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (progressBar.getVisibility() != View.VISIBLE) {
                    pageNumber += 1;
                    execute_with_pagination(getActivity(), SharedPrefs.getSelectedDate(getActivity()), "nameChange");
                }
            }
        });
        return rootView;
    }

    public void execute_with_pagination(Context context, String date, String action) {
        executeApi(context, date, action);
    }

    /**
     * Pages after the first show the progress bar, which blocks further scroll-end requests until
     * onResult hides it; the first page instead passes true as the fourth Super_AsyncTask
     * argument.
     */
    void executeApi(Context context, String date, String action) {

        if (pageNumber > 0)
            progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> hmap_params = new HashMap<String, String>();
        hmap_params.put("date", date);
        // Sent as a string, e.g. page 2 becomes "2".
        hmap_params.put("page_number", "" + pageNumber);
        Super_AsyncTask task = new Super_AsyncTask(context, hmap_params,
                "http://www.newsportal.example/api/v1/services/index.php?action=" + action, pageNumber == 0,
                new Super_AsyncTask.WebServiceCallBackManager() {

                    @Override
                    public void onResult(String result) {
                        try {
                            Log.e("RESPONSE", result);
                            // A result equal to "SLOW" brings back the offline panel and leaves
                            // the rows already shown untouched.
                            if (!result.equals("SLOW")) {
                                al_data = new ArrayList<>();
                                progressBar.setVisibility(View.GONE);
                                lay_offlineMode.setVisibility(View.GONE);
                                scrollview.setVisibility(View.VISIBLE);
                                al_data.clear();
                                JSONArray jsonmainArr = null;
                                // optJSONObject and optJSONArray return null for a missing key, so
                                // a response without json_data or response throws a
                                // NullPointerException here, which the catch below logs; the
                                // progress bar was already hidden above.
                                jsonmainArr = new JSONObject(result).optJSONObject("json_data").optJSONArray("response");

                                for (int i = 0; i < jsonmainArr.length(); i++) {
                                    JSONObject json_current = jsonmainArr.optJSONObject(i);
                                    NewsModel model = new NewsModel();
                                    model.setImage(json_current.optString("image"));
                                    model.setTitle(json_current.optString("title"));
                                    model.setDescription(GlobalUtils.getNotNullString(json_current.optString("description"), "...").
                                            replaceAll("\n", ""));
                                    model.setDate(json_current.optString("date"));
                                    model.setUrlToShare(json_current.optString("fb_link"));
                                    model.setPost_id(json_current.optString("post_id"));
                                    // Every fetched item starts as not saved; the save button's
                                    // look comes from the database in show_News, not from this
                                    // flag.
                                    model.setIsSaved("no");
                                    al_data.add(model);
                                }
                                show_News(al_data);
                            }
                            else {
                                lay_offlineMode.setVisibility(View.VISIBLE);
                                scrollview.setVisibility(View.GONE);
                            }
                            // Hides the bar after either branch so the next scroll-end can request
                            // another page.
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        task.execute();
    }

    /**
     * Inflates one row per model and adds it as a plain child of lay_news, not as a ListView
     * adapter item.
     */
    void show_News(final ArrayList<NewsModel> dataArrayList) {

        // Page 0 replaces the rows; later pages append, e.g. page 1's items land below page 0's.
        if (pageNumber == 0)
            lay_news.removeAllViews();

        for (int i = 0; i < dataArrayList.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent, so layout parameters on the row's XML root are not
            // applied when it is added to lay_news.
            View view = inflater.inflate(R.layout.inflater_category_news, null);

            final RoundedCornerPRMimageView imgv_mainImage = (RoundedCornerPRMimageView) view.findViewById(R.id.imgv_mainImage);
            final PunjabiTextView txtv_news = (PunjabiTextView) view.findViewById(R.id.txtv_news);
            final PunjabiTextView ptv_newsDesc = (PunjabiTextView) view.findViewById(R.id.ptv_newsDesc);
            TextView txtv_date = (TextView) view.findViewById(R.id.txtv_date);
            final TextView saveBtn = (TextView) view.findViewById(R.id.txtv_saveBtn);
            final LinearLayout lay_saveToLocal = (LinearLayout) view.findViewById(R.id.lay_saveToLocal);

            // An image URL containing "media_logo" gets FIT_CENTER and, below, the bundled
            // drawer_logo instead of a network load; any other URL is cropped to fill the view.
            if(dataArrayList.get(i).getImage().contains("media_logo")){
                imgv_mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else imgv_mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);


            // Rows taking this branch get no save listener, since it is only set in the network
            // load's onSuccess.
            if (dataArrayList.get(i).getImage().contains("media_logo")) {
                imgv_mainImage.setImageResource(R.drawable.drawer_logo);
            } else {
                // Captured as final locals so the anonymous callbacks see this row's model and
                // index after the loop moves on.
                final NewsModel currentModel = dataArrayList.get(i);
                final int currentPosition = i;
                imgv_mainImage.setImageUrl_500_400(getActivity(), dataArrayList.get(i).getImage(),
                        new Callback() {
                            @Override
                            public void onSuccess() {

                                // Saving is only enabled once the image has loaded
                                lay_saveToLocal.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Toggles at click time: a post_id absent from the
                                        // database is saved and the button filled; one already
                                        // present is deleted and the button returns to the
                                        // outlined "Save" style.
                                        if (!SqliteDatabase.is_AlreadyExist(dataArrayList.get(currentPosition).getPost_id(), getActivity())) {
                                            SqliteDatabase.saveToLocalDB(currentModel, getActivity());
                                            saveBtn.setBackgroundResource(R.drawable.blue_filled);
                                            saveBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
                                        } else {
                                            SqliteDatabase.deleteNews(currentModel.getPost_id(), getActivity());
                                            saveBtn.setBackgroundResource(R.drawable.blue_stroke);
                                            saveBtn.setTextColor(getActivity().getResources().getColor(R.color.blue_text_color));
                                            saveBtn.setText("Save");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                // Retries the load once; the save action is attached if it loads.
                                imgv_mainImage.retryImageUrl_500_400(getActivity(), dataArrayList.get(currentPosition).getImage(), this);
                            }
                        });
            }
            // Sets the button's starting look from the database, independent of the image load;
            // the saved branch keeps the layout's own text.
            if (SqliteDatabase.is_AlreadyExist(dataArrayList.get(i).getPost_id(), getActivity())) {
                saveBtn.setBackgroundResource(R.drawable.blue_filled);
                saveBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                saveBtn.setBackgroundResource(R.drawable.blue_stroke);
                saveBtn.setTextColor(getActivity().getResources().getColor(R.color.blue_text_color));
                saveBtn.setText("Save");
            }
            txtv_date.setText(GlobalUtils.getAccurateDate(dataArrayList.get(i).getDate()));
            txtv_news.setPunjabiText(getActivity(), dataArrayList.get(i).getTitle());
            try {
                // Newlines are removed before cutting, then the first 85 characters plus "..." are
                // shown; a shorter description makes substring throw and the catch shows it whole,
                // e.g. a 40-character text appears uncut.
                ptv_newsDesc.setPunjabiText(getActivity(), dataArrayList.get(i).getDescription().replaceAll("\n", "").substring(0, 85) + "...");
            } catch (Exception e) {
                ptv_newsDesc.setPunjabiText(getActivity(), dataArrayList.get(i).getDescription().replaceAll("\n", ""));
            }
            final int currentPosition = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model is cast to Serializable to travel as the "data" extra, so
                    // NewsModel must implement Serializable or the cast fails when the row is
                    // tapped.
                    startActivity(new Intent(getActivity(), NewsDetails.class).
                            putExtra("data", (Serializable) dataArrayList.get(currentPosition)));
                }
            });

            // Tapping the image opens it full size; the row's own listener handles taps elsewhere
            // on the row.
            imgv_mainImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalUtils.showFullImage(dataArrayList.get(currentPosition).getImage(), getActivity());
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
