/*
 * Loads a url through Picasso, scales it to 80x80 and cuts it to a circle with the inner
 * transformation before it is shown.
 */
package com.bellaro.mediapunjab.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setImageUrl(Context context, String url) {
        // An empty url starts no request, so the view keeps whatever it already shows; a null url
        // throws at isEmpty.
        if (!url.isEmpty()) {
            try {
                Picasso.with(context).load(url).resize(80, 80).transform(new CircleTransform()).into(this);
            } catch (Exception e) {
                Picasso.with(context).load(url).resize(80, 80).transform(new CircleTransform()).into(this);
            }
        }
    }

    public class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // Keeps the centre square: a 120x80 source gives size 80, x 20 and y 0, so columns 20
            // to 99 are kept.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap may return the source itself when nothing is cut. The source is
            // recycled only when a new bitmap was made, as Picasso expects a transformation that
            // returns a new bitmap to recycle its input.
            if (squaredBitmap != source) {
                source.recycle();
            }

            // The config is read from the square, as the source may have been recycled.
            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // The radius is half the side, so the circle touches all four edges: size 80 gives
            // radius 40, centred at 40,40.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The square is no longer needed, because the result is a separate bitmap drawn from
            // it.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Becomes part of Picasso's cache key, which keeps circled results apart from plain
            // ones for the same url.
            return "circle";
        }
    }
}
