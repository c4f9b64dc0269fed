/*
 * Lists the news items stored in the local SQLite database as a column of rows, each with an
 * image, title, shortened description, date and a delete control. onCreateView inflates the
 * layout, shows the scroll area, hides the offline panel and calls showLocalDatbaseNews. That
 * method either hands the stored list to show_News or switches to an empty-state message.
 * show_News builds one row per item and posts each row onto lay_news with a growing delay.
 * Deleting through a row's confirmation dialog removes the item from the database, hides the row
 * and re-queries the database to decide whether the empty state must appear.
 */
package com.bellaro.mediapunjab.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.activity.NewsDetails;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.LoadMoreScrollView;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;
import com.bellaro.mediapunjab.utils.SqliteDatabase;
import com.squareup.picasso.Callback;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineNewsFragment extends Fragment{

    /**
     * Container that show_News clears and refills; rows reach it later through the delayed
     * runnables, not during the loop itself.
     */
    LinearLayout lay_news;
    LoadMoreScrollView scrollview;
    /**
     * Replaced by the database result each time showLocalDatbaseNews runs.
     */
    private ArrayList<NewsModel> al_data = new ArrayList<NewsModel>();
    ListView listv_home;
    TextView txtv_footer;
    String Page_Id = "";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public OfflineNewsFragment() {	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        lay_news = (LinearLayout) rootView.findViewById(R.id.lay_news);
        scrollview = (LoadMoreScrollView) rootView.findViewById(R.id.scrollview);

        listv_home = (ListView) rootView.findViewById(R.id.listv_home);

        txtv_footer = (TextView)rootView.findViewById(R.id.txtv_footer);

        txtv_footer.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf"));
        ((LoadMoreScrollView) rootView.findViewById(R.id.scrollview)).setVisibility(View.VISIBLE);
        ((LinearLayout) rootView.findViewById(R.id.lay_offlineMode)).setVisibility(View.GONE);
        // Must come after the findViewById assignments above, because show_News writes into
        // lay_news.
        showLocalDatbaseNews(rootView);

        scrollview.setScrollViewListener(new LoadMoreScrollView.ScrollViewListener() {
            public void onScrollEnded(LoadMoreScrollView scrollView, int x, int y, int oldx, int oldy) {
            }
        });
        return rootView;
    }

    /**
     * Reads every stored item; an empty result shows the message panel, hides the scroll area and
     * hides the offline-mode button, so no row is built.
     */
    public void showLocalDatbaseNews(final View rootView){
        al_data = SqliteDatabase.getAllNews(getActivity());

        if(al_data.size() > 0){
            show_News(al_data, rootView);
        }else{
            ((TextView)rootView.findViewById(R.id.txtv_default_text)).setText("No news saved by you.");
            ((LinearLayout)rootView.findViewById(R.id.lay_offlineMode)).setVisibility(View.VISIBLE);
            ((LoadMoreScrollView) rootView.findViewById(R.id.scrollview)).setVisibility(View.GONE);
            ((Button)rootView.findViewById(R.id.btn_offlineMode)).setVisibility(View.GONE);
        }
    }

    void show_News(final ArrayList<NewsModel> dataArrayList, final View rootView){
        // Removes rows from any earlier call so the list is rebuilt only from dataArrayList.
        lay_news.removeAllViews();
        for(int k = 0 ; k < dataArrayList.size() ; k++){
            LayoutInflater lInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the row is attached only when its posted runnable
            // runs.
            final View rowView = lInflater.inflate(R.layout.inflater_category_news, null);

            final RoundedCornerPRMimageView imgv_mainImage = (RoundedCornerPRMimageView)rowView.findViewById(R.id.imgv_mainImage);
            PunjabiTextView ctxtv_title = (PunjabiTextView)rowView.findViewById(R.id.txtv_news);
            PunjabiTextView ctxtv_description = (PunjabiTextView)rowView.findViewById(R.id.ptv_newsDesc);
            TextView txtv_date = (TextView)rowView.findViewById(R.id.txtv_date);
            final TextView txtv_saveBtn = (TextView)rowView.findViewById(R.id.txtv_saveBtn);
            LinearLayout lay_saveToLocal = (LinearLayout)rowView.findViewById(R.id.lay_saveToLocal);
            // An image string containing "media_logo" means the item has no real picture: the
            // bundled logo is shown whole with FIT_CENTER, while a remote image is cropped to
            // fill.
            if(dataArrayList.get(k).getImage().contains("media_logo")){
                imgv_mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else{
                imgv_mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            if(dataArrayList.get(k).getImage().contains("media_logo")){
                imgv_mainImage.setImageResource(R.drawable.drawer_logo);
            }else{
                final int p = k;
                // On a load error, the overload without a callback is tried once more, so each row
                // makes at most two attempts.
                imgv_mainImage.setImageUrl_500_400(getActivity(),dataArrayList.get(p).getImage(), new Callback() {
                    public void onSuccess() {
                    }
                    public void onError() {
                        imgv_mainImage.setImageUrl_500_400(getActivity(),dataArrayList.get(p).getImage());
                    }
                });
            }

            // Computed once when the row is built; both the initial button style and the branch
            // taken on click depend on this value.
            final boolean alreadyExists = SqliteDatabase.is_AlreadyExist(dataArrayList.get(k).getPost_id(),getActivity());
            // The label is always "Delete"; only the filled or outlined style reflects
            // alreadyExists.
            txtv_saveBtn.setText("Delete");
            if(alreadyExists){
                txtv_saveBtn.setBackgroundResource(R.drawable.blue_filled);
                txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
            }else{
                txtv_saveBtn.setBackgroundResource(R.drawable.blue_stroke);
                txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.blue_text_color));
            }

            final NewsModel currentModel = dataArrayList.get(k);
            lay_saveToLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!alreadyExists){
                        SqliteDatabase.saveToLocalDB(currentModel, getActivity());
                        txtv_saveBtn.setBackgroundResource(R.drawable.blue_filled);
                        txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
                    }else{
                        // Deletion needs confirmation; "No" passes a null listener, so that choice
                        // just closes the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Confirmation");
                        builder.setMessage("Are you sure you want to delete?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                SqliteDatabase.deleteNews(currentModel.getPost_id(),getActivity());
                                txtv_saveBtn.setBackgroundResource(R.drawable.blue_stroke);
                                txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.blue_text_color));
                                // The row is hidden rather than removed, so it stays inside
                                // lay_news but takes no space.
                                rowView.setVisibility(View.GONE);
                                // The database is queried again instead of counting rows, because
                                // hidden rows still sit in lay_news; at zero items the same empty
                                // state as showLocalDatbaseNews is shown.
                                ArrayList<NewsModel> al_temp = SqliteDatabase.getAllNews(getActivity());
                                if(al_temp.size() < 1){
                                    ((TextView)rootView.findViewById(R.id.txtv_default_text)).setText("No news saved by you.");
                                    ((LinearLayout)rootView.findViewById(R.id.lay_offlineMode)).setVisibility(View.VISIBLE);
                                    ((LoadMoreScrollView) rootView.findViewById(R.id.scrollview)).setVisibility(View.GONE);
                                    ((Button)rootView.findViewById(R.id.btn_offlineMode)).setVisibility(View.GONE);
                                }
                            }
                        });
                        builder.setNegativeButton("No", null);
                        builder.show();
                    }
                }
            });

            txtv_date.setText(GlobalUtils.getAccurateDate(dataArrayList.get(k).getDate()));
            ctxtv_title.setPunjabiText(getActivity(),dataArrayList.get(k).getTitle());

            // Short descriptions fall back to the full text when substring fails
            try{
                // Newlines are stripped before cutting. A 100-character description shows its
                // first 85 characters plus "..."; a 40-character one makes substring throw, and
                // the catch shows all 40.
                ctxtv_description.setPunjabiText(getActivity(),dataArrayList.get(k).getDescription().replaceAll("\n","").substring(0,85)+"...");
            }catch (Exception e){
                ctxtv_description.setPunjabiText(getActivity(),dataArrayList.get(k).getDescription().replaceAll("\n",""));
            }

            // Anonymous classes can capture only final locals, so p freezes this iteration's index
            // for the two listeners below.
            final int p = k;
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is passed under "data" as a Serializable extra; the cast requires
                    // NewsModel to implement Serializable, or it throws when clicked.
                    startActivity(new Intent(getActivity(),NewsDetails.class).putExtra("data", (Serializable) dataArrayList.get(p)));
                }
            });
            imgv_mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image opens it full size instead of opening the details screen.
                    GlobalUtils.showFullImage(dataArrayList.get(p).getImage(),getActivity());
                }
            });
            // Rows are added one after another, half a second apart
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // Delay is (k+1)*500 ms: row 0 appears at 500 ms and row 3 at 2000 ms. The
                    // Handler is created in onCreateView on the main thread, so addView runs
                    // there.
                    lay_news.addView(rowView);
                }
            }, (k+1)*500);
        }
    }
}
