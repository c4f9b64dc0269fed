/*
 * Shows a paged list fetched from a web service whose action name is passed in (here
 * "matriMonial"), for the date kept in SharedPrefs. getBirthdays loads page 0 and installs a
 * scroll listener that requests the next page each time the scroll view reaches its end while no
 * load is showing progress. Each response is parsed into NewsModel items and passed to show_News,
 * which replaces the rows for page 0 and appends them for later pages. Rows can open details, show
 * the full image or toggle saving the item in the local SQLite store.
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

public class MatrimonialFragment extends Fragment implements View.OnClickListener {

	ProgressBar progressBar;
	LoadMoreScrollView scrollview;

	LinearLayout lay_offlineMode,lay_news;
	Button btn_offlineMode;
	ListView listv_home;
	String Page_Id = "";
	String page_id="";
	/**
	 * Zero-based page counter sent as page_number; getBirthdays resets it to 0, and the scroll
	 * listener increments it before each further request.
	 */
	int pageNumber = 0;
	TextView txtv_footer;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		txtv_footer.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf"));

		// The request below is sent whether or not a network is found; only the visibility of the
		// panels depends on this check.
		if (isNetworkAvailable() != true) {

			lay_offlineMode.setVisibility(View.VISIBLE);
			scrollview.setVisibility(View.GONE);

		} else {

			lay_offlineMode.setVisibility(View.GONE);
			scrollview.setVisibility(View.VISIBLE);
		}
		getBirthdays(getActivity(), SharedPrefs.getSelectedDate(getActivity()),"matriMonial");

		return view;
	}

	private boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public void getBirthdays(final Context con, final String date, final String apiName) {
		// Reset before the first request so that show_News clears earlier rows and the request
		// runs in first-page mode.
		pageNumber = 0;
		execute_BirthdayApi(con, date, apiName);

		scrollview.setScrollViewListener(new LoadMoreScrollView.ScrollViewListener() {

			@Override
			public void onScrollEnded(LoadMoreScrollView scrollView, int x, int y, int oldx, int oldy) {
				// The progress bar doubles as an in-flight flag: it is shown for pages 1 and up
				// and hidden in the callback, so scroll ends during those loads are ignored; page
				// 0 does not show it, so a scroll end during the first load can already ask for
				// page 1.
				if( progressBar.getVisibility() ==View.GONE ||  progressBar.getVisibility() == View.INVISIBLE ){
					pageNumber++;
					// The date and apiName captured here stay fixed for all later pages.
					execute_BirthdayApi(con, date, apiName);

				}

			}
		});

	}

	void execute_BirthdayApi(final Context context, String date, String apiName) {

		// A fresh list per request, holding only the items of this page.
		final ArrayList<NewsModel> al_data = new ArrayList<NewsModel>();
		// Only later pages show the inline progress bar; the fourth Super_AsyncTask argument is
		// true only for page 0.
		if (pageNumber > 0) {
			progressBar.setVisibility(View.VISIBLE);
		}
		HashMap<String, String> parsmsMap = new HashMap<String, String>();
		parsmsMap.put("date", date);
		parsmsMap.put("page_number", "" + pageNumber);

		Super_AsyncTask superAsycn_fetchNewsByCategories = new Super_AsyncTask(
				context, parsmsMap, "http://www.newsportal.example/api/v1/services/index.php?action=" + apiName,
				pageNumber == 0 ? true : false, new Super_AsyncTask.WebServiceCallBackManager() {

					@Override
					public void onResult(String response) {
						try {

							Log.e("RESPONSE", response);
							if(!response.equals("SLOW")) {

								lay_offlineMode.setVisibility(View.GONE);
								scrollview.setVisibility(View.VISIBLE);
								if(pageNumber==0){
									al_data.clear();
								}

								JSONObject obj = new JSONObject(response);
								// Here the response is an array directly under json_data; if it is
								// missing, res is null and the loop throws, landing in the catch
								// that hides the progress bar.
								JSONArray res = obj.optJSONObject("json_data").optJSONArray("response");

								for (int i = 0; i < res.length(); i++) {

									JSONObject object = res
											.optJSONObject(i);
									NewsModel data = new NewsModel();


									data.setImage(object.optString("image"));
									data.setTitle(object
											.optString("title"));
									data.setDescription(GlobalUtils.getNotNullString(object.optString("description"),"...").replaceAll("\n", ""));
									data.setDate(object
											.optString("date"));
									data.setUrlToShare(object
											.optString("fb_link"));
									data.setPost_id(object
											.optString("post_id"));
									// Every parsed item starts marked as not saved; the saved look
									// of its button is taken from the database in show_News
									// instead.
									data.setIsSaved("no");
									al_data.add(data);
								}

								// show_News reads pageNumber at callback time, which decides
								// whether rows are replaced or appended.
								show_News(al_data);

							}else{
								lay_offlineMode.setVisibility(View.VISIBLE);
								scrollview.setVisibility(View.GONE);
							}

							// Reached on both the data and "SLOW" paths, which re-enables paging
							// on the next scroll end; the catch hides it after a parse exception.
							progressBar.setVisibility(View.GONE);

						} catch (Exception e) {
							progressBar.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}

				});
		// The request runs asynchronously; onResult updates the views after this method has
		// returned.
		superAsycn_fetchNewsByCategories.execute();

	}
	


	void show_News(final ArrayList<NewsModel> dataArrayList) {

		// Page 0 replaces existing rows and later pages append, e.g. page 0 with 10 items then
		// page 1 with 10 gives 20 rows.
		if(pageNumber==0){
			lay_news.removeAllViews();
		}

		for (int i = 0; i < dataArrayList.size(); i++) {

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(R.layout.inflater_category_news, null);

			final RoundedCornerPRMimageView imgv_mainImage = (RoundedCornerPRMimageView) view
					.findViewById(R.id.imgv_mainImage);
			PunjabiTextView txtv_title = (PunjabiTextView) view
					.findViewById(R.id.txtv_news);
			PunjabiTextView txtv_desc = (PunjabiTextView) view
					.findViewById(R.id.ptv_newsDesc);
			TextView txtv_date = (TextView) view.findViewById(R.id.txtv_date);
			final TextView txtv_saveBtn = (TextView) view.findViewById(R.id.txtv_saveBtn);
			final LinearLayout lay_saveToLocal = (LinearLayout) view.findViewById(R.id.lay_saveToLocal);
			if (dataArrayList.get(i).getImage().contains("media_logo")) {
				imgv_mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				imgv_mainImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			final NewsModel currentModel = dataArrayList.get(i);
			final int currentPosition = i;

			// Toggles the stored copy: an item not yet in the database is saved and its button
			// filled; an item already there is deleted and its button reset to the outline style
			// with the text "Save".
			final View.OnClickListener saveToDB= new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(!SqliteDatabase.is_AlreadyExist(dataArrayList.get(currentPosition).getPost_id(),getActivity())) {
						SqliteDatabase.saveToLocalDB(currentModel, getActivity());
						txtv_saveBtn.setBackgroundResource(R.drawable.blue_filled);
						txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
					}else{
						SqliteDatabase.deleteNews(currentModel.getPost_id(),getActivity());
						txtv_saveBtn.setBackgroundResource(R.drawable.blue_stroke);
						txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.blue_text_color));
						txtv_saveBtn.setText("Save");
					}

				}
			};

			// Saving is only enabled once the image is available
			lay_saveToLocal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This first listener only shows a wait toast for items with a real image;
					// saveToDB replaces it right below for logo items and in onSuccess once a
					// download finishes.
					if(!dataArrayList.get(currentPosition).getImage().contains("media_logo")){
						GlobalUtils.show_ToastCenter("Please wait while loading image.", getActivity());
					}
				}
			});
			if (dataArrayList.get(i).getImage().contains("media_logo")) {
				imgv_mainImage.setImageResource(R.drawable.drawer_logo);
				lay_saveToLocal.setOnClickListener(saveToDB);
			} else {
				final int position=i;
				imgv_mainImage.setImageUrl_500_400(getActivity(), dataArrayList
								.get(i).getImage(),new Callback() {
					@Override
					public void onSuccess() {

						lay_saveToLocal.setOnClickListener(saveToDB);
					}

					@Override
					public void onError() {
						// The same callback is passed back, so if the retry reports through it, a
						// further failure retries again and a success still wires saveToDB.
						imgv_mainImage.retryImageUrl_500_400(getActivity(), dataArrayList
								.get(position)
								.getImage(), this);
					}
				});
			}

			// The starting button style reflects whether the post_id is already stored, so rows
			// for saved items appear filled.
			if(SqliteDatabase.is_AlreadyExist(dataArrayList.get(i).getPost_id(),getActivity())){
				txtv_saveBtn.setBackgroundResource(R.drawable.blue_filled);
				txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.white));
			}else{
				txtv_saveBtn.setBackgroundResource(R.drawable.blue_stroke);
				txtv_saveBtn.setTextColor(getActivity().getResources().getColor(R.color.blue_text_color));
				txtv_saveBtn.setText("Save");
			}

			txtv_date.setText(GlobalUtils.getAccurateDate(dataArrayList.get(i).getDate()));
			txtv_title.setPunjabiText(getActivity(), dataArrayList.get(i).getTitle());

			// Cut the description to 85 characters; shorter ones are shown whole
			try {
				// substring(0, 85) throws for text shorter than 85 characters after newline
				// removal, and the catch then sets the whole text: 120 characters show the first
				// 85 plus "...", 40 characters show all 40.
				txtv_desc.setPunjabiText(getActivity(), dataArrayList.get(i)
						.getDescription().replaceAll("\n", "").substring(0, 85) + "...");

			} catch (Exception e) {
				txtv_desc.setPunjabiText(getActivity(), dataArrayList.get(i)
						.getDescription().replaceAll("\n", ""));
			}

			final int pos = i;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped item is passed as a Serializable extra under "data", so the cast
					// requires NewsModel to be serializable.
					startActivity(new Intent(getActivity(), NewsDetails.class)
							.putExtra("data", (Serializable) dataArrayList.get(pos)));
				}
			});

			

			imgv_mainImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The image has its own listener, so a tap on it opens the full image instead
					// of the detail screen.
					GlobalUtils.showFullImage(dataArrayList
							.get(pos).getImage(), getActivity());
				}
			});
			
			lay_news.addView(view);


		
				
		}
			
			}

	/**
	 * Bound only to the offline button; the cast requires the host activity to be a MainActivity.
	 */
	@Override
	public void onClick(View v) {

		((MainActivity) getActivity()).openOfflineFragment();

	}

}
