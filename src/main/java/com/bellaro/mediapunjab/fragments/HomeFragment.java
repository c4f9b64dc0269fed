/*
 * Shows the home screen: a top slider of featured news and a list of news rows, both loaded by one
 * web request for the date kept in SharedPrefs. onCreateView binds the views through findIds and
 * sets up the auto-scrolling slider on an empty list. It then either shows the offline panel or
 * calls execute_recentNewsApi. The request callback parses two JSON arrays: show_slider_news
 * refills al_viewpager and rebuilds the slider adapter, and show_12_news builds models that
 * show_News inflates into lay_news. The offline button hands control to the host activity, which
 * must be a MainActivity.
 */
package com.bellaro.mediapunjab.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.activity.NewsDetails;
import com.bellaro.mediapunjab.adapter.HomePagerAdapter;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.AutoScrollViewPager;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.LoadMoreScrollView;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;
import com.bellaro.mediapunjab.utils.SharedPrefs;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;
import com.squareup.picasso.Callback;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

	View rootView;
	ArrayList<String> data = new ArrayList<String>();
	Button btn_offlineMode;
	LinearLayout lay_news,loadmore_progress,lay_offlineMode;
	LoadMoreScrollView loadMoreScrollView;
	/**
	 * Static, so the date last requested by any HomeFragment instance is visible class-wide;
	 * execute_recentNewsApi overwrites it on each call.
	 */
	public static String date = "";
	boolean network_enabled;
	ProgressBar load_more_progressBar;
	TextView txtv_footer;
	AutoScrollViewPager homePageViewPager;
	HomePagerAdapter adapter;
	/**
	 * Backing list for the slider; the same list instance is given to every HomePagerAdapter
	 * created here, and show_slider_news clears and refills it in place.
	 */
	private ArrayList<NewsModel> al_viewpager = new ArrayList<NewsModel>();
    /**
     * Sent as the page_id request parameter; this class reads it but never changes it.
     */
    int pageId = 1;


	CirclePageIndicator page_indicator;

	/**
	 * Constructor
	 */
	public HomeFragment() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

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
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		findIds();

		// The adapter starts on the still-empty al_viewpager; real slides appear only after
		// show_slider_news replaces the adapter when the response arrives.
		adapter = new HomePagerAdapter(getActivity(), al_viewpager);
		homePageViewPager.setAdapter(adapter);
		page_indicator.setViewPager(homePageViewPager);
		homePageViewPager.startAutoScroll(1000); //Start auto scroll after 1 seconds
		homePageViewPager.setStopScrollWhenTouch(true); //Set it false if you want to automatically scroll even after user touch viewpager
		homePageViewPager.setAutoScrollDurationFactor(17); //Affect on automatic scroll duration, no affect on user scroll

		page_indicator.setFillColor(getResources().getColor(R.color.toolbar_color));
		page_indicator.setStrokeColor(Color.parseColor("#ffffff"));

		// Slider height is one third of the display height, e.g. a 1920-pixel-tall display gives a
		// 640-pixel slider.
		int density = Math.round(getActivity().getWindowManager().getDefaultDisplay().getHeight()/3);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,density);
		homePageViewPager.setLayoutParams(params);


		// Registered on the indicator, which relays the page changes of the pager it is bound to.
		page_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Go back to the first slide a while after the last one is shown
				if(position == al_viewpager.size()-1 && al_viewpager.size()>5){

					// Fires once after 3000 ms, since the tick interval equals the total time;
					// with 6 slides, selecting index 5 schedules the reset, while with 5 or fewer
					// slides none is scheduled.
					new CountDownTimer(3000, 3000) {

						public void onTick(long millisUntilFinished) {

						}

						public void onFinish() {
							homePageViewPager.setCurrentItem(0);
							// Both the pager and the indicator are moved so the dots match the
							// slide that is shown.
							page_indicator.setCurrentItem(0);
						}
					}.start();

				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});



		// Connectivity is checked only at view creation; with no connected network the offline
		// panel replaces the scroll view and no request is sent.
		if (isNetworkAvailable() != true) {

			lay_offlineMode.setVisibility(View.VISIBLE);
			loadMoreScrollView.setVisibility(View.GONE);

		} else {

			lay_offlineMode.setVisibility(View.GONE);
			loadMoreScrollView.setVisibility(View.VISIBLE);
			// The response handler runs later, after this method has already returned rootView.
			execute_recentNewsApi(SharedPrefs.getSelectedDate(getActivity()),
					getActivity());
		}
		return rootView;

	}

	/**
	 * Returns true only when an active network exists and reports itself connected; a null active
	 * network counts as offline.
	 */
	private boolean isNetworkAvailable() {


		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}



	/**
	 * Request for recent news
	 * 
	 * @param date
	 * @param context
	 */
	public void execute_recentNewsApi(String date, Context context) {
		// Stored before the request so code reading HomeFragment.date sees the date currently
		// being loaded.
		HomeFragment.date = date;

		HashMap<String, String> parsmsMap = new HashMap<String, String>();
		parsmsMap.put("date", date);
		parsmsMap.put("page_id", pageId + "");
		GlobalUtils.execute_superAsync_Post(context, parsmsMap, "http://www.newsportal.example/api/v1/services/index.php?action=home",
				true, new Super_AsyncTask.WebServiceCallBackManager() {
					@Override
					public void onResult(String response) {
						try {

							// The literal response "SLOW" is treated like having no connection and
							// shows the offline panel; any other response must be JSON whose
							// json_data.response holds the home_12 and news_slider arrays.
							if(!response.equals("SLOW")) {

								lay_offlineMode.setVisibility(View.GONE);
								loadMoreScrollView.setVisibility(View.VISIBLE);
								Log.e("RESPONSE", response);
								JSONObject obj = new JSONObject(response);
								// optJSONObject returns null for a missing key, so a response
								// without json_data or response throws a NullPointerException
								// here, which the catch below only prints.
								JSONArray array = obj.optJSONObject("json_data").optJSONObject("response").optJSONArray("home_12");
								JSONArray array_slider = obj.optJSONObject("json_data").optJSONObject("response").optJSONArray("news_slider");

								// The slider is filled before the list, so if building the list
								// throws, the slider keeps its new content.
								show_slider_news(array_slider);
								show_12_news(array);


							}else{
								lay_offlineMode.setVisibility(View.VISIBLE);
								loadMoreScrollView.setVisibility(View.GONE);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Find view Ids
	 */
	void findIds() {

		// Lookups run only after onCreateView has set rootView; otherwise every view field stays
		// null.
		if (rootView != null) {
			lay_offlineMode = (LinearLayout) rootView.findViewById(R.id.lay_offlineMode);
			btn_offlineMode = (Button) rootView.findViewById(R.id.btn_offlineMode);
			btn_offlineMode.setOnClickListener(this);
			txtv_footer = (TextView) rootView.findViewById(R.id.txtv_footer);
			txtv_footer.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf"));

			loadMoreScrollView = (LoadMoreScrollView) rootView.findViewById(R.id.loadMoreScrollView);
			loadmore_progress = (LinearLayout) rootView.findViewById(R.id.loadmore_progress);
			load_more_progressBar = (ProgressBar) rootView.findViewById(R.id.load_more_progressBar);
			load_more_progressBar.setVisibility(View.GONE);
			lay_news = (LinearLayout) rootView.findViewById(R.id.lay_news);

			homePageViewPager = (AutoScrollViewPager) rootView.findViewById(R.id.homePageViewPager);
			page_indicator = (CirclePageIndicator)rootView.findViewById(R.id.indicator);
		}
	}

	/**
	 * Configure list for showing news items.
	 * 
	 * @param dataArrayList
	 */
	void show_News(final ArrayList<NewsModel> dataArrayList) {
		// Each call replaces the whole list rather than appending to it.
		lay_news.removeAllViews();

		for (int i = 0; i < dataArrayList.size(); i++) {

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view;

			// Even indices use the left-image layout and odd ones the right-image layout, so rows
			// alternate: index 0 left, 1 right, 2 left.
			if (i % 2 == 0) {

				view = inflater
						.inflate(R.layout.inflater_home_left_image, null);

			} else {

				view = inflater.inflate(R.layout.inflater_home_right_image,
						null);

			}

			final RoundedCornerPRMimageView news_images = (RoundedCornerPRMimageView) view
					.findViewById(R.id.news_images);
			PunjabiTextView txtv_news = (PunjabiTextView) view
					.findViewById(R.id.txtv_news);

			// An image URL containing "media_logo" marks an item without its own picture: it gets
			// the bundled drawer_logo fitted whole instead of a cropped download.
			if (dataArrayList.get(i).getImage().contains("media_logo")) {
				news_images.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				news_images.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			if (dataArrayList.get(i).getImage().contains("media_logo")) {
				news_images.setImageResource(R.drawable.drawer_logo);
			} else {
				final int position=i;
				news_images.setImageUrl_500_400(getActivity(), dataArrayList
								.get(i).getImage(), new Callback() {

					@Override
					public void onSuccess() {


					}

					@Override
					public void onError() {
						// A failed load is requested once more without a callback, so a second
						// failure is not retried.
						news_images
								.setImageUrl_500_400(getActivity(),
										dataArrayList
												.get(position)
												.getImage());

					}
				});
			}

			txtv_news.setPunjabiText(getActivity(), dataArrayList.get(i).getTitle());

			// Final copy of i so the anonymous listeners below can capture it.
			final int pos = i;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tapped item is passed to NewsDetails as a Serializable extra under
					// "data", so the cast requires NewsModel to be serializable.
					startActivity(new Intent(getActivity(), NewsDetails.class)
							.putExtra("data", (Serializable) dataArrayList.get(pos)));
				}
			});


			news_images.setOnClickListener(new View.OnClickListener() {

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



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Bound only to the offline button; the cast requires the host activity to be a MainActivity.
	 */
	@Override
	public void onClick(View v) {

		((MainActivity) getActivity()).openOfflineFragment();


	}


	void show_slider_news(JSONArray array) {

		// Cleared and refilled in place, so the list object given to the adapters stays the same.
		al_viewpager.clear();
		for(int i = 0 ; i < array.length(); i++){
			JSONObject  obj = array.optJSONObject(i);
			NewsModel model = new NewsModel();
			model.setPost_id(obj.optString("post_id"));
			model.setImage(obj.optString("image"));
			model.setTitle(obj.optString("title"));
			model.setDate(obj.optString("date"));
			model.setDescription(obj.optString("description"));
			model.setUrlToShare(obj.optString("fb_link"));
			al_viewpager.add(model);
		}

		// A new adapter is set instead of notifying the old one, so the pager rebuilds its pages
		// from the refilled list.
		adapter = new HomePagerAdapter(getActivity(), al_viewpager);
		homePageViewPager.setAdapter(adapter);

	}
	void show_12_news(JSONArray array){

		// This local list shadows the data field; it is built fresh on each call and handed to
		// show_News.
		ArrayList<NewsModel> data = new ArrayList<>();

		// optString yields an empty string for a missing key, but a non-object entry makes obj
		// null and throws, which ends in the catch of onResult.
		for(int i= 0 ; i < array.length(); i++){

			JSONObject obj = array.optJSONObject(i);
			NewsModel model = new NewsModel();

			model.setPost_id(obj.optString("post_id"));
			model.setImage(obj.optString("image"));
			model.setTitle(obj.optString("title"));
			model.setDate(obj.optString("date"));
			model.setDescription(obj.optString("description"));
			model.setUrlToShare(obj.optString("fb_link"));

			data.add(model);
		}

		show_News(data);



	}

}
