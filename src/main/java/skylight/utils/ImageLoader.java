package skylight.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs in the background into ImageViews ("LazyList" style): memory cache, then a file cache in
 * the app's cache dir, then the network. A view reused for another URL meanwhile is left alone.
 */
public class ImageLoader {
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final MemoryImageCache memoryCache = new MemoryImageCache();
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context, String dir) {
		cacheDir = new File(context.getCacheDir(), dir);
		cacheDir.mkdirs();
	}

	public void DisplayImage(String url, ImageView imageView) {
		display(url, imageView, true);
	}

	public void DisplayImageNoCache(String url, ImageView imageView) {
		display(url, imageView, false);
	}

	private void display(String url, ImageView imageView, boolean useCache) {
		imageViews.put(imageView, url);
		Bitmap bitmap = useCache && url != null ? memoryCache.get(url) : null;
		imageView.setImageBitmap(bitmap);
		if (bitmap == null && url != null)
			executorService.submit(new PhotoLoader(url, imageView, useCache));
	}

	private class PhotoLoader implements Runnable {
		final String url;
		final ImageView imageView;
		final boolean useCache;

		PhotoLoader(String url, ImageView imageView, boolean useCache) {
			this.url = url;
			this.imageView = imageView;
			this.useCache = useCache;
		}

		boolean reused() {
			return !url.equals(imageViews.get(imageView));
		}

		@Override
		public void run() {
			if (reused())
				return;
			final Bitmap bitmap = getBitmap(url, useCache);
			if (bitmap == null)
				return;
			if (useCache)
				memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!reused())
						imageView.setImageBitmap(bitmap);
				}
			});
		}
	}

	private Bitmap getBitmap(String url, boolean useCache) {
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		if (useCache && f.exists()) {
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			if (b != null)
				return b;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			try {
				if (!useCache)
					return BitmapFactory.decodeStream(is);
				OutputStream os = new FileOutputStream(f);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = is.read(buf)) > 0;)
						os.write(buf, 0, n);
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (IOException e) {
			Log.debug("ImageLoader", e);
			return null;
		}
	}
}
