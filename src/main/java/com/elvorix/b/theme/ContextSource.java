package com.elvorix.b.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The launcher's resources, looked up by name in the package of the context they come from.
 */
public final class ContextSource {
	/**
	 * Null after release, after which every getter here throws a NullPointerException.
	 */
	private Context context;

	public ContextSource(Context hostContext) {
		this.context = hostContext;
	}

	public Resources getResources() {
		return context.getResources();
	}

	public void release() {
		context = null;
	}

	public ClassLoader getClassLoader() {
		return context.getClassLoader();
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	/**
	 * 0 means there is no resource of that name and type in this context's package.
	 */
	private int getId(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	/**
	 * The string named key, or the key itself when there is no such string.
	 */
	public String getString(String key) {
		int id = getId(key, "string");
		return id == 0 ? key : getResources().getString(id);
	}

	/**
	 * The drawable of that name, or null when there is none.
	 */
	public Drawable getDrawable(String name) {
		int id = getId(name, "drawable");
		return id == 0 ? null : getResources().getDrawable(id);
	}

	/**
	 * Unlike getString and getDrawable, this has no fallback: an unknown name passes id 0 straight
	 * to inflate.
	 */
	public View inflateLayout(Context ctx, String name) {
		return LayoutInflater.from(ctx).cloneInContext(ctx).inflate(getId(name, "layout"), null);
	}

	/**
	 * Decodes the image, halving its size while it stays at least reqWidth x reqHeight.
	 */
	public static Bitmap decodeBitmap(Resources res, int id, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		options.inSampleSize = 1;
		// inSampleSize stays a power of two. For example, a 2000x1000 image with req 400x300 gets
		// 2 and decodes to 1000x500, since at 4 the height would be 250, below 300.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, id, options);
	}
}
