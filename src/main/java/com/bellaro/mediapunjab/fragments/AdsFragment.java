/*
 * Fetches the ad list from the ads web service, turns each JSON item into a NewsModel in al_data,
 * and shows the items in a RecyclerView through the inner AdsAdapter. onCreateView checks
 * connectivity first. When offline it shows the offline layout, whose button asks MainActivity to
 * open the offline fragment. When online it calls getNews. Each row loads its image at the screen
 * width, opens the full image on tap, and has two share buttons: share_to_facebook shares the
 * image URL as a link through the Facebook ShareDialog, while onClickWhatsApp downloads the bitmap
 * with Glide, writes it to external storage with SaveImage and sends the file URI. onDestroy
 * removes each listed image URL from Picasso's cache.
 */
package com.bellaro.mediapunjab.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.LoadMoreScrollView;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set to this on every onCreateView, so it refers to the instance whose view was created most
     * recently.
     */
    public static Fragment adsFragment;
    RecyclerView recyclerView;
    /**
     * Created in onCreateView and created again on each share_to_facebook call, so the field holds
     * the manager for the latest share dialog.
     */
    public CallbackManager callbackManager;
    /**
     * getNews only appends to this list, so each call adds its items after any earlier ones. The
     * adapter, the share buttons and onDestroy all read it by position.
     */
    private ArrayList<NewsModel> al_data = new ArrayList<NewsModel>();
    TextView txtv_footer;
    String Page_Id = "";
    ArrayList<Bitmap> albitmaps = new ArrayList<Bitmap>();
    String page_id = "";
    ListView listv_home;
    Button btn_offlineMode;
    LinearLayout lay_offlineMode, lay_news;
    LoadMoreScrollView scrollview;
    ProgressBar progressBar;

    /**
     * Returns false when there is no active network (a null NetworkInfo) or when the active
     * network is not yet connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK must be initialised before the CallbackManager is created here and before any
        // ShareDialog is built.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();
        View view = inflater.inflate(R.layout.ads_fragment, container, false);
        adsFragment = this;
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        btn_offlineMode = (Button) view.findViewById(R.id.btn_offlineMode);
        btn_offlineMode.setOnClickListener(this);
        lay_offlineMode = (LinearLayout) view.findViewById(R.id.lay_offlineMode);
        lay_news = (LinearLayout) view.findViewById(R.id.lay_news);
        scrollview = (LoadMoreScrollView) view.findViewById(R.id.scrollview);
        listv_home = (ListView) view.findViewById(R.id.listv_home);
        txtv_footer = (TextView) view.findViewById(R.id.txtv_footer);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf");
        txtv_footer.setTypeface(tf);
        // On the offline branch nothing is fetched, and the list stays hidden until a new view is
        // created while a network is available.
        if (!isNetworkAvailable()) {
            lay_offlineMode.setVisibility(View.VISIBLE);
            scrollview.setVisibility(View.GONE);
        } else {
            lay_offlineMode.setVisibility(View.GONE);
            getNews(getActivity());
        }

        return view;
    }

    /**
     * Sends an empty parameter map to the ads endpoint and parses the reply string as
     * {json_data:{response:[{img,id,ad_link,title}...]}}. A missing json_data or response yields
     * null and then an exception. That exception is caught and printed, so no adapter is set, but
     * any items parsed before the failure stay in al_data.
     */
    public void getNews(final Context context) {
        Super_AsyncTask s_w = new Super_AsyncTask(context, new HashMap<String, String>(),
                "http://www.newsportal.example/api/v1/services/index.php?action=ads",
                true, new Super_AsyncTask.WebServiceCallBackManager() {
            @Override
            public void onResult(String dataa) {
                try {

                    NewsModel bean;
                    JSONObject json = new JSONObject(dataa);
                    JSONObject json_data = json.optJSONObject("json_data");
                    JSONArray array_news = json_data.optJSONArray("response");
                    for (int i = 0; i < array_news.length(); i++) {
                        JSONObject jsonObject = array_news.optJSONObject(i);
                        bean = new NewsModel();

                        // optString returns an empty string for a missing key, so an item without
                        // "img" gets an empty image URL.
                        bean.setImage(jsonObject.optString("img"));
                        bean.setPost_id(jsonObject.optString("id"));
                        bean.setUrlToShare(jsonObject.optString("ad_link"));
                        bean.setTitle(jsonObject.optString("title"));
                        al_data.add(bean);
                    }
                    progressBar.setVisibility(View.GONE);
                    // The adapter is set only after the loop ends, so it sees every parsed item.
                    // Each call creates a new adapter.
                    recyclerView.setAdapter(new AdsAdapter());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        s_w.execute();
    }

    /**
     * Only btn_offlineMode registers this listener, so any click here switches to the offline
     * fragment. The cast requires the host activity to be a MainActivity.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity) getActivity()).openOfflineFragment();
    }

    /**
     * Reads the enclosing fragment's al_data directly, so the row count and each row's content
     * follow that list.
     */
    public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.ContactViewHolder> {

        @Override
        public int getItemCount() {
            return al_data.size();
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder contactViewHolder, final int position) {

            // The row spinner is shown on every bind and is hidden by both the success and the
            // error callback.
            contactViewHolder.progressbar.setVisibility(View.VISIBLE);

            // Scale the image height so the image fills the screen width
            float current_display_width = Math.round(getActivity().getWindowManager().getDefaultDisplay().getWidth());
            // The height is cast to float before dividing, so no integer truncation occurs. For
            // example, a 600-high, 800-wide image on a 1080 screen gives 600 / 800 * 1080 = 810.
            // When the width is 0 the result is infinite or NaN, and sizeKnown keeps it from being
            // used.
            float img_image_height = (float) al_data.get(position).getImage_height() / al_data.get(position).getImage_width() * current_display_width;
            Log.e("HEIGHT", " :screen width: " + current_display_width + ":image width/heght:" + al_data.get(position).getImage_width() + ":" + al_data.get(position).getImage_height() + " :target height: " + img_image_height + "::");
            // The ads reply gives no image size: such a row then wraps the image, which is loaded at
            // the screen width with its own ratio (a height of 10 becomes 0 in setImageUrl_ads).
            boolean sizeKnown = al_data.get(position).getImage_width() > 0;
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, sizeKnown ? Math.round(img_image_height) : LinearLayout.LayoutParams.WRAP_CONTENT);
            contactViewHolder.image.setLayoutParams(par);
            // FIT_XY stretches the bitmap to the view bounds, which already have the image's
            // aspect ratio when the size is known.
            contactViewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            contactViewHolder.image.setImageUrl_ads(getActivity(), al_data.get(position).getImage(), Math.round(current_display_width),
                    sizeKnown ? Math.round(img_image_height) : 10, new Callback() {
                        @Override
                        public void onSuccess() {
                            contactViewHolder.progressbar.setVisibility(View.GONE);
                            Log.e("ON SUCCESS", "-----------------------------------");
                        }

                        @Override
                        public void onError() {
                            contactViewHolder.progressbar.setVisibility(View.GONE);
                            Log.e("ON ERROR", "-----------------------------------");
                        }
                    });
            // Listeners are set again on each bind and capture that bind's position, so a recycled
            // row acts on the item it currently shows.
            contactViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalUtils.showFullImage_withLoadinDrawable(al_data.get(position).getImage(), getActivity());
                }
            });

            contactViewHolder.imgv_fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The image URL, not an article link, is what gets shared as the link
                        // content.
                        share_to_facebook(al_data.get(position).getImage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            contactViewHolder.imgv_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickWhatsApp(al_data.get(position).getImage());
                }
            });
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated without attaching to the parent; the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inflater_ads, viewGroup, false);
            return new ContactViewHolder(itemView);
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder {

            protected RoundedCornerPRMimageView image;
            protected ImageView imgv_whatsapp, imgv_fb;
            protected ProgressBar progressbar;

            public ContactViewHolder(View v) {
                super(v);
                image = (RoundedCornerPRMimageView) v.findViewById(R.id.image);
                imgv_whatsapp = (ImageView) v.findViewById(R.id.imgv_whatsapp);
                imgv_fb = (ImageView) v.findViewById(R.id.imgv_fb);
                progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
            }
        }
    }

    interface ImageCallBack {
        public void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Parses nid as a URI and shares it as link content. If ShareDialog.canShow returns false for
     * links, only the "Please wait" toast appears. A success shows a toast, while a cancel or an
     * error does nothing.
     */
    public void share_to_facebook(String nid) {
        GlobalUtils.show_ToastCenter("Please wait...", getActivity());
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(final Sharer.Result sharer_result) {
                        GlobalUtils.show_ToastCenter("Successfully shared on facebook profile.", getActivity());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {

                    }
                });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(nid))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    private Uri SaveImage(Bitmap finalBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/media_punjab");
        myDir.mkdirs();
        String fname = "Image-" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was stored, so no file is shared.
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * Removes each ad image URL from Picasso's memory cache so later loads fetch it again. Any
     * exception, for example from a detached activity, is caught and printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            for (int i = 0; i < al_data.size(); i++) {
                Picasso.with(getActivity()).invalidate(al_data.get(i).getImage());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The progress dialog is dismissed when the bitmap arrives or the image load fails.
     */
    public void onClickWhatsApp(final String imageUrl) {

        // ProgressDialog.show already displays the dialog. The later setContentView swaps in the
        // progress_dialog layout on a transparent background. The outer catch handles only
        // failures raised before Glide's load starts, and it shows the not-installed toast for
        // them.
        try {
            GlobalUtils.show_ToastCenter("Please wait...", getActivity());
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
                    "");
            dialog.setContentView(R.layout.progress_dialog);
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dialog.show();

            // Glide decodes the URL into a Bitmap and delivers it to the SimpleTarget. Exactly one
            // of the two callbacks below dismisses the dialog.
            Glide.with(getActivity())
                    .load(imageUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                            dialog.dismiss();
                            // The package lookup runs before setPackage, so the intent is never
                            // aimed at an app that is not installed.
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("image/*");
                            PackageManager pm = getActivity().getPackageManager();
                            try {
                                // Without WhatsApp only the toast shows; nothing is shared.
                                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            } catch (PackageManager.NameNotFoundException e) {
                                Toast.makeText(getActivity(), "Sorry WhatsApp is not Installed", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                return;
                            }
                            sharingIntent.setPackage("com.whatsapp");
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, SaveImage(bitmap));
                            // Because the package is set, the chooser offers only that app.
                            getActivity().startActivity(Intent.createChooser(sharingIntent, "Share image using"));
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // On a failed load the dialog closes and no message is shown.
                            dialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Sorry WhatsApp is not Installed", Toast.LENGTH_SHORT).show();
        }
    }

}
