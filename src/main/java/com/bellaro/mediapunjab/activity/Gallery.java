/*
 * Shows every picture of one album in a grid. The album id comes from the "ID" intent extra and is
 * posted to the pictures action of the web service. The reply's json_data.response array is
 * reduced to its "image" strings in al_data, which then backs a gallery_adapter. The same list is
 * handed to GlobalUtils.clearFromPicassoCache when the activity is destroyed.
 */
package com.bellaro.mediapunjab.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.adapter.gallery_adapter;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gallery extends AppCompatActivity {

    /**
     * Holds the image URLs; it feeds both the adapter and the cache clearing in onDestroy.
     */
    ArrayList<String> al_data = new ArrayList<String>();
    Toolbar mToolbar;
    PunjabiTextView txtv_title;
    GridView gridView;
    public CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before CallbackManager.Factory.create is called.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_gallery);

        gridView = (GridView) findViewById(R.id.gridView);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        txtv_title = (PunjabiTextView) findViewById(R.id.txtv_title);
        txtv_title.setText("Gallery");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        HashMap<String, String> params_write = new HashMap<String, String>();
        // If the intent has no "ID" extra, the value put here is null.
        params_write.put("album_id", getIntent().getStringExtra("ID"));

        GlobalUtils.execute_superAsync_Post(Gallery.this, params_write,
                "http://www.newsportal.example/api/v1/services/index.php?action=pictures",
                true, new Super_AsyncTask.WebServiceCallBackManager() {
                    @Override
                    public void onResult(String response) {
                        try {
                            Log.e("response", response);
                            // A missing json_data or response object makes optJSONObject return
                            // null, and the resulting exception is caught below, so the grid is
                            // left without an adapter.
                            JSONArray jsonArray = new JSONObject(response).optJSONObject("json_data")
                                    .optJSONArray("response");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                al_data.add(jsonArray.optJSONObject(i).optString("image"));
                            }
                            // The adapter is set once, after the whole array is read; an exception
                            // partway through the loop skips this line.
                            gridView.setAdapter(new gallery_adapter(al_data, Gallery.this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_none item is consumed without doing anything.
        if (item.getItemId() == R.id.action_none)
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The URLs gathered from the response are cleared before super.onDestroy; if the request
        // never answered, the list is empty.
        GlobalUtils.clearFromPicassoCache(this, al_data);
        super.onDestroy();

    }
}
