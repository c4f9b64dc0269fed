/*
 * Masks a bitmap drawable to rounded corners once a radius is set, drops layout requests raised
 * while its image is being swapped, and offers Picasso loaders that differ in placeholder, target
 * size, crop and memory-cache use. Each loader logs the context class and url, then starts one
 * request. A non-empty url is loaded as given; an empty one is replaced by a request for the
 * literal string "null" with fit and centerCrop. The url must be non-null, because isEmpty is
 * called on it first.
 */
package com.bellaro.mediapunjab.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.bellaro.mediapunjab.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class RoundedCornerPRMimageView extends ImageView {

    /**
     * True only while one of the four image setters below is running; read by requestLayout.
     */
    private boolean mBlockLayout;

    public RoundedCornerPRMimageView(Context context) {
        super(context);
    }

    public RoundedCornerPRMimageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RoundedCornerPRMimageView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);


    }

    /**
     * Corner radius in canvas pixels. At 0, the default, onDraw draws like a plain ImageView.
     */
    private int RADIUS = 0;

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            super.onDraw(canvas);
        } else if (drawable instanceof BitmapDrawable && RADIUS > 0) {
            // The drawable's own paint is borrowed, so the xfermode set below also applies to the
            // bitmap that super.onDraw draws.
            Paint paint = ((BitmapDrawable) drawable).getPaint();
            final int color = 0xff000000;
            Rect bitmapBounds = drawable.getBounds();
            final RectF rectF = new RectF(bitmapBounds);

            // Maps the drawable bounds into view coordinates, so the mask follows the image's
            // scale and offset: bounds 0,0,100,100 under a scale of 2 become 0,0,200,200.
            getImageMatrix().mapRect(rectF);

            paint.setAntiAlias(true);
            // An offscreen layer keeps the mask from meeting the pixels already drawn below.
            int layer = canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
            // Clears the new layer to fully transparent, so only the round rect drawn next gives
            // the mask any alpha.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, RADIUS, RADIUS, paint);

            Xfermode xfermodeOld = paint.getXfermode();
            // SRC_IN keeps bitmap pixels only where the opaque round rect was drawn, which cuts
            // off the corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            super.onDraw(canvas);
            // The old xfermode is put back because the paint belongs to the drawable, and later
            // draws would otherwise still use SRC_IN.
            paint.setXfermode(xfermodeOld);
            // Composites the masked layer back onto the view's canvas.
            canvas.restoreToCount(layer);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * The new radius is used at the next onDraw.
     */
    public void setRadius(int radius) {
        RADIUS = radius;
    }

    // Layout requests are suppressed while the image content is being replaced.
    @Override
    public void requestLayout() {
        // While the flag is set the request is dropped, so swapping images does not by itself
        // remeasure the view, even when the new image has another size.
        if (!mBlockLayout) {
            super.requestLayout();
        }
    }

    @Override
    public void setImageResource(int resId) {
        // The same set, call, clear pattern wraps all four image setters.
        mBlockLayout = true;
        super.setImageResource(resId);
        mBlockLayout = false;
    }

    @Override
    public void setImageURI(Uri uri) {
        mBlockLayout = true;
        super.setImageURI(uri);
        mBlockLayout = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mBlockLayout = true;
        super.setImageDrawable(drawable);
        mBlockLayout = false;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBlockLayout = true;
        super.setImageBitmap(bitmap);
        mBlockLayout = false;
    }

    public void setImageUrl_square(Context context, String url) {
        Log.e("IMAGE URL", context.getClass().getName() + "===" + url);


        // Loads at the image's own size with the large loading placeholder, and the memory cache
        // stays in use.
        if (!url.isEmpty()) {
            try {
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large)
                        .error(R.drawable.no_image_placeholder)
                        .into(this);
            } catch (Exception e) {
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large)
                        .error(R.drawable.no_image_placeholder)
                        .into(this);
            }

        } else {
            Picasso.with(context).load("null").placeholder(R.drawable.loading_image_large)
                    .error(R.drawable.no_image_placeholder)
                    .into(this);
        }
    }

    public void setImageUrl(Context context, String url) {
        Log.e("PICASSO URL", context.getClass().getName() + "===" + url);


        if (!url.isEmpty()) {
            try {
                // skipMemoryCache makes Picasso neither read this url from its memory cache nor
                // store it there, so repeated calls fetch the image again.
                Picasso.with(context).load(url).placeholder(R.drawable.no_image_placeholder)
                        .error(R.drawable.no_image_placeholder)
                        .skipMemoryCache()
                        .into(this);
            } catch (Exception e) {
                Picasso.with(context).load(url).placeholder(R.drawable.no_image_placeholder).centerCrop()
                        .error(R.drawable.no_image_placeholder)
                        .into(this);
            }

        } else {
            // fit waits for layout, so an unmeasured view is not given a zero resize.
            Picasso.with(context).load("null").placeholder(R.drawable.no_image_placeholder)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder)
                    .into(this);
        }
    }

    public void setImageUrl_80_80(Context context, String url) {
        Log.e("PICASSO URL", context.getClass().getName() + "===" + url);


        if (!url.isEmpty()) {
            try {
                // Crop example: a 700x350 image is scaled by 0.2 to 140x70 so both sides cover 70,
                // then its middle 70x70 is kept.
                Picasso.with(context).load(url).placeholder(R.drawable.no_image_placeholder)
                        .error(R.drawable.no_image_placeholder)
                        .centerCrop()
                        .resize(70, 70)
                        .into(this);
            } catch (Exception e) {
                Picasso.with(context).load(url).placeholder(R.drawable.no_image_placeholder)
                        .error(R.drawable.no_image_placeholder)
                        .centerCrop()
                        .resize(70, 70)
                        .into(this);
            }

        } else {
            Picasso.with(context).load("null").placeholder(R.drawable.no_image_placeholder)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder)
                    .into(this);
        }
    }

    public void setImageUrl_withLoadingtext(Context context, String url) {
        Log.e("PICASSO URL", context.getClass().getName() + "===" + url);


        if (!url.isEmpty()) {
            try {
                // Same placeholder and error drawables as setImageUrl_square, with no resize.
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large).error(R.drawable.no_image_placeholder).into(this);
            } catch (Exception e) {
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large).error(R.drawable.no_image_placeholder).skipMemoryCache().into(this);
            }

        } else {
            Picasso.with(context).load("null").placeholder(R.drawable.no_image_placeholder)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder)
                    .into(this);
        }
    }

    public void setImageUrl_Ads(Context context, String url) {
        Log.e("PICASSO URL", context.getClass().getName() + "===" + url);


        if (!url.isEmpty()) {
            try {
                // A fixed 300x250 centre crop that bypasses the memory cache.
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large).centerCrop().resize(300, 250).skipMemoryCache().error(R.drawable.no_image_placeholder).into(this);
            } catch (Exception e) {
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large).centerCrop().error(R.drawable.no_image_placeholder).into(this);
            }

        } else {
            Picasso.with(context).load("null").placeholder(R.drawable.loading_image_large)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder)
                    .into(this);
        }
    }

    public void setImageUrl_albums(Context context, String url) {
        Log.e("PICASSO URL", context.getClass().getName() + "===" + url);


        if (!url.isEmpty()) {
            try {
                // A 600x600 image scales by 0.25 to 150x150 and is cropped to its middle 150x100.
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large).centerCrop().resize(150, 100).error(R.drawable.no_image_placeholder).into(this);
            } catch (Exception e) {
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large).centerCrop().resize(150, 100).error(R.drawable.no_image_placeholder).into(this);
            }

        } else {
            Picasso.with(context).load("null").placeholder(R.drawable.loading_image_large)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder)
                    .into(this);
        }
    }

    /**
     * The callback receives the success or failure of the request; width and height are target
     * sizes in pixels.
     */
    public void setImageUrl_ads(Context context, String url, int width, int height, Callback callback) {
        Log.e("PICASSO URL", context.getClass().getName() + "===" + url);


        if (!url.isEmpty()) {
            try {
                // Each side is shrunk by 10 pixels: a side below 10 gives a size Picasso will not
                // accept, and a side of exactly 10 gives 0, which keeps the image's own ratio.
                Picasso.with(context).load(url).placeholder(R.drawable.no_image_placeholder).resize(width - 10, height - 10).error(R.drawable.no_image_placeholder).into(this, callback);
            } catch (Exception e) {
                Picasso.with(context).load(url).placeholder(R.drawable.no_image_placeholder).resize(width - 10, height - 10).error(R.drawable.no_image_placeholder).into(this, callback);
            }

        } else {
            Picasso.with(context).load("null").placeholder(R.drawable.loading_image_large)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder)
                    .into(this, callback);
        }
    }

    /**
     * Decodes to 80x80 with a centre crop and no memory cache, and reports the result to the
     * callback.
     */
    public void setImageUrl_500_400(Context context, String url, Callback callback) {
        Log.e("PICASSO URL", context.getClass().getName() + "===" + url);

        if (!url.isEmpty()) {
            try {
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large).skipMemoryCache().resize(80, 80).centerCrop().error(R.drawable.no_image_placeholder).into(this, callback);
            } catch (OutOfMemoryError e) {
                Picasso.with(context).load("null").placeholder(R.drawable.loading_image_large).skipMemoryCache().centerCrop().error(R.drawable.no_image_placeholder).into(this, callback);
            } catch (Exception e) {
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large).skipMemoryCache().centerCrop().error(R.drawable.no_image_placeholder).into(this, callback);
            }

        } else {
            Picasso.with(context).load("null").placeholder(R.drawable.loading_image_large)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder)
                    .into(this, callback);
        }
    }

    /**
     * Loads url once more after a failed first load, handing a success on to that load's callback;
     * a second failure is left as it is.
     */
    public void retryImageUrl_500_400(Context context, String url, final Callback firstLoad) {
        // firstLoad must be non-null, because a successful retry calls it directly.
        setImageUrl_500_400(context, url, new Callback() {
            @Override
            public void onSuccess() {
                firstLoad.onSuccess();
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Unlike the callback overload, this decodes to 50x50 and keeps the memory cache in use on its
     * main path.
     */
    public void setImageUrl_500_400(Context context, String url) {
        Log.e("PICASSO URL", context.getClass().getName() + "===" + url);

        if (!url.isEmpty()) {
            try {
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large).resize(50, 50).centerCrop().error(R.drawable.no_image_placeholder).into(this);
            } catch (OutOfMemoryError e) {
                Picasso.with(context).load("null").placeholder(R.drawable.loading_image_large).skipMemoryCache().centerCrop().error(R.drawable.no_image_placeholder).into(this);
            } catch (Exception e) {
                Picasso.with(context).load(url).placeholder(R.drawable.loading_image_large).skipMemoryCache().centerCrop().error(R.drawable.no_image_placeholder).into(this);
            }

        } else {
            Picasso.with(context).load("null").placeholder(R.drawable.loading_image_large)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.no_image_placeholder)
                    .into(this);
        }
    }
}
