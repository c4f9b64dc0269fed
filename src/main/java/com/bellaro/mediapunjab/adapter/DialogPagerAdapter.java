/*
 * Pages through a list of image URLs inside a dialog, with a Facebook and a WhatsApp share button
 * on each page. instantiateItem inflates a page, starts a Picasso load and wires the buttons. The
 * WhatsApp button only shows a wait message until the load succeeds. The Context must be an
 * Activity, because share_to_facebook casts it to build the ShareDialog. The callbackManager field
 * is set by the constructor and replaced on every Facebook share.
 */
package com.bellaro.mediapunjab.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DialogPagerAdapter extends PagerAdapter {
    LayoutInflater inflater;
    private ArrayList<String> al_images = new ArrayList<>();
    private Context con;
    CallbackManager callbackManager;
    // Picasso holds a Target only weakly, so the one loading a share is kept here.
    Target target;

    public DialogPagerAdapter(Context context, ArrayList<String> images, CallbackManager callbackManager) {
        con = context;
        this.callbackManager = callbackManager;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        al_images = images;
    }


    @Override
    public int getCount() {
        return al_images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast assumes the root of inflater_dialog_viewpager is a FrameLayout. The object
        // compared is the view that instantiateItem returned as the page key.
        return view == ((FrameLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view is inflated without a parent, added to the container by hand below and returned
        // as the key for this position.
        View itemView = inflater.inflate(R.layout.inflater_dialog_viewpager, null);
        RoundedCornerPRMimageView imgv_image = (RoundedCornerPRMimageView) itemView.findViewById(R.id.rimgv_image);
        ImageView imgv_fb = (ImageView) itemView.findViewById(R.id.imgv_fb);
        final ImageView imgv_whatsapp = (ImageView) itemView.findViewById(R.id.imgv_whatsapp);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        imgv_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_to_facebook(al_images.get(position));
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        // sharing to WhatsApp is only enabled once the image has loaded
        imgv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalUtils.show_ToastCenter("Please wait while loading image.", con);
            }
        });
        try {
            // On failure the placeholder drawable is shown and onError only hides the spinner, so
            // the WhatsApp button keeps its wait message.
            Picasso.with(con).load(al_images.get(position)).error(R.drawable.no_image_placeholder).into(imgv_image, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                    imgv_whatsapp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onClickWhatsApp(al_images.get(position));
                        }
                    });
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {

            // This fallback load has no callback, skips the memory cache and applies centerCrop.
            // The spinner stays visible and the WhatsApp button stays in its waiting state.
            Picasso.with(con).load(al_images.get(position)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().error(R.drawable.no_image_placeholder).into(imgv_image);

        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page that instantiateItem added, relying on the same FrameLayout root.
        container.removeView((FrameLayout) object);
    }


    public void share_to_facebook(String imageUrl) {
        GlobalUtils.show_ToastCenter("Please wait.", con);
        // The manager passed to the constructor is replaced here, so only this new instance is
        // registered with the dialog.
        callbackManager = CallbackManager.Factory.create();
        // Throws ClassCastException if the adapter was built with a Context that is not an
        // Activity.
        final ShareDialog shareDialog = new ShareDialog((Activity) con);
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

        // The image URL is shared as a link with a fixed title. Nothing happens beyond the toast
        // when no share dialog can be shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("Shared from News Portal")
                    .setContentUrl(Uri.parse(imageUrl))
                    .build();
            shareDialog.show(linkContent);
        }
    }


    /**
     * Loads the image again into a Target, after the page has already displayed it. Once the
     * bitmap arrives it is stored through getImageUri and sent to WhatsApp as an image stream with
     * no text. A failed load does nothing.
     */
    public void onClickWhatsApp(final String imageUrl) {
        Log.d("URL", "==" + imageUrl);
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                Uri uri = getImageUri(con, bitmap);
                Intent waIntent = new Intent();
                waIntent.setAction(Intent.ACTION_SEND);
                waIntent.putExtra(Intent.EXTRA_STREAM, uri);
                waIntent.setType("image/*");
                waIntent.setPackage("com.whatsapp");
                // The read grant lets WhatsApp open the MediaStore content URI.
                waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                con.startActivity(Intent.createChooser(waIntent, "Share images..."));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(con).load(imageUrl).into(target);
    }

    /**
     * Stores the bitmap in the device image collection with MediaStore.insertImage. The content
     * URI string it returns is parsed into the Uri that is shared.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        // insertImage gives null when the image could not be stored; the share then has no image.
        return path == null ? null : Uri.parse(path);
    }
}
