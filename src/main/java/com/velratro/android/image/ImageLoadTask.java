/*
 * Loads a picture from a file path on a background thread, scaled toward 640 by 960, and shows it
 * in a PhotoView, switching visibility between that view and a ProgressBar. onPreExecute decides
 * whether the bar shows while decoding, doInBackground decodes, and onPostExecute caches the
 * bitmap by path or shows a bundled placeholder when decoding yields null.
 */
package com.velratro.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.easemob.util.ImageUtils;
import com.velratro.android.Chatutil.ImageCache;
import com.velratro.android.Chatwidget.PhotoView;
import com.britenix.android.game5173.R;

/**
 * 处理查看图片
 */
public final class ImageLoadTask extends AsyncTask {
    private Context context;
    private String imagePath;
    private PhotoView imageView;
    private ProgressBar progressBar;
    private int targetHeight;
    private int targetWidth;

    /**
     * 异步加载图片
     */
    @Override
    protected final Object doInBackground(Object... objects) {
        return ImageUtils.decodeScaleImage(imagePath, targetWidth, targetHeight);
    }

    @Override
    protected final void onPostExecute(Object object) {
        Bitmap bitmap = (Bitmap) object;
        super.onPostExecute(bitmap);
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        imageView.setVisibility(ImageView.VISIBLE);
        if (bitmap != null) {
            // Only real decodes are cached under imagePath; the placeholder is not, so a later
            // load tries the file again.
            ImageCache.getInstance().put(imagePath, bitmap);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.signin_local_gallry);
        }
        imageView.setImageBitmap(bitmap);
    }

    public ImageLoadTask(Context context, String imagePath, PhotoView imageView, ProgressBar progressBar) {
        this.context = context;
        this.imagePath = imagePath;
        this.imageView = imageView;
        this.progressBar = progressBar;
        targetWidth = 640;
        targetHeight = 960;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The bar shows only when the picture reports a nonzero rotation; otherwise the view stays
        // visible while decoding runs.
        if (ImageUtils.readPictureDegree(imagePath) != 0) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            imageView.setVisibility(ImageView.INVISIBLE);
        } else {
            progressBar.setVisibility(ProgressBar.INVISIBLE);
            imageView.setVisibility(ImageView.VISIBLE);
        }
    }
}
