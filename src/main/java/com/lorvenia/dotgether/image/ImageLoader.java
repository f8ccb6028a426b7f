/*
 * Wraps Glide in static helpers that load a url, resource id or bitmap into an ImageView. The
 * circle, rounded and grayscale variants share one BitmapTransformation that first center-crops to
 * the requested size, then paints the crop through a shader onto a new ARGB_8888 bitmap. Bitmap
 * inputs are turned into bytes by ShareUtils before Glide sees them, and avatars are simply
 * circles.
 */
package com.lorvenia.dotgether.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorvenia.dotgether.util.DensityUtils;
import com.lorvenia.dotgether.util.ShareUtils;

/**
 * Glide loads for urls, drawable resources and decoded bitmaps (passed to Glide as PNG bytes).
 */
public class ImageLoader {

    /**
     * Shape codes for ShapeTransformation; any value other than CIRCLE and ROUNDED draws in gray.
     */
    private static final int CIRCLE = 0;
    private static final int ROUNDED = 1;
    private static final int GRAYSCALE = 2;

    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadAvatar(Context context, String url, ImageView imageView) {
        loadCircle(context, url, imageView);
    }

    public static void loadCircle(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).transform(new ShapeTransformation(context, CIRCLE)).into(imageView);
    }

    public static void loadRounded(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).transform(new ShapeTransformation(context, ROUNDED)).into(imageView);
    }

    public static void loadRounded(Context context, Bitmap bitmap, ImageView imageView) {
        Glide.with(context).load(ShareUtils.bitmapToBytes(bitmap)).transform(new ShapeTransformation(context, ROUNDED)).into(imageView);
    }

    public static void loadGrayscale(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).transform(new ShapeTransformation(context, GRAYSCALE)).into(imageView);
    }

    /**
     * For pictures that change under the same url.
     */
    public static void loadNoCache(Context context, String url, ImageView imageView) {
        // Skips both the memory and the disk cache, so every load fetches the url anew.
        Glide.with(context).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    public static void loadResource(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void loadBitmap(Context context, Bitmap bitmap, ImageView imageView) {
        Glide.with(context).load(ShareUtils.bitmapToBytes(bitmap)).into(imageView);
    }

    public static void loadBitmapCircle(Context context, Bitmap bitmap, ImageView imageView) {
        Glide.with(context).load(ShareUtils.bitmapToBytes(bitmap)).transform(new ShapeTransformation(context, CIRCLE)).into(imageView);
    }

    public static void loadBitmapIntoTarget(Context context, String url, SimpleTarget<Bitmap> target) {
        // Delivers the decoded bitmap to the target instead of an ImageView, for callers that draw
        // it themselves.
        Glide.with(context).load(url).asBitmap().into(target);
    }

    /**
     * Center-crops to the target size (a square for CIRCLE), then draws it as a circle, with
     * rounded corners, or in gray.
     */
    private static class ShapeTransformation extends BitmapTransformation {

        private int shape;
        private int radius;

        ShapeTransformation(Context context, int shape) {
            super(context);
            this.shape = shape;
            // The corner radius is 4 dp in pixels, used only by ROUNDED.
            this.radius = DensityUtils.dpToPx(context, 4);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            if (shape == CIRCLE) {
                // A circle needs a square, so the shorter side wins: a 200 by 120 target becomes
                // 120 by 120.
                outWidth = outHeight = Math.min(outWidth, outHeight);
            }
            // Cropping first fills the whole output, so the shader below covers every pixel of the
            // shape.
            Bitmap cropped = TransformationUtils.centerCrop(null, toTransform, outWidth, outHeight);
            Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLAMP repeats edge pixels, but the crop already matches the output size, so none are
            // stretched.
            paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            RectF rect = new RectF(0, 0, outWidth, outHeight);
            Canvas canvas = new Canvas(result);
            if (shape == CIRCLE) {
                canvas.drawOval(rect, paint);
            } else if (shape == ROUNDED) {
                canvas.drawRoundRect(rect, radius, radius, paint);
            } else {
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 turns every colour into its gray level; the full rectangle is
                // drawn, keeping the shape.
                matrix.setSaturation(0);
                paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                canvas.drawRect(rect, paint);
            }
            return result;
        }

        @Override
        public String getId() {
            // Glide caches transformed results under this id, so shape and radius both go in;
            // otherwise a circle and a rounded copy of one url, or two densities, would share a
            // cache entry.
            return "ShapeTransformation" + shape + radius;
        }
    }
}
