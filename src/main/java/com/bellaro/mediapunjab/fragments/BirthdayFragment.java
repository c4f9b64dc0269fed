/*
 * Shows a paged list of birthday posts for the date held in SharedPrefs, and falls back to an
 * offline panel when there is no network. onCreateView wires the views, picks which panel to show
 * from connectivity, then calls getBirthdays. getBirthdays resets the page to 0, loads it, and
 * adds a scroll listener that asks for the next page. execute_BirthdayApi fetches one page and
 * turns the JSON into NewsModel items. show_News inflates one row per item. The shared pageNumber
 * field decides both which page is requested and whether show_News replaces the rows or appends to
 * them.
 */
package com.bellaro.mediapunjab.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BirthdayFragment extends Fragment implements View.OnClickListener {
    /**
     * The list view is looked up but rows are added to lay_news instead.
     */
    ListView listv_home;
    LoadMoreScrollView scrollview;
    String Page_Id = "";
    String page_id = "";
    /**
     * Zero-based page index sent as page_number; it is read again when each response arrives, not
     * captured per request.
     */
    int pageNumber = 0;
    ProgressBar progressBar;
    LinearLayout lay_news;
    LinearLayout lay_offlineMode;
    TextView txtv_footer;
    Button btn_offlineMode;

    /**
     * True only when an active network exists and reports connected; it needs the fragment to be
     * attached, because it calls getActivity().
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        scrollview = (LoadMoreScrollView) view.findViewById(R.id.scrollview);
        btn_offlineMode = (Button) view.findViewById(R.id.btn_offlineMode);
        btn_offlineMode.setOnClickListener(this);

        lay_offlineMode = (LinearLayout) view.findViewById(R.id.lay_offlineMode);
        lay_news = (LinearLayout) view.findViewById(R.id.lay_news);
        scrollview = (LoadMoreScrollView) view.findViewById(R.id.scrollview);
        listv_home = (ListView) view.findViewById(R.id.listv_home);

        txtv_footer = (TextView) view.findViewById(R.id.txtv_footer);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf");
        txtv_footer.setTypeface(typeface);

        // Only the visibility is chosen here; the first page is requested even when offline, and a
        // successful response shows the list again.
        if (!isNetworkAvailable()) {
            lay_offlineMode.setVisibility(View.VISIBLE);
            scrollview.setVisibility(View.GONE);
        } else {
            lay_offlineMode.setVisibility(View.GONE);
            scrollview.setVisibility(View.VISIBLE);
        }

        getBirthdays(getActivity(),
                SharedPrefs.getSelectedDate(getActivity()),
                "birthDay");

        return view;
    }

    /**
     * The listener captures con, date and apiName, so every later page uses the same date and
     * action as the first page.
     */
    public void getBirthdays(final Context con, final String date, final String apiName) {
        pageNumber = 0;
        execute_BirthdayApi(con, date, apiName);

        // Load the next page when the user scrolls to the end
        scrollview.setScrollViewListener(new LoadMoreScrollView.ScrollViewListener() {
            @Override
            public void onScrollEnded(LoadMoreScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The progress bar serves as an in-flight flag for later pages. While it is
                // visible, further scroll-end events are ignored, so a page number is not skipped.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    pageNumber++;
                    execute_BirthdayApi(con, date, apiName);
                }
            }
        });
    }

    /**
     * Builds a POST-style parameter map (date, page_number) and runs Super_AsyncTask against the
     * given action. The fourth constructor argument is true only for page 0.
     */
    void execute_BirthdayApi(Context con, String date, String apiName) {
        final ArrayList<NewsModel> al_data = new ArrayList<>();
        // The bottom progress bar is shown only for later pages; it is hidden again on success or
        // on a parse failure.
        if (pageNumber > 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("date", date);
        param.put("page_number", pageNumber + "");
        final Super_AsyncTask book = new Super_AsyncTask(con,
                param,
                "http://api.newsportal.example/api/v1/services/index.php?action=" + apiName,
                pageNumber == 0,
                new Super_AsyncTask.WebServiceCallBackManager() {
                    @Override
                    public void onResult(String response) {
                        try {
                            Log.e("RESPONSE", response);
                            // Any response that reaches here hides the offline panel, even if it
                            // was shown at creation.
                            lay_offlineMode.setVisibility(View.GONE);
                            scrollview.setVisibility(View.VISIBLE);
                            if (pageNumber == 0)
                                al_data.clear();
                            JSONObject j = new JSONObject(response);
                            // Expects {"json_data":{"response":[...]}}. If either key is missing,
                            // ar or the object is null, the loop throws, and the catch hides the
                            // progress bar with no rows added.
                            JSONArray ar = j.optJSONObject("json_data").optJSONArray("response");

                            for (int x = 0; x < ar.length(); x++) {
                                JSONObject jsonObject = ar.optJSONObject(x);
                                NewsModel item = new NewsModel();
                                item.setImage(jsonObject.optString("image"));
                                item.setTitle(jsonObject.optString("title"));
                                // Falls back to "..." through GlobalUtils, then strips newlines
                                // and every double space. For example, "a  b\nc" becomes "abc".
                                item.setDescription(GlobalUtils.getNotNullString(jsonObject.optString("description"), "...").replaceAll("\n", "").replaceAll("  ", ""));
                                item.setDate(jsonObject.optString("date"));
                                item.setUrlToShare(jsonObject.optString("fb_link"));
                                item.setPost_id(jsonObject.optString("post_id"));
                                // Always "no" here; the real saved state is checked against SQLite
                                // when the row is drawn.
                                item.setIsSaved("no");
                                al_data.add(item);
                            }
                            show_News(al_data);
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });
        book.execute();
    }


    /**
     * On page 0 it clears every existing row first; on later pages it appends below them. An empty
     * list on page 0 therefore leaves the section blank.
     */
    void show_News(final ArrayList<NewsModel> dataArrayList) {
        if (pageNumber == 0)
            lay_news.removeAllViews();

        for (int i = 0; i < dataArrayList.size(); i++) {
            int finalI = i;
            LayoutInflater inflater =
                    (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so the row's own root layout params are not applied until
            // addView.
            View layout = inflater.inflate(R.layout.inflater_category_news, null);
            RoundedCornerPRMimageView imgv_mainImage = (RoundedCornerPRMimageView) layout.findViewById(R.id.imgv_mainImage);
            PunjabiTextView txtv_news = (PunjabiTextView) layout.findViewById(R.id.txtv_news);
            PunjabiTextView ptv_newsDesc = (PunjabiTextView) layout.findViewById(R.id.ptv_newsDesc);
            TextView txtv_date = (TextView) layout.findViewById(R.id.txtv_date);
            TextView txtv_saveBtn = (TextView) layout.findViewById(R.id.txtv_saveBtn);
            LinearLayout lay_saveToLocal = (LinearLayout) layout.findViewById(R.id.lay_saveToLocal);

            // Image URLs containing "media_logo" are fitted whole; real photos are centre-cropped
            // to fill the rounded frame.
            if (dataArrayList.get(i).getImage().contains("media_logo")) {
                imgv_mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imgv_mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            final NewsModel currentModel = dataArrayList.get(i);
            final int currentPosition = i;

            // Toggles the saved state of this news item in the local database
            final View.OnClickListener saveToDB = new View.OnClickListener() {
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

            // Saving is only enabled once the image has loaded
            lay_saveToLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!dataArrayList.get(currentPosition).getImage().contains("media_logo")) {
                        GlobalUtils.show_ToastCenter("Please wait while loading image.", getActivity());
                    }
                }
            });
            // Logo items use a bundled drawable, so saving is enabled at once; URL images enable
            // saving only in the Picasso onSuccess callback.
            if (dataArrayList.get(i).getImage().contains("media_logo")) {
                imgv_mainImage.setImageResource(R.drawable.drawer_logo);
                lay_saveToLocal.setOnClickListener(saveToDB);
            } else {
                imgv_mainImage.setImageUrl_500_400(getActivity(), dataArrayList.get(i).getImage(), new Callback() {
                    @Override
                    public void onSuccess() {
                        lay_saveToLocal.setOnClickListener(saveToDB);
                    }

                    @Override
                    public void onError() {
                        // On failure the same callback is passed to the retry, so every later
                        // failure retries again.
                        imgv_mainImage.retryImageUrl_500_400(getActivity(), dataArrayList.get(finalI).getImage(), this);
                    }
                });
            }
            // Sets the initial button style from the database when the row is built, which matches
            // the toggle in saveToDB.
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
                // substring(0, 85) throws when the text is shorter than 85 chars, and the catch
                // then shows it whole. For example, a 200-char description shows its first 85
                // chars plus "...", while a 40-char one shows all 40.
                ptv_newsDesc.setPunjabiText(getActivity(), dataArrayList.get(i).getDescription().replaceAll("\n", "").substring(0, 85) + "...");
            } catch (Exception e) {
                ptv_newsDesc.setPunjabiText(getActivity(), dataArrayList.get(i).getDescription().replaceAll("\n", ""));
            }
            int newsIndex = i;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row opens NewsDetails with the item under the "data" extra.
                    startActivity(new Intent(getActivity(), NewsDetails.class)
                            .putExtra("data", dataArrayList.get(newsIndex)));
                }
            });

            // The image has its own listener, so tapping it shows the full image instead of
            // opening the details.
            imgv_mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GlobalUtils.showFullImage(dataArrayList.get(newsIndex).getImage(), getActivity());
                }
            });
            // Rows are appended in response order, so later pages stack below earlier ones.
            lay_news.addView(layout);
        }
    }

    /**
     * Only btn_offlineMode is registered with this listener, so any click here opens the offline
     * fragment. The host must be a MainActivity, or the cast fails.
     */
    @Override
    public void onClick(View view) {
        ((MainActivity) getActivity()).openOfflineFragment();
    }
}
