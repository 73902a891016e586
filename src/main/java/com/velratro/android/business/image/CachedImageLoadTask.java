/*
 * Loads the bitmap for one URL off the UI thread and shows it in the ImageView given to the
 * constructor. If a copy of the image is already on external storage, that copy is used; otherwise
 * the image is downloaded and saved there. doInBackground builds the cache folder and file name
 * and returns the bitmap. onPostExecute receives that result on the UI thread and sets it only
 * when both the bitmap and the view are non-null.
 */
package com.velratro.android.business.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.britenix.android.game5173.utils.ImageUtils;
import com.britenix.android.game5173.utils.StringUtils;

import java.io.File;

@SuppressWarnings("rawtypes")
public final class CachedImageLoadTask extends AsyncTask
{
	// 图片显示控件，应该为传入的参数，在不同的界面中使用相同方法加载不同图片
	private ImageView imageView;

	@Override
	protected final Object doInBackground(Object... params)
	{
		// 首先确保图片缓存目录已经存在
		String extPath = Environment.getExternalStorageDirectory().getPath();
		String imagePath = extPath + "/Android/data/com.velratro.android/images/";

		File fileImage = new File(imagePath);

		// The folder is created before any read or save, so the later save has a place to write.
		if (!fileImage.exists())
		{
			fileImage.mkdirs();
		}

		// 检查该图片文件是否已经被下载了
		String imgUrl = (String) params[0];
		Bitmap bitmap = null;
		String imgName = null;

		// A null or empty URL skips both the cache and the network, so null is returned and
		// onPostExecute does nothing.
		if (imgUrl != null && imgUrl.length() != 0)
		{
			// The cache name is the MD5 of the URL plus everything from its last dot, e.g.
			// ".../a.png" gives md5 + ".png". With no dot after the last slash, the name is the MD5
			// alone.
			int dotIndex = imgUrl.lastIndexOf(".");
			imgName = StringUtils.md5(imgUrl) + (dotIndex > imgUrl.lastIndexOf("/") ? imgUrl.substring(dotIndex) : "");

			if (new File(imagePath + imgName).exists())
			{
				// 从SD卡上加载图片
				bitmap = BitmapFactory.decodeFile(imagePath + imgName);
			}
			else
			{
				// The downloaded bitmap is saved under the same name, so the next call for this
				// URL takes the decodeFile branch.
				bitmap = ImageUtils.getBitmapFromUrl(imgUrl);
				ImageUtils.saveImageToSD(bitmap, imagePath, imgName);
			}
		}

		return bitmap;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Bitmap bitmap = (Bitmap) result;

		if (bitmap != null && imageView != null)
		{
			// 调整图片大小
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			Matrix matrix = new Matrix();
			// Scale factors of 1 on both axes, so the bitmap handed to the view has the source's
			// width and height.
			matrix.postScale(1f, 1f);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

			imageView.setImageBitmap(resizedBitmap);
		}
	}

	public CachedImageLoadTask(ImageView imageView)
	{
		this.imageView = imageView;
	}
}
