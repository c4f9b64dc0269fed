/*
 * Lists search results in a RecyclerView, starting from a JSON array passed as the "array" string
 * extra and loading further pages from the search service as the user scrolls. Both sources turn
 * each JSON node into a NewsModel with a shortened description and append it to al_data. The inner
 * Adapter reads that same list, so a list change becomes visible after the adapter is notified.
 * Each row can open NewsDetails, show its full image, or toggle the item's saved state in
 * SqliteDatabase once its large image has loaded.
 */
package com.bellaro.mediapunjab.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.EndlessRecyclerOnScrollListener;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;
import com.bellaro.mediapunjab.utils.SqliteDatabase;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResults extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Page index sent to the search service; starts at 0 and is incremented before each request,
     * so the first load-more asks for page 1.
     */
    int pageNumber = 0;
    /**
     * Reads al_data directly, so items appended by either source appear after it is notified.
     */
    Adapter adapter = new Adapter();
    ArrayList<NewsModel> al_data = new ArrayList<>();
    ProgressBar progressbar;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    //toolbar
    Toolbar mToolbar;
    PunjabiTextView txtv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        //finding recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        //finding toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        txtv_title = (PunjabiTextView) findViewById(R.id.txtv_title);
        txtv_title.setText("Search");

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // navigation back
        mToolbar.setNavigationIcon(R.drawable.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each load-more shows the progress bar, advances pageNumber and requests that page; the
        // response handler hides the bar again.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                Log.e("-----------------", "ON LOAD MORE ------------------------------");

                progressbar.setVisibility(View.VISIBLE);
                pageNumber++;
                execute_api();
            }
        };

        // Set Thresh hold to 5
        endlessRecyclerOnScrollListener.setVisibleThresHold(5);

        // Set endless listener to recycler view
        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);
        try {
            // Initial results arrive as a JSON array string; a missing or malformed extra throws,
            // is only logged, and skips setAdapter, so the list stays empty.
            JSONArray array = new JSONArray(getIntent().getStringExtra("array"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject node = array.optJSONObject(i);
                NewsModel data = new NewsModel();
                data.setTitle(node.optString("title").replaceAll("\n", ""));
                String description = node.optString("description").replaceAll("\n", "");
                // Descriptions keep at most 85 characters and always get "..." appended: a
                // 200-character text becomes its first 85 plus "...", a 40-character one keeps all
                // 40 plus "...".
                data.setDescription(description.substring(0, Math.min(85, description.length())) + "...");
                // fb_link becomes the share URL that NewsDetails uses for every share button.
                data.setUrlToShare(node.optString("fb_link"));
                data.setImage(node.optString("image"));
                data.setPost_id(node.optString("post_id"));
                al_data.add(data);
            }

            // Attached only after the initial items are in al_data, so the first layout shows all
            // of them.
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            Log.e("SEARCH RESULT", e.toString());
        }
    }

    /**
     * Posts the "query" extra with the current pageNumber to the search action and appends any
     * returned items.
     */
    private void execute_api() {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", getIntent().getStringExtra("query"));
        params.put("page_number", pageNumber + "");
        GlobalUtils.execute_superAsync_Post(this, params, "http://www.newsservice.example/api/v1/services/index.php?action=search", false, new Super_AsyncTask.WebServiceCallBackManager() {
            @Override
            public void onResult(String result) {
                try {

                    // Hidden before parsing, so the bar disappears even when the response fails to
                    // parse.
                    progressbar.setVisibility(View.GONE);
                    JSONObject rootNode = new JSONObject(result);

                    JSONObject node_jsonData = rootNode.optJSONObject("json_data");
                    // Items are appended only when message is exactly "Success" and a response key
                    // exists; a missing json_data throws here and is only logged.
                    if (node_jsonData.optString("message").equals("Success") && node_jsonData.has("response")) {
                        JSONArray response = node_jsonData.optJSONArray("response");
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject node = response.optJSONObject(i);
                            NewsModel data = new NewsModel();
                            data.setTitle(node.optString("title").replaceAll("\n", ""));
                            String description = node.optString("description").replaceAll("\n", "");
                            data.setDescription(description.substring(0, Math.min(85, description.length())) + "...");
                            data.setUrlToShare(node.optString("fb_link"));
                            data.setImage(node.optString("image"));
                            data.setPost_id(node.optString("post_id"));
                            // Items from later pages are marked "no"; the initial batch leaves
                            // isSaved unset.
                            data.setIsSaved("no");
                            al_data.add(data);
                        }

                        // The whole list is refreshed rather than just the newly appended range.
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    Log.e("Executing api :::: ", e.toString());
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Every item but action_none goes to the default handling; action_none is consumed.
        if (id != R.id.action_none) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * ADAPTER FOR SHOWING DATA
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ContactViewHolder> {


        @Override
        public int getItemCount() {
            // Tracks al_data, so items appended by either source are counted after the next
            // notify.
            return al_data.size();
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder holder, final int position) {

            // A small 80x80 image goes in first; for non-logo items the 500x400 load below is
            // requested after it.
            holder.imgv_mainImage.setImageUrl_80_80(SearchResults.this, al_data.get(position).getImage());

            holder.imgv_mainImage.setScaleType(al_data.get(position).getImage().contains("media_logo") ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            final NewsModel currentModel = al_data.get(position);

            // Until the large image loads, tapping save only shows a wait toast; onSuccess swaps
            // in the real toggle. Setting this on every bind also clears a toggle left on a
            // recycled row by an earlier item.
            holder.lay_saveToLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtils.show_ToastCenter("Please wait while loading image.", SearchResults.this);
                }
            });

            // Paths containing "media_logo" use the bundled drawer_logo, as in NewsDetails.
            if (al_data.get(position).getImage().contains("media_logo"))
                holder.imgv_mainImage.setImageResource(R.drawable.drawer_logo);
            else
                holder.imgv_mainImage.setImageUrl_500_400(SearchResults.this, al_data.get(position).getImage(), new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        holder.lay_saveToLocal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Toggles by post_id: an unsaved item is stored and its button
                                // filled blue; a saved one is deleted and the outline and "Save"
                                // label come back.
                                if (!SqliteDatabase.is_AlreadyExist(al_data.get(position).getPost_id(), SearchResults.this)) {
                                    SqliteDatabase.saveToLocalDB(currentModel, SearchResults.this);
                                    holder.txtv_saveBtn.setBackgroundResource(R.drawable.blue_filled);
                                    holder.txtv_saveBtn.setTextColor(getResources().getColor(R.color.white));
                                } else {
                                    SqliteDatabase.deleteNews(currentModel.getPost_id(), SearchResults.this);

                                    holder.txtv_saveBtn.setBackgroundResource(R.drawable.blue_stroke);
                                    holder.txtv_saveBtn.setTextColor(getResources().getColor(R.color.blue_text_color));
                                    holder.txtv_saveBtn.setText("Save");

                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // On failure the image is requested once more; the row keeps the wait-toast
                        // listener unless that load succeeds.
                        holder.imgv_mainImage.retryImageUrl_500_400(SearchResults.this, al_data.get(position).getImage(), this);
                    }
                });

            holder.txtv_news.setPunjabiText(SearchResults.this, al_data.get(position).getTitle());
            // The date shows only when the formatted value is non-empty; otherwise the field is
            // cleared so a recycled row does not keep an earlier date.
            holder.txtv_date.setText(!GlobalUtils.getNotNullString(GlobalUtils.getAccurateDate(al_data.get(position).getDate()), "").equals("") ? GlobalUtils.getAccurateDate(al_data.get(position).getDate()) : "");

            holder.ptv_newsDesc.setPunjabiText(SearchResults.this, al_data.get(position).getDescription());

            holder.frame_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchResults.this, NewsDetails.class);
                    // Passes the model as the "data" extra. Its description always ends in "..."
                    // and is never empty, so NewsDetails shows the shortened text and does not
                    // fetch the full body.
                    intent.putExtra("data", al_data.get(position));
                    startActivity(intent);
                }
            });

            // The button's look comes from the database at bind time, so it matches saves made
            // anywhere else.
            if (SqliteDatabase.is_AlreadyExist(al_data.get(position).getPost_id(), SearchResults.this)) {
                holder.txtv_saveBtn.setBackgroundResource(R.drawable.blue_filled);


                holder.txtv_saveBtn.setTextColor(getResources().getColor(R.color.white));

            } else {
                holder.txtv_saveBtn.setBackgroundResource(R.drawable.blue_stroke);
                holder.txtv_saveBtn.setTextColor(getResources().getColor(R.color.blue_text_color));
                holder.txtv_saveBtn.setText("Save");

            }

            // Tapping the thumbnail opens the item's image full screen.
            holder.imgv_mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtils.showFullImage(al_data.get(position).getImage(), SearchResults.this);

                }
            });


        }

        @Override
        public Adapter.ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


            // Inflated with attachToRoot false, since the RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflater_search, viewGroup, false);

            return new ContactViewHolder(itemView);
        }

        /**
         * Looks up a row's views once so binding does not repeat findViewById.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder {
            protected RoundedCornerPRMimageView imgv_mainImage;
            protected PunjabiTextView txtv_news, ptv_newsDesc;
            protected TextView txtv_date, txtv_saveBtn;
            protected LinearLayout frame_main, lay_saveToLocal;

            public ContactViewHolder(View v) {
                super(v);
                imgv_mainImage = (RoundedCornerPRMimageView) v.findViewById(R.id.imgv_mainImage);
                txtv_news = (PunjabiTextView) v.findViewById(R.id.txtv_news);
                ptv_newsDesc = (PunjabiTextView) v.findViewById(R.id.ptv_newsDesc);
                txtv_date = (TextView) v.findViewById(R.id.txtv_date);
                txtv_saveBtn = (TextView) v.findViewById(R.id.txtv_saveBtn);
                frame_main = (LinearLayout) v.findViewById(R.id.frame_main);
                lay_saveToLocal = (LinearLayout) v.findViewById(R.id.lay_saveToLocal);

            }
        }
    }
}
