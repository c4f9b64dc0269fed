/*
 * Binds a list of ad images into a RecyclerView, each row with a tap-to-enlarge image, a Facebook
 * share and a WhatsApp share. Every handler reads the item's image URL at the position captured
 * when the row was bound. Facebook sharing needs the host fragment to be an AdsFragment, because a
 * new CallbackManager is stored in that fragment's public field before the dialog registers with
 * it. WhatsApp sharing downloads the image with Glide, writes it as a JPEG to external storage
 * through SaveImage, and sends the resulting file URI.
 */
package com.bellaro.mediapunjab.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.fragments.AdsFragment;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.RoundedCornerPRMimageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.ContactViewHolder> {

    ArrayList<NewsModel> al_data;
    Context con;
    Fragment fragment;

    public AdsAdapter(ArrayList<NewsModel> al_data, Context con, Fragment fragment) {
        this.al_data = al_data;
        this.con = con;
        this.fragment = fragment;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.inflater_ads, parent, false);

        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, final int i) {

        // The image URL doubles as the content of both shares, so one field drives the thumbnail,
        // the full view and the sharing.
        contactViewHolder.image.setImageUrl_withLoadingtext(con,al_data.get(i).getImage());

        contactViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalUtils.showFullImage_withLoadinDrawable(al_data.get(i).getImage(), con);
            }
        });
        contactViewHolder.imgv_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from sharing is caught and printed, so the tap does nothing
                // visible. This includes a ClassCastException when the fragment is not an
                // AdsFragment.
                try {
                    share_to_facebook(al_data.get(i).getImage());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        contactViewHolder.imgv_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickWhatsApp(al_data.get(i).getImage());
            }
        });


    }

    @Override
    public int getItemCount() {
        return al_data.size();
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder {
        protected RoundedCornerPRMimageView image;
        protected ImageView imgv_fb,imgv_whatsapp;

        public ContactViewHolder(View v) {
            super(v);
            image = (RoundedCornerPRMimageView) v.findViewById(R.id.image);
            imgv_fb = (ImageView) v.findViewById(R.id.imgv_fb);
            imgv_whatsapp = (ImageView) v.findViewById(R.id.imgv_whatsapp);
        }
    }


    public void share_to_facebook(String imageUrl) {
        GlobalUtils.show_ToastCenter("Please wait...", con);
        ((AdsFragment)fragment).callbackManager = CallbackManager.Factory.create();
        // The dialog is built from the fragment rather than from the Context, so the share is
        // started on behalf of that fragment.
        final ShareDialog shareDialog = new ShareDialog(fragment);
        shareDialog.registerCallback(((AdsFragment)fragment).callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GlobalUtils.show_ToastCenter("Successfully shared on facebook profile.",con);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // The image URL itself is shared as link content, with no title or description.
        if (shareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                 .setContentUrl(Uri.parse(imageUrl))
                    .build();
            shareDialog.show(linkContent);
        }
    }


    /**
     * A blocking dialog stays up until Glide delivers the bitmap or fails, and it is dismissed
     * first in onResourceReady or onLoadFailed. Any exception thrown while setting up the load
     * leads to the same not-installed toast, whatever its cause.
     */
    public void onClickWhatsApp(final String imageUrl) {
        try {
            GlobalUtils.show_ToastCenter("Please wait...",con);
            final ProgressDialog dialog = ProgressDialog.show(con, "", "");
            dialog.setContentView(R.layout.progress_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            Glide.with(con)
                    .load(imageUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                            dialog.dismiss();
                            Intent waIntent = new Intent(Intent.ACTION_SEND);
                            waIntent.setType("image/*");
                            PackageManager pm = con.getPackageManager();
                            // Without WhatsApp only the warning toast appears; nothing is shared.
                            try {
                                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            } catch (PackageManager.NameNotFoundException e) {
                                Toast.makeText(con, "Sorry WhatsApp is not Installed", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                                return;
                            }
                            waIntent.setPackage("com.whatsapp");
                            // SaveImage runs on the main thread inside the Glide callback, and its
                            // file URI becomes the shared stream.
                            waIntent.putExtra(Intent.EXTRA_STREAM, SaveImage(bitmap));
                            con.startActivity(Intent.createChooser(waIntent, "Share image using"));
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            dialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(con, "Sorry WhatsApp is not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    private Uri SaveImage(Bitmap finalBitmap) {
        String file_path = Environment.getExternalStorageDirectory().toString();
        File dir = new File(file_path + "/news_portal");
        // The result is ignored: mkdirs returns false when the folder already exists, and writing
        // then proceeds as usual.
        dir.mkdirs();
        String fname = "Image-" + System.currentTimeMillis() + ".jpg";
        File file = new File(dir, fname);
        // Clears a file with the same name, which could only come from two saves within the same
        // millisecond.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was stored, so no file is shared.
            return null;
        }
        return Uri.fromFile(file);
    }

}
