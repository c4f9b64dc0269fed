/*
 * Static helpers used across the app: toast display, email checking, reformatting server
 * timestamps, starting Super_AsyncTask web calls, full-screen image dialogs loaded with Picasso, a
 * custom view or Glide, an image pager dialog, Picasso cache invalidation and hiding the keyboard.
 * Shared static state: t holds the last toast so each new one cancels it, and image_dialog holds
 * the most recently built image dialog, which its tap handler dismisses. The date helpers expect
 * the GlobalConstant.Server_format pattern and return null when parsing fails.
 */
package com.bellaro.mediapunjab.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.CallbackManager;
import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.adapter.DialogPagerAdapter;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask.WebServiceCallBackManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalUtils {

    /**
     * Shared by both toast methods; cancelling the previous one makes a new message replace it at
     * once instead of queueing behind it.
     */
    public static Toast t;
    /**
     * Reassigned by each showFullImage variant; the tap listeners dismiss whatever dialog this
     * field refers to when tapped.
     */
    static Dialog image_dialog;
    public static Dialog dialog;
    /**
     * Called by showFullImage_Glide when Glide has finished loading, handing over the loaded
     * drawable; closing the dialog does not call it.
     */
    public interface clearImageCallBack
    {
        void onImageClosed(GlideDrawable resource);
    }
    public static void show_Toast(String message, Context con)
    {
        if (t != null)
        {
            t.cancel();
        }
        t = Toast.makeText(con, message, Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Same as show_Toast but with long duration and centred on screen.
     */
    public static void show_ToastCenter(String message, Context con)
    {
        if (t != null)
        {
            t.cancel();
        }
        t = Toast.makeText(con, message, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    public static boolean is_valid_email(String email) {
        Pattern pattern;
        Matcher matcher;

        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Drops anything from the first dot on (fractional seconds), checks that the rest parses as
     * yyyy-MM-dd HH:mm:ss, then returns it as dd-MMM-yyyy with a short month name. Any failure,
     * including a null argument, is caught and yields null.
     */
    public static String getAccurateDate(String date_time){
        try {
            if (date_time.contains("."))
                date_time = date_time.substring(0,date_time.indexOf("."));
            SimpleDateFormat dateFormatLocal = new SimpleDateFormat(GlobalConstant.Server_format);
            // The UTC parse only validates; its result is discarded, and the returned text comes
            // from parseDateToddMMyyyy, which parses and formats in the same default time zone, so
            // no time-zone conversion is applied.
            dateFormatLocal.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormatLocal.parse(date_time);
            // Formats the value a second time only for logging.
            Log.e("====dateeee=====", parseDateToddMMyyyy(date_time, GlobalConstant.Server_format));
            return parseDateToddMMyyyy(date_time, GlobalConstant.Server_format);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same validation as getAccurateDate, but returns only the date part as yyyy-MM-dd; null on
     * any failure.
     */
    public static String getServerFormatDate(String date_time){
        try {
            if (date_time.contains("."))
                date_time = date_time.substring(0,date_time.indexOf("."));
            SimpleDateFormat dateFormatLocal = new SimpleDateFormat(GlobalConstant.Server_format);
            dateFormatLocal.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormatLocal.parse(date_time);
            Log.e("====dateeee=====", parseDateToddMMyyyy(date_time, GlobalConstant.Server_format));
            return parseYYYYmmdd(date_time, GlobalConstant.Server_format);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Only calls task.execute() with no arguments; this method picks no executor.
     */
    public static void StartAsyncTaskInParallel(Super_AsyncTask task) {
        task.execute();
    }

    /**
     * Builds a Super_AsyncTask with the parameter map, url, loader flag and callback, then starts
     * it at once; the get variant below is the same minus the map.
     */
    public static void execute_superAsync_Post(Context mContext,
                                               HashMap<String, String> HashsubGroup, String url, boolean loadloader,
                                               WebServiceCallBackManager callBackManager) {

        Super_AsyncTask asyncTask = new Super_AsyncTask(mContext, HashsubGroup, url, loadloader, callBackManager);
        StartAsyncTaskInParallel(asyncTask);
    }

    public static void execute_superAsync_get(Context mContext, String url, boolean loadloader, WebServiceCallBackManager callBackManager) {

        Super_AsyncTask asyncTask = new Super_AsyncTask(mContext, url, loadloader, callBackManager);
        StartAsyncTaskInParallel(asyncTask);

    }


    /**
     * Parses time with inputPattern and reformats it as dd-MMM-yyyy, both in the default time zone
     * and locale; a ParseException is printed and null returned.
     */
    public static String parseDateToddMMyyyy(String time, String inputPattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Like parseDateToddMMyyyy but outputs yyyy-MM-dd.
     */
    public static String parseYYYYmmdd(String time, String inputPattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }



    /**
     * Plays three animations together over 1000 ms: scale dips to 70% and back across six
     * keyframes (five steps of about 200 ms), while rotation swings between -3 and 3 degrees
     * through twelve keyframes, ending level at 0.
     */
    public static void shakeThisView(View view) {
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleAnimator1 =
                ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.7f, 0.7f, 0.7f, 1.0f, 1.0f),
                scaleAnimator2 =
                        ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.7f, 0.7f, 0.7f, 1.0f, 1.0f),
                scaleAnimator3 = ObjectAnimator.ofFloat(view, "rotation", 0f, -3f, -3f, 3f, -3f, 3f, -3f, 3f, -3f, 3f, -3f,
                        0f);
        scaleAnimatorSet.playTogether(scaleAnimator1, scaleAnimator2, scaleAnimator3);
        scaleAnimatorSet.setDuration(1000);
        scaleAnimatorSet.start();
    }

    /**
     * Returns nullRetString when str is null, "", "null" or contains "nullnull", else str
     * unchanged. A null str reaches the fallback through the catch, since calling equals on it
     * throws; the checks are case-sensitive, so "Null" is kept.
     */
    public static String getNotNullString(String str, String nullRetString){
        try {
            if(str.equals(null) || str.equals("null") || str.equals("") || str.contains("nullnull"))
                str = nullRetString;
        } catch (Exception e) {
            str = nullRetString;
        }
        return str;
    }

    /**
     * Builds a new borderless, transparent, cancellable dialog from R.layout.dialog_image, which
     * must contain imgv_image as a RoundedCornerPRMimageView and a progress bar, and sizes its
     * window to fill the parent. The progress bar shows until Picasso reports success or error;
     * skipMemoryCache makes Picasso skip its memory cache for this image.
     */
    public static void showFullImage(String url, Context context) {
        image_dialog = new Dialog(context);
        image_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        image_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        image_dialog.setContentView(R.layout.dialog_image);
        image_dialog.setCancelable(true);

        // Extract the content from attribute
        int DialogWidth = ViewGroup.LayoutParams.FILL_PARENT;
        int DialogHeight = ViewGroup.LayoutParams.FILL_PARENT;

        //---Set the size of the window---
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes so only width and height change; they are applied
        // after show() further down.
        lp.copyFrom(image_dialog.getWindow().getAttributes());
        lp.width = DialogWidth;
        lp.height = DialogHeight;

        RoundedCornerPRMimageView imgv;
        imgv = (RoundedCornerPRMimageView) image_dialog.findViewById(R.id.imgv_image);
        final ProgressBar progress = (ProgressBar) image_dialog.findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        // Logo marker URLs use the local drawable, with nothing to wait for.
        if (url.contains(GlobalConstant.MEDIAPUNJAB_LOGO)){
            progress.setVisibility(View.GONE);
            imgv.setImageResource(R.drawable.drawer_logo);
            imgv.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else {
            try {
                Picasso.with(context).load(url).
                        placeholder(R.drawable.no_image_placeholder).
                        error(R.drawable.no_image_placeholder).skipMemoryCache().
                        into(imgv, new Callback() {
                            @Override
                            public void onSuccess() {
                                progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                progress.setVisibility(View.GONE);
                            }
                        });
            } catch (Exception e) {
                // A url Picasso refuses, such as an empty one, shows the error image instead.
                progress.setVisibility(View.GONE);
                Picasso.with(context).load("null").
                        placeholder(R.drawable.no_image_placeholder).
                        fit().centerCrop().
                        error(R.drawable.no_image_placeholder).
                        into(imgv);

            }
        }

        // Tapping the image closes the dialog; setCancelable(true) also lets the back key close
        // it.
        imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_dialog.dismiss();
            }
        });
        image_dialog.show();

        //---Set the properties of the window overall---
        image_dialog.getWindow().setAttributes(lp);

    }

    /**
     * Same dialog as showFullImage, but loading is delegated to the view's
     * setImageUrl_withLoadingtext; the progress bar is looked up yet left as the layout defines
     * it.
     */
    public static void showFullImage_withLoadinDrawable(String url, Context context) {
        image_dialog = new Dialog(context);
        image_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        image_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        image_dialog.setContentView(R.layout.dialog_image);
        image_dialog.setCancelable(true);

        // Extract the content from attribute
        int DialogWidth = ViewGroup.LayoutParams.FILL_PARENT;
        int DialogHeight = ViewGroup.LayoutParams.FILL_PARENT;

        //---Set the size of the window---
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(image_dialog.getWindow().getAttributes());
        lp.width = DialogWidth;
        lp.height = DialogHeight;

        RoundedCornerPRMimageView imgv;
        imgv = (RoundedCornerPRMimageView) image_dialog.findViewById(R.id.imgv_image);
        final ProgressBar progress = (ProgressBar) image_dialog.findViewById(R.id.progress);
        // As in the other variants, logo URLs use the bundled drawable on a white background.
        if (url.contains(GlobalConstant.MEDIAPUNJAB_LOGO)){
            imgv.setImageResource(R.drawable.drawer_logo);
            imgv.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else {
            imgv.setImageUrl_withLoadingtext(context, url);
        }

        imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_dialog.dismiss();
            }
        });
        image_dialog.show();

        //---Set the properties of the window overall---
        image_dialog.getWindow().setAttributes(lp);


    }

    /**
     * Same dialog, loaded through Glide with its memory cache skipped. The progress bar is shown
     * only for non-logo URLs and hidden by whichever listener method fires.
     */
    public static void showFullImage_Glide(String url, Context context, final clearImageCallBack callBack) {
        image_dialog = new Dialog(context);
        image_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        image_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        image_dialog.setContentView(R.layout.dialog_image);
        image_dialog.setCancelable(true);

        // Extract the content from attribute
        int DialogWidth = ViewGroup.LayoutParams.FILL_PARENT;
        int DialogHeight = ViewGroup.LayoutParams.FILL_PARENT;

        //---Set the size of the window---
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(image_dialog.getWindow().getAttributes());
        lp.width = DialogWidth;
        lp.height = DialogHeight;

        RoundedCornerPRMimageView imgv;
        imgv = (RoundedCornerPRMimageView) image_dialog.findViewById(R.id.imgv_image);
        final ProgressBar progress = (ProgressBar) image_dialog.findViewById(R.id.progress);

        if (url.contains(GlobalConstant.MEDIAPUNJAB_LOGO)){
            imgv.setImageResource(R.drawable.drawer_logo);
            imgv.setBackgroundColor(context.getResources().getColor(R.color.white));
        }else {
            progress.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(url)
                    .skipMemoryCache(true)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide show its normal failure handling.
                            progress.setVisibility(View.GONE);
                            return false;
                        }

                        // Hands the drawable to callBack (an exception there, including one from a
                        // null callBack, is only printed) and returns false so Glide still puts
                        // the image into imgv itself.
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            try {
                                callBack.onImageClosed(resource);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }).into(imgv);

        }

        imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image_dialog.dismiss();
            }
        });
        image_dialog.show();

        //---Set the properties of the window overall---
        image_dialog.getWindow().setAttributes(lp);

    }

    /**
     * Parses date as yyyy-MM-dd HH:mm:ss in the default time zone; on a ParseException it retries
     * as yyyy-MM-dd, giving midnight of that day. If both fail the result stays 0.
     */
    public static long getMiliSeconds(String date) {
        Log.e("DATE MILI SECONDS :::",date);
        long timeInMillisecond= 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            timeInMillisecond = sdf.parse(date).getTime();
        } catch (ParseException e) {
            try {
                timeInMillisecond = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
            }catch (Exception E){
                E.printStackTrace();
            }
            e.printStackTrace();
        }
        Log.e("MILI SECONDS :::", "" + timeInMillisecond);
        return timeInMillisecond;
    }

    /**
     * Opens a dialog with a pager over al_images starting at pos, with auto-scroll stopped.
     * Without braces the if guards only the listener registration; dialog.show() always runs.
     */
    public static void show_imagePager(final Context con, final ArrayList<String> al_images, int pos , CallbackManager mCallbackManager, boolean sholdClear) {

        Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_viewpager);

        AutoScrollViewPager auto_viewpager = (AutoScrollViewPager) dialog.findViewById(R.id.auto_viewpager);
        auto_viewpager.setAdapter(new DialogPagerAdapter(con, al_images, mCallbackManager));

        auto_viewpager.stopAutoScroll();
        auto_viewpager.setCurrentItem(pos);
        if(sholdClear)
        auto_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("SCROLLED",""+position);
                try{
                    Picasso.with(con).invalidate(al_images.get(position));
                }catch (Exception e){
                    Log.e("EXCEPTION picasso ::: ", e.toString());
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("SELECTED",""+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("STATE",""+state);

            }
        });

        dialog.show();
    }

    /**
     * Invalidates each URL in Picasso's cache; an exception ends the loop at that item, so later
     * URLs are not cleared, and is only logged. A null list is caught the same way.
     */
    public static void clearFromPicassoCache(Context context, ArrayList<String> images2clear) {
        try {
            for (int i = 0; i < images2clear.size(); i++) {
                Picasso.with(context).invalidate(images2clear.get(i));
            }
        } catch (Exception e) {
            Log.e("EXCEPTION picasso ::: ", e.toString());
        }
    }

    /**
     * Hides the soft keyboard for the window holding view; a null view does nothing.
     */
    public static void close_keyboard(Context con, View view)
    {
        if(view != null)
        {
            InputMethodManager imm = (InputMethodManager) con.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

}
