/*
 * Downloads images by URL into a caller-chosen file, decodes them shrunk toward the screen size,
 * and keeps the results in memory behind soft references that the runtime may clear. A call to
 * load first checks the memory cache, and on a miss it submits a DownloadTask to a five-thread
 * pool. The task reads the file from disk, or downloads it and reads it again, then stores the
 * bitmap in memoryCache. It delivers the bitmap back through a Handler created on the caller's
 * thread. The singleton's screen size and memory cache are shared by every task.
 */
package com.lanvilio.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvilio.screen.util.AdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 图片加载器
 * 
 * 1、根据url下载并缓存图片
 * 2、文件缓存跟具体业务相关，由调用者管理，这里暂未对文件缓存作时间限制和最大数量等
 * 3、图片缓存由SoftReference实现，理论上尽可能多的保存图片，但内存不足Android会自动回收
 * 
 *
 */
public final class BitmapLoader {
	
	/**
	 * Lazily created by getInstance; every caller shares one cache and one pool.
	 */
	private static BitmapLoader instance = null;
	
	/**
	 * At most five DownloadTasks run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService executor = null;
	
	//根据URL缓存图片，系统自动回收
	private Map<String, SoftReference<Bitmap>> memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * 屏幕长宽点数
	 */
	private int screenWidth = 0;
	/**
	 * Zero means not yet measured; getScaledBitmap fills both on its first call.
	 */
	private int screenHeight = 0;

	private BitmapLoader() {
		//同时执行5个下载任务
		if (executor == null)
			executor = Executors.newFixedThreadPool(5);
	}

	/**
	 * Synchronized so two threads making the first call cannot each build a separate instance and
	 * pool.
	 */
	public synchronized static BitmapLoader getInstance() {
		if (instance == null)
			instance = new BitmapLoader();
		return instance;
	}

