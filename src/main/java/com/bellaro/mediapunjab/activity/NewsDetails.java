/*
 * Shows one news item, passed in as a serialized NewsModel under the "data" extra: title, main
 * image, date and body text, plus three share buttons. When the model has no description, onCreate
 * posts the item's post_id to the newsDescription service and fills the body and date from
 * json_data.response.desc; otherwise it fills them straight from the model. The share icons reach
 * share_to_facebook, shareTwitter or onClickWhatsApp through onClick, and all three read the same
 * newsContents. The WhatsApp path first loads the image with Picasso and saves it to MediaStore so
 * it can go out as a stream.
 */
package com.bellaro.mediapunjab.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.Last_JustifiedTextView;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class NewsDetails extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate; used as the Context for web calls, toasts and intents, and
     * cast to Activity when building the share dialog.
     */
    Context con;
    // Picasso holds a Target only weakly, so the one loading a share is kept here.
    Target target;
    /**
     * The item on screen; every share method reads it, and a fetched description is stored back on
     * it so later shares carry the full text.
     */
    NewsModel newsContents;
    Toolbar mToolbar;
    PunjabiTextView txtv_title;
    ProgressBar progressBar;
    TextView txtv_footer, txtv_date;
    Last_JustifiedTextView jtxtv_description;
    Last_JustifiedTextView txtv_news;
    RoundedCornerPRMimageView imgv_mainImage;
    PunjabiTextView txtv_news_details;
    LinearLayout lay_news;
    ImageView imgv_twitter, imgv_whatsapp, imgv_fb;
    /**
     * Created in onCreate and replaced by a fresh instance each time share_to_facebook runs.
     */
    CallbackManager callbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager and any ShareDialog are created from
        // it.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_news_details);
        con = this;
        // Requires the caller to put a NewsModel under "data"; every later step dereferences it
        // without a null check.
        newsContents = (NewsModel) getIntent().getSerializableExtra("data");

        txtv_footer = (TextView) findViewById(R.id.txtv_footer);
        txtv_footer.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/raavi.ttf"));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        jtxtv_description = (Last_JustifiedTextView) findViewById(R.id.jtxtv_description);
        lay_news = (LinearLayout) findViewById(R.id.lay_news);
        txtv_date = (TextView) findViewById(R.id.txtv_date);
        imgv_twitter = (ImageView) findViewById(R.id.imgv_twitter);
        imgv_whatsapp = (ImageView) findViewById(R.id.imgv_whatsapp);
        imgv_fb = (ImageView) findViewById(R.id.imgv_fb);

        imgv_twitter.setOnClickListener(this);
        imgv_whatsapp.setOnClickListener(this);
        imgv_fb.setOnClickListener(this);


        //finding toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        txtv_title = (PunjabiTextView) findViewById(R.id.txtv_title);
        txtv_title.setText("News Description");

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


        //finding views
        imgv_mainImage = (RoundedCornerPRMimageView) findViewById(R.id.imgv_mainImage);
        txtv_news = (Last_JustifiedTextView) findViewById(R.id.txtv_news);
        txtv_news_details = (PunjabiTextView) findViewById(R.id.txtv_news_details);

        //setting data
        if (GlobalUtils.getNotNullString(newsContents.getDescription(), "").equals("")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", newsContents.getPost_id());
            // The response arrives in onResult as the raw string; the false flag is passed through
            // to execute_superAsync_Post as it stands.
            GlobalUtils.execute_superAsync_Post(con, params, "http://www.newsservice.example/api/v1/services/index.php?action=newsDescription", false, new Super_AsyncTask.WebServiceCallBackManager() {
                @Override
                public void onResult(String result) {
                    try {

                        Log.e("RESPONSE", result);
                        JSONObject root = new JSONObject(result);
                        // Expects the body at json_data.response; if either object is absent the
                        // next call throws, and the catch below prints it and hides the progress
                        // bar.
                        final JSONObject node1 = root.optJSONObject("json_data").optJSONObject("response");

                        // Text and progress-bar changes are posted to the view so they run on its
                        // UI thread.
                        jtxtv_description.post(new Runnable() {
                            public void run() {
                                // Newlines are removed and every pair of spaces is deleted rather
                                // than collapsed, so "a  b" becomes "ab".
                                jtxtv_description.setText(node1.optString("desc").replaceAll("\n", "").replaceAll("  ", ""));
                                progressBar.setVisibility(View.GONE);

                            }
                        });

                        jtxtv_description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                        jtxtv_description.setLineSpacing(10);
                        jtxtv_description.setAlignment(Paint.Align.LEFT);
                        jtxtv_description.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/raavi.ttf"));


                        txtv_date.setText(GlobalUtils.getAccurateDate(newsContents.getDate()));
                        // The date line is hidden when the model has no date.
                        txtv_date.setVisibility(GlobalUtils.getNotNullString(newsContents.getDate(),"").equals("")?View.GONE:View.VISIBLE);


                        // Storing the fetched body on the model makes the Facebook, Twitter and
                        // WhatsApp shares include it.
                        newsContents.setDescription(node1.optString("desc"));

                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The description is already present, so the same text cleanup and date display run in
            // one posted runnable with no network call.
            jtxtv_description.post(new Runnable() {
                public void run() {
                    jtxtv_description.setText(newsContents.getDescription().replaceAll("\n", "").replaceAll("  ", ""));
                    progressBar.setVisibility(View.GONE);

                    // A null date is passed to getAccurateDate as "" and the view is then hidden.
                    txtv_date.setText(GlobalUtils.getAccurateDate(GlobalUtils.getNotNullString(newsContents.getDate(),"")));
                    txtv_date.setVisibility(GlobalUtils.getNotNullString(newsContents.getDate(),"").equals("")?View.GONE:View.VISIBLE);

                }

            });


            // Styling is set immediately, before the posted runnable sets the text: 17sp, line
            // spacing 10, left aligned, Raavi font.
            jtxtv_description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            jtxtv_description.setLineSpacing(10);
            jtxtv_description.setAlignment(Paint.Align.LEFT);
            jtxtv_description.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/raavi.ttf"));


        }


        // An image path containing "media_logo" shows the bundled drawer_logo with FIT_CENTER so
        // the logo is not cropped; any other path is loaded from its URL with CENTER_CROP.
        imgv_mainImage.setScaleType(newsContents.getImage().contains("media_logo") ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        if (newsContents.getImage().contains("media_logo"))
            imgv_mainImage.setImageResource(R.drawable.drawer_logo);
        else
            imgv_mainImage.setImageUrl(con, newsContents.getImage());
        // Unlike the body, double spaces in the title collapse to one, so "a  b" becomes "a b".
        txtv_news.setText(newsContents.getTitle().replaceAll("\n", "").replaceAll("  ", " "));

        txtv_news.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        txtv_news.setLineSpacing(10);
        txtv_news.setAlignment(Paint.Align.LEFT);
        txtv_news.setTextColor(getResources().getColor(R.color.blue_text_color));
        txtv_news.setTypeFace(Typeface.createFromAsset(getAssets(), "fonts/raavi.ttf"));


        // Gets the description as it stands on the model at this moment, without the newline
        // cleanup used for jtxtv_description.
        txtv_news_details.setPunjabiText(con, newsContents.getDescription());


        // Tapping the main image opens the same path full screen.
        imgv_mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalUtils.showFullImage(newsContents.getImage(), NewsDetails.this);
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

        // Every item but action_none goes to the default handling; action_none is consumed and
        // does nothing.
        if (id != R.id.action_none) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void share_to_facebook(final String finalPath) {
        // The toast shows before the dialog is built; only success reports back to the user, while
        // cancel and error are silent.
        GlobalUtils.show_ToastCenter("Please wait.", con);

        // The dialog's result callback is registered on this new manager, not on the one from
        // onCreate.
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog((Activity) con);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GlobalUtils.show_ToastCenter("Successfully shared on facebook profile.", con);

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });


        // Nothing is shown when the dialog cannot display link content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            // With com.facebook.katana installed the link carries title, description and share
            // URL; otherwise only title and URL.
            ShareLinkContent content = isFacebookInstalled() ? new ShareLinkContent.Builder().setContentTitle(newsContents.getTitle())
                    .setContentDescription(newsContents.getDescription())
                    .setContentUrl(Uri.parse(newsContents.getUrlToShare()))
                    .build() : new ShareLinkContent.Builder().setContentTitle(newsContents.getTitle()).setContentUrl(Uri.parse(newsContents.getUrlToShare()))
                    .build();
            shareDialog.show(content);

        }
    }

    /**
     * Sends a plain ACTION_SEND text intent with no target package, so the system picks among any
     * apps that accept it; the text is title, description and share URL on separate lines.
     */
    private void shareTwitter() {
        try {
            Intent tweetIntent = new Intent();
            tweetIntent.setAction(Intent.ACTION_SEND);
            tweetIntent.putExtra(Intent.EXTRA_TEXT, newsContents.getTitle() + "\n " + newsContents.getDescription() + "\n" + newsContents.getUrlToShare());
            tweetIntent.setType("text/plain");
            // If no app accepts the intent, the exception is caught and nothing happens.
            con.startActivity(tweetIntent);
        } catch (ActivityNotFoundException e) {
            // no app can handle the share intent
        }
    }

    /**
     * The share intent is built only in onBitmapLoaded, so nothing happens until the image
     * arrives, and a failed load shares nothing.
     */
    public void onClickWhatsApp() {
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                // The bitmap must be saved to MediaStore first to get a Uri that another app can
                // open.
                Uri bmpUri = getImageUri(con, bitmap);
                Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                waIntent.putExtra(Intent.EXTRA_TEXT, newsContents.getTitle() + "\n\t" + newsContents.getDescription() + "\n" + newsContents.getUrlToShare());
                waIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                waIntent.setType("image/*");
                // Limited to the com.whatsapp package and wrapped in a chooser with an empty
                // title; the read flag lets the receiver open the image Uri.
                waIntent.setPackage("com.whatsapp");
                waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                con.startActivity(Intent.createChooser(waIntent, ""));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(con).load(newsContents.getImage()).into(target);


    }

    /**
     * Inserts the bitmap into the shared image store with an empty title through
     * MediaStore.insertImage and parses the returned path into a Uri.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", null);
        // insertImage gives null when the image could not be stored; the share then has no image.
        return path == null ? null : Uri.parse(path);
    }

    @Override
    public void onClick(View v) {
        // Routes each share icon to its method; the Facebook path is handed the image path.
        switch (v.getId()) {
            case R.id.imgv_fb:
                share_to_facebook(newsContents.getImage());
                break;

            case R.id.imgv_twitter:
                shareTwitter();
                break;

            case R.id.imgv_whatsapp:
                onClickWhatsApp();
                break;

        }
    }


    /**
     * Asks PackageManager for the com.facebook.katana ApplicationInfo; NameNotFoundException means
     * the app is not installed.
     */
    boolean isFacebookInstalled() {
        try {
            getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
