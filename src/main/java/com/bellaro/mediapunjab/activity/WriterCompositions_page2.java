/*
 * Shows one writer's compositions as a paged list, with a Facebook and a WhatsApp share button on
 * each entry. onCreate reads the WritersModel from the "data" extra, sets up the header and
 * toolbar, and requests page 0 through execute_api. Scroll-end events from the LoadMoreScrollView
 * and the RecyclerView's endless listener both increment the shared pageNumber and call
 * execute_api again. execute_api posts the page number and writer id, parses the reply into
 * NewsModel items and hands them to show_data, which inflates one row per item into lay_news.
 * pageNumber also decides whether the blocking dialog is shown and whether old rows are cleared,
 * and progressBar visibility serves as the busy flag for the scroll view.
 */
package com.bellaro.mediapunjab.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.adapter.Writers_compositions_adapter;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.model.WritersModel;
import com.bellaro.mediapunjab.utils.EndlessRecyclerOnScrollListener;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.LoadMoreScrollView;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriterCompositions_page2 extends AppCompatActivity {

    LinearLayout lay_news;
    // Picasso holds a Target only weakly, so the one loading a share is kept here.
    Target target;
    /**
     * Zero-based page index sent as page_number. Value 0 means a first load: the dialog is shown
     * and existing rows may be cleared.
     */
    int pageNumber = 0;
    Writers_compositions_adapter adapter;
    RecyclerView recyclerView;
    /**
     * Created once in onCreate and registered with every ShareDialog that share_to_facebook
     * builds.
     */
    public CallbackManager callbackManager;
    /**
     * Taken from the "data" extra. Its writer id goes into every request, so execute_api needs it
     * to be non-null.
     */
    WritersModel writerModel;
    Toolbar mToolbar;
    ProgressBar progressBar;
    LoadMoreScrollView scrollview;
    EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    RoundedCornerPRMimageView imgv_writerImage;
    PunjabiTextView txtv_title;
    /**
     * Blocking progress dialog shared by onCreate, execute_api and show_data. It is dismissed
     * after the last row of a batch is added, for an empty batch, or when parsing fails.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created and before any ShareDialog
        // is used.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_writer_compositions_page2);

        // The dialog appears at once with an empty title and message. execute_api then swaps in
        // the progress_dialog layout.
        dialog = ProgressDialog.show(WriterCompositions_page2.this, "", "");
        // If the extra is missing, the cast yields null and the first execute_api call fails at
        // getWriter_id.
        writerModel = (WritersModel) getIntent().getSerializableExtra("data");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(WriterCompositions_page2.this);
        recyclerView.setLayoutManager(manager);


        imgv_writerImage = (RoundedCornerPRMimageView) findViewById(R.id.imgv_writerImage);
        lay_news = (LinearLayout) findViewById(R.id.lay_news);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        scrollview = (LoadMoreScrollView) findViewById(R.id.scrollview);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        txtv_title = (PunjabiTextView) findViewById(R.id.txtv_title);
        imgv_writerImage.setRadius(150);
        // The same "image" extra is reused later as the picture attached to WhatsApp shares.
        imgv_writerImage.setImageUrl_square(WriterCompositions_page2.this, getIntent().getStringExtra("image"));

        txtv_title.setText("Writer's Compositions");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The first request is always for page 0, so execute_api shows the dialog for it.
        pageNumber = 0;
        execute_api();

        // GONE means idle. onScrollEnded fetches only while the bar is GONE, and onResult sets it
        // back to GONE.
        progressBar.setVisibility(View.GONE);
        scrollview.setScrollViewListener(new LoadMoreScrollView.ScrollViewListener() {
            @Override
            public void onScrollEnded(LoadMoreScrollView scrollView, int x, int y, int oldx, int oldy) {
                // only request the next page when no page load is in progress
                if (progressBar.getVisibility() == View.GONE) {
                    // The bar is made visible before the request starts. Further scroll-end events
                    // are then ignored until onResult hides it again, e.g. two quick flings at the
                    // bottom fetch only one page.
                    progressBar.setVisibility(View.VISIBLE);
                    pageNumber++;
                    execute_api();

                }
            }
        });
        // This listener increments pageNumber and fetches without checking progressBar. It shares
        // the same counter as the scroll-view path, so either path moves to the next page.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                pageNumber++;
                execute_api();
            }
        };

        recyclerView.setOnScrollListener(endlessRecyclerOnScrollListener);

    }


    /**
     * A fresh list is built on every call, so show_data receives only the items of the page just
     * fetched, never earlier pages.
     */
    void execute_api() {
        final ArrayList<NewsModel> alNewsModels = new ArrayList<>();
        // The custom layout and transparent background are applied on every call, even when the
        // dialog is not shown for pages after the first.
        dialog.setContentView(R.layout.progress_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (pageNumber == 0) {
            dialog.show();
        }
        HashMap<String, String> hashmap = new HashMap<String, String>();
        // The int is turned into a string for the form body, e.g. pageNumber 3 is sent as "3". The
        // boolean passed below is true only for page 0.
        hashmap.put("page_number", "" + pageNumber);
        hashmap.put("writer_id", writerModel.getWriter_id());

        GlobalUtils.execute_superAsync_Post(WriterCompositions_page2.this, hashmap, "http://www.newsportal.example/api/v1/services/index.php?action=compositions", (pageNumber == 0), new Super_AsyncTask.WebServiceCallBackManager() {
            @Override
            public void onResult(String jsonResponse) {
                try {
                    // The bar is hidden before parsing, so the next scroll-end can fetch again
                    // even if the reply turns out to be malformed.
                    progressBar.setVisibility(View.GONE);
                    Log.e("WRITERS 2", jsonResponse);
                    JSONObject object = new JSONObject(jsonResponse);
                    // The reply is expected to look like {"json_data":{"response":[...]}}. If
                    // either level is missing, optJSON returns null and the next access throws.
                    // The catch below then handles it, and no rows are added.
                    JSONArray array = object.optJSONObject("json_data").optJSONArray("response");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        NewsModel newModel = new NewsModel();
                        newModel.setPost_id(obj.optString("id"));
                        // Html.fromHtml turns the HTML fields into plain text. The title
                        // additionally has its newlines removed so it stays on one line.
                        newModel.setDescription(Html.fromHtml(obj.optString("description")).toString());
                        newModel.setTitle(Html.fromHtml(obj.optString("title")).toString().replaceAll("\n", ""));
                        newModel.setUrlToShare(obj.optString("link"));

                        alNewsModels.add(newModel);
                    }
                    show_data(alNewsModels);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog.isShowing())
                        dialog.dismiss();
                }

            }
        });

    }

    /**
     * Adds one inflated row per item to lay_news. Old rows are cleared only for page 0 with a
     * non-empty batch; later pages are appended below. With an empty list, nothing is added and
     * the dialog is closed.
     */
    void show_data(final ArrayList<NewsModel> alNewsModels) {
        if (pageNumber == 0 && !alNewsModels.isEmpty())
            lay_news.removeAllViews();
        if (alNewsModels.isEmpty() && dialog.isShowing())
            dialog.dismiss();

        for (int i = 0; i < alNewsModels.size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.inflater_writer_compositions_2, null);
            PunjabiTextView ptv_title = (PunjabiTextView) view.findViewById(R.id.ptv_title);
            PunjabiTextView ptv_description = (PunjabiTextView) view.findViewById(R.id.ptv_description);
            ImageView imgv_fb = (ImageView) view.findViewById(R.id.imgv_fb);
            ImageView imgv_whatsapp = (ImageView) view.findViewById(R.id.imgv_whatsapp);
            // Each listener captures its own index, e.g. the third row shares item 2 of this
            // batch, not of the whole screen.
            final int position = i;

            imgv_fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share_to_facebook(alNewsModels.get(position).getTitle(), alNewsModels.get(position).getDescription(), alNewsModels.get(position).getUrlToShare());
                }
            });

            imgv_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picture sent to WhatsApp is always the writer's "image" extra, not
                    // something taken from the item.
                    onClickWhatsApp(alNewsModels.get(position).getTitle(), alNewsModels.get(position).getDescription(), getIntent().getStringExtra("image"), alNewsModels.get(position).getUrlToShare());
                }
            });


            ptv_title.setPunjabiText(this, alNewsModels.get(i).getTitle());
            ptv_description.setPunjabiText(this, alNewsModels.get(i).getDescription());

            lay_news.addView(view);

            // The dialog closes only after the final row of the batch has been added.
            if (i == alNewsModels.size() - 1) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This menu item is consumed and does nothing.
        if (id == R.id.action_none)
            return true;

        return super.onOptionsItemSelected(item);
    }


    /**
     * A new ShareDialog is built on each tap and registered with the shared callbackManager; only
     * a successful share produces a toast. When canShow is false, the user sees only the "Opening
     * Facebook." toast.
     */
    public void share_to_facebook(String title, String description, String urlToShare) {
        GlobalUtils.show_Toast("Opening Facebook.", this);
        final ShareDialog sharedialog = new ShareDialog(this);

        sharedialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GlobalUtils.show_ToastCenter("Successfully shared on facebook profile.", WriterCompositions_page2.this);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The description is included only when the Facebook app package is present. Otherwise
            // the link is shared with just its title and URL.
            if (isFacebookInstalled()) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(description)
                        .setContentUrl(Uri.parse(urlToShare))
                        .build();
                sharedialog.show(linkContent);
            } else {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentUrl(Uri.parse(urlToShare))
                        .build();
                sharedialog.show(linkContent);
            }
        }
    }


    /**
     * Picasso loads imageUrl asynchronously into the Target. Only once the bitmap arrives is it
     * stored through getImageUri and offered to WhatsApp together with the text. A failed load
     * does nothing.
     */
    public void onClickWhatsApp(final String title, final String description, String imageUrl, final String urlToShare) {
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                Uri uri = getImageUri(WriterCompositions_page2.this, bitmap);
                Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                // The text joins the parts with a newline and a tab, e.g. title "A", description
                // "B" and link "u" become "A\n\tB\nu".
                waIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\t" + description + "\n" + urlToShare);
                waIntent.putExtra(Intent.EXTRA_STREAM, uri);
                waIntent.setType("image/*");
                waIntent.setPackage("com.whatsapp");
                // The read grant lets the receiving app open the content URI that MediaStore
                // returned.
                waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(waIntent, ""));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(WriterCompositions_page2.this).load(imageUrl).into(target);
    }


    /**
     * Saves the bitmap into the device image collection through MediaStore.insertImage, using an
     * empty title. The content URI string it returns is parsed into a Uri.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", null);
        // insertImage gives null when the image could not be stored; the share then has no image.
        return path == null ? null : Uri.parse(path);
    }


    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent. The method
     * therefore returns false only in that case and true otherwise.
     */
    boolean isFacebookInstalled() {
        boolean installed = true;
        try {
            WriterCompositions_page2.this.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
}
