/*
 * Downloads one bitmap off the UI thread, then on the UI thread puts it in the ImageView and hides
 * the optional ProgressBar. The one-argument constructor leaves the bar null, which onPostExecute
 * checks before hiding it.
 */
package com.velratro.android.business.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.britenix.android.game5173.utils.ImageUtils;

public final class ImageLoadTask extends AsyncTask
{
	ProgressBar progressBar; 

	// 图片显示控件，应该为传入的参数，在不同的界面中使用相同方法加载不同图片
	private ImageView imageView;

	@Override
	protected final Object doInBackground(Object... params)
	{
		// Only the first URL is loaded.
		Bitmap bitmap = ImageUtils.getBitmapFromUrl((String) params[0]);

		return bitmap;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);

		Bitmap bitmap = (Bitmap) result;

		// The result is passed through even when the download gave null, leaving the view with no
		// bitmap.
		imageView.setImageBitmap(bitmap);
		
		String str = "什么情况啊啊啊啊 啊" + progressBar;
		if(progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	public ImageLoadTask(ImageView imageView,ProgressBar progressBar)
	{
		this.imageView = imageView;
		this.progressBar=progressBar;
		
	}
	
	public ImageLoadTask(ImageView imageView)
	{
		this.imageView = imageView;
	}
	
}
