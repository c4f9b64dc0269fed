/*
 * Fetches a list of writers from a web service and shows it in a vertical RecyclerView, where each
 * entry opens that writer's compositions screen. onCreateView sets the footer font and layout
 * manager, shows a transparent progress dialog, then starts a GET request. Its callback parses the
 * response into al_writerModels and attaches a new Adapter. The inner Adapter reads
 * al_writerModels directly, so the list's contents at bind time decide what is displayed. The
 * dialog is dismissed on both the parsed and the failed path.
 */
package com.bellaro.mediapunjab.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.activity.WriterCompositions_page2;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.model.WritersModel;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.LoadMoreScrollView;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.utils.RoundedImageView;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WritersCompositions extends Fragment implements View.OnClickListener{

    LinearLayout lay_news;
    LoadMoreScrollView scrollview;
    TextView txtv_footer;
    /**
     * Written by the request callback and read by the Adapter for item count and binding.
     */
    ArrayList<WritersModel> al_writerModels = new ArrayList<>();
    private ArrayList<NewsModel> al_data = new ArrayList<NewsModel>();
    LinearLayout lay_offlineMode;
    RecyclerView recyclerView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public WritersCompositions() {	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_writers_compositions, container, false);

        txtv_footer = (TextView)rootView.findViewById(R.id.txtv_footer);

        txtv_footer.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf"));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // A LinearLayoutManager built this way lays items out vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Declared final so the callback can dismiss it; the custom content view and transparent
        // background replace the default dialog look.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "");
        dialog.setContentView(R.layout.progress_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();

        // onResult receives the raw response body as a string.
        GlobalUtils.execute_superAsync_get(getActivity(), "http://www.newsportal.example/api/v1/services/index.php?action=writerComposition", false, new Super_AsyncTask.WebServiceCallBackManager() {
            @Override
            public void onResult(String result) {
                try{
                    // Expects a root object whose "json_data" object holds a "response" array. If
                    // either key is missing, the opt call returns null and the next call throws a
                    // NullPointerException, caught below.
                    JSONObject jObj = new JSONObject(result).optJSONObject("json_data");
                    JSONArray jArr = jObj.optJSONArray("response");
                    al_writerModels.clear();
                    for(int i = 0 ; i < jArr.length() ; i++){
                        JSONObject objData = jArr.optJSONObject(i);
                        WritersModel writersModel = new WritersModel();
                        // optString yields an empty string for a missing key, so incomplete
                        // entries still become models.
                        writersModel.setImage(objData.optString("image"));
                        writersModel.setWriter_id(objData.optString("writer_id"));
                        writersModel.setTitle(objData.optString("title"));
                        // The field is cleared first, so a new view creation lists each writer once.
                        al_writerModels.add(writersModel);
                    }
                    // A fresh adapter is attached for each response instead of notifying an
                    // existing one.
                    recyclerView.setAdapter(new Adapter());
                    dialog.dismiss();
                }catch (Exception e){
                    dialog.dismiss();
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    /**
     * Casts the host to MainActivity, so this throws ClassCastException if the fragment sits in
     * another activity.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity) getActivity()).openOfflineFragment();
    }

    /**
     * An inner non-static class, so it reaches al_writerModels and getActivity() of the enclosing
     * fragment.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ContactViewHolder> {

        @Override
        public int getItemCount() {
            return al_writerModels.size();
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder contactViewHolder, final int i) {
            contactViewHolder.imgv.setImageUrl(getActivity(), al_writerModels.get(i).getImage());
            contactViewHolder.CustomerName.setText(al_writerModels.get(i).getTitle());
            // The font is loaded from assets again on every bind.
            contactViewHolder.CustomerName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf"));

            contactViewHolder.linearL_chats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i is the position at bind time; the model goes under "data" and its image
                    // URL separately under "image".
                    startActivity(new Intent(getActivity(), WriterCompositions_page2.class).putExtra("data",al_writerModels.get(i)).putExtra("image",al_writerModels.get(i).getImage()));
                }
            });
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The parent supplies layout parameters, while attachToRoot is false because
            // RecyclerView attaches the view itself.
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.inflater_writers_list, viewGroup, false);

            return new ContactViewHolder(itemView);
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder {
            protected RoundedImageView imgv;
            protected PunjabiTextView CustomerName;
            protected LinearLayout linearL_chats;

            /**
             * Looks up the three child views once per created row, so each later bind reuses them.
             */
            public ContactViewHolder(View v) {
                super(v);
                imgv =  (RoundedImageView) v.findViewById(R.id.PhotoPath);
                CustomerName = (PunjabiTextView) v.findViewById(R.id.CustomerName);
                linearL_chats = (LinearLayout) v.findViewById(R.id.linearL_chats);
            }
        }
    }
}
