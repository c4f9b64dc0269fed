/*
 * Loads the same ads endpoint as AdsFragment but keeps only each item's image URL and shows the
 * URLs in a GridView through gallery_adapter, which also receives this fragment. The fetch starts
 * on every onCreateView with no connectivity check. onDestroy passes every collected URL to
 * GlobalUtils to clear them from the Picasso cache.
 */
package com.bellaro.mediapunjab.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.adapter.gallery_adapter;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsFragment_V2 extends Fragment {
    GridView gridView;
    public CallbackManager callbackManager;
    TextView txtv_footer;

    /**
     * Image URLs in reply order. The same list object is handed to gallery_adapter and to the
     * cache clearing in onDestroy.
     */
    private ArrayList<String> al_data = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        // Uses the same ads_fragment layout as AdsFragment but looks up its gridView instead of
        // the RecyclerView.
        View view = inflater.inflate(R.layout.ads_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf");
        ((TextView) view.findViewById(R.id.txtv_footer)).setTypeface(tf);

        getNews(getActivity());

        return view;
    }

    /**
     * On any parse failure, such as a missing json_data or response, the exception is printed and
     * the grid keeps its earlier adapter, or has none.
     */
    public void getNews(final Context context) {
        Super_AsyncTask s_w = new Super_AsyncTask(context, new HashMap<String, String>(),
                "http://www.newsportal.example/api/v1/services/index.php?action=ads",
                true, new Super_AsyncTask.WebServiceCallBackManager() {
            @Override
            public void onResult(String dataa) {
                try {

                    JSONObject json = new JSONObject(dataa);
                    JSONObject json_data = json.optJSONObject("json_data");
                    JSONArray array_news = json_data.optJSONArray("response");
                    // Only "img" is kept per item; a missing value adds an empty string to the
                    // list. Earlier loads are cleared first, so a recreated view lists each ad once.
                    al_data.clear();
                    for (int i = 0; i < array_news.length(); i++) {
                        JSONObject jsonObject = array_news.optJSONObject(i);

                        al_data.add(jsonObject.optString("img"));
                    }
                    // AdsFragment_V2.this is needed here, because a plain this would be the
                    // callback object.
                    gridView.setAdapter(new gallery_adapter(al_data, getActivity(), AdsFragment_V2.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        s_w.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache for every URL gathered.
        GlobalUtils.clearFromPicassoCache(getActivity(), al_data);
    }
}