	/**
	 * 加载图片到ImageView中
	 * @param context
	 * @param imageUrl
	 * @param path
	 * @param img
	 */
	public final void loadInto(final Context context, final String imageUrl, final String path, final ImageView img) {
		load(context, imageUrl, path, new BitmapCallback() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
				// A view whose tag holds a different URL ignores the result, so a reused view is
				// not overwritten by an older request; a view with no tag always accepts it.
				if(img.getTag() == null || imageUrl.equals(img.getTag()))
					img.setImageBitmap(bitmap);
			}
		});
	}
	
	/**
	 * An empty or non-"http" URL is ignored with no callback. A live cache hit calls back
	 * synchronously and returns; otherwise the work goes to the pool and the callback comes later.
	 */
	public final void load(final Context context, final String imageUrl, final String path, final BitmapCallback callback) {
		// 这里的URL是下载图片的URL
		if (!AdHelper.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
			
			//先从系统缓存中取图片
			if (memoryCache.containsKey(imageUrl)) {
				// The soft reference may already be cleared, or the callback may be null; either
				// case falls through and reloads from disk or network.
				SoftReference<Bitmap> objSoft = memoryCache.get(imageUrl);
				//如果图片还在且有回调
				if (objSoft.get() != null && callback != null) {
					callback.onBitmapLoaded(objSoft.get(), imageUrl);
					return;
				}
			}

			// A Handler built with no Looper argument binds to the calling thread's Looper, so
			// load must run on a Looper thread, and callbacks arrive on that same thread.
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.obj != null && callback != null) {
						callback.onBitmapLoaded((Bitmap)msg.obj, imageUrl);
					}
				}
			};
			executor.submit(new DownloadTask(context, imageUrl, path, handler));
		}
	}
	
	public interface BitmapCallback {
		public void onBitmapLoaded(Bitmap bitmap, String imageUrl);
	}

	public final class DownloadTask implements Runnable {
		
		private String imageUrl = null;
		private Context context = null;
		private String path = null;
		private Handler handler = null;

		public DownloadTask(final Context context, final String imageUrl, final String path, final Handler handler) {
			this.imageUrl = imageUrl;
			this.context = context;
			this.path = path;
			this.handler = handler;
		}

		@Override
		public final void run() {
			if(!AdHelper.isEmpty(imageUrl)) {
				//让相同名称的图片线程同步，防止多次下载同一张图片
				synchronized(imageUrl.intern()) {
					try {
						// The disk file is checked first; null here means the file is missing or
						// cannot be decoded.
						Bitmap bitmap = getScaledBitmap(context, path);
						
						if (bitmap == null) {
							//若文件不存在则从网络获取
							downloadFile(imageUrl, path);
							
							bitmap = getScaledBitmap(context, path);
							//若下载失败
							if(bitmap == null) {
								try {
									// After a 10 ms pause there is exactly one retry, so a task
									// makes at most two downloads.
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								//再试一次
								downloadFile(imageUrl, path);
								
								bitmap = getScaledBitmap(context, path);
							}
						}

						//把加载后的图片放到缓存中
						if (bitmap != null) {
							// The bitmap is cached before posting, so a load issued after delivery
							// gets a synchronous hit; message code 1000 is not checked by
							// handleMessage.
							memoryCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
							handler.sendMessage(handler.obtainMessage(1000, bitmap));
						}
					} catch (NullPointerException e) {
						//空指针异常catch后忽略
					}
				}
			}
		}
	}

	/**
	 *  下载图片或文件到指定路径
	 * 
	 * @param urlPath
	 * @param savePath
	 */
	private static void downloadFile(String urlPath, String savePath) {
		// Any existing file at savePath is overwritten. On an IOException the partial file is
		// deleted, so the later decode sees no file and returns null.
		File file = new File(savePath);
		
		FileOutputStream fos = null;
		InputStream inStream = null;
		HttpURLConnection con = null;
		
		try {
			con = (HttpURLConnection) new URL(urlPath).openConnection();

			con.setRequestMethod("GET");
			con.setReadTimeout(20 * 1000);
			con.setConnectTimeout(20 * 1000);
			con.connect();
			fos = new FileOutputStream(file);
			inStream = con.getInputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			// Copies in 1 KB chunks until read reports end of stream.
			while ((len = inStream.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		}catch(IOException e) {
			e.printStackTrace();
			//不留下载了一半的文件
			file.delete();
		} finally {
			try {
				if(fos != null)
					fos.close();
				if(con != null)
					con.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *  读取图片
	 * @param path
	 * @param width
	 * @param height
	 * @return
	 */
	private static Bitmap decodeSampled(String path, int width, int height) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();

		// 判断图片是不是存在
		File imageFile = new File(path);
		// A missing file returns null, which DownloadTask takes as the signal to download.
		if (!imageFile.exists()) {//不存在返回null
			return null;
		}

		// This pass reads only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		//宽高都超过给定大小时，采样比例加倍
		int scale = 1;
		int oldWidth = options.outWidth;
		int oldHeight = options.outHeight;

		// Halving continues only while both sides exceed the target. For example, 4000x3000
		// against a 1080x1920 screen gives 2000x1500 after one step; 1500 is not above 1920, so
		// inSampleSize is 2.
		while(oldWidth > width && oldHeight > height) {
			scale <<= 1;
			oldWidth /= 2;
			oldHeight /= 2;
		}
		
		options.inPurgeable = true;
		options.inInputShareable = true;
		//设置采样因子
		options.inSampleSize = scale;
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// BitmapFactory returns null when the file cannot be decoded, for example a truncated
		// download.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按屏幕大小读取缩放后的图片
	 * @param context
	 * @param path
	 * @return
	 */
	public final Bitmap getScaledBitmap(final Context context, final String path) {
		// The context is used only on the first call; after that the cached screen size is reused.
		if(screenWidth <= 0 || screenHeight <= 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
        return decodeSampled(path, screenWidth, screenHeight);
	}
	

}
