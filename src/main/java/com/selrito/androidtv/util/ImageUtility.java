/*
 * Turns image URLs into cached bitmaps and text into QR-code bitmaps, and holds drawable lookup
 * tables. getBitmapFromRemote derives a PNG file name with remoteUrlToLocalFileName and reads that
 * file from a cache folder under the app's files directory, or downloads the image and stores it
 * there; decodeBitmapFromLocal reads a file already in that folder. The onLoadImage methods work
 * on a new thread and pass the bitmap to the listener through a Handler on the calling thread. For
 * type 1, the bitmap comes from create2DCode, which trims the code's blank border with
 * deleteWhite. The static inPayDialog flag, read by the loader thread, decides whether a failed
 * fetch is retried.
 */
package com.selrito.androidtv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.selrito.androidtv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;

public class ImageUtility {
	private static final String TAG = "ATV_ImageUtility";
	/**
	 * Folder name placed between the files directory and a cache file name, so it carries both
	 * slashes. No method here creates the folder, so it must already exist before a download can
	 * be stored.
	 */
	public static final String cacheFileName = "/byxyimagecache/";

	public static String remoteUrlToLocalFileName(String remoteUrl,
			String prefix) {
		// Takes the text after the last '/', or the whole string when there is none, then drops
		// the last extension. For example, "x/img/a.b.jpg" with prefix "p_" gives "a.b.jpg", then
		// "a.b", then "p_a.b.PNG". A URL ending in '/' gives just the prefix plus ".PNG".
		String localFileName = remoteUrl.substring(
				remoteUrl.lastIndexOf('/') + 1, remoteUrl.length());
		int dot = localFileName.lastIndexOf('.');
		return prefix + (dot < 0 ? localFileName : localFileName.substring(0, dot)) + ".PNG";
	}

	public static Bitmap decodeBitmapFromLocal(Context context, String remoteUrl) {
		Bitmap bm = null;
		// The argument is appended as given, with no name derivation. It must therefore already be
		// a cache file name such as remoteUrlToLocalFileName returns, not a full URL.
		String cachePath = context.getFilesDir() + cacheFileName + remoteUrl;
		File cacheFile = new File(cachePath);
		if (cacheFile.exists()) {
			bm = BitmapFactory.decodeFile(cachePath);
			// A file that exists but does not decode is deleted, so the next call reports a miss
			// instead of failing on it again.
			if (bm == null) {
				Log.w(TAG, "decodeBitmapFromLocal Fail, " + cachePath);
				cacheFile.delete();
			} else {
				cacheFile.setLastModified((new Date()).getTime());
			}
		}
		return bm;
	}

	/**
	 * On a cache hit, decodes the stored file and refreshes its last-modified time. On a miss,
	 * downloads the image and re-encodes it as PNG under the derived name; data that is not an image
	 * gives null and is not stored. Any IOException is only logged, and the caller gets null or
	 * whatever was decoded before the failure.
	 */
	public static Bitmap getBitmapFromRemote(Context context, String remoteUrl,
			String prefix) {
		Bitmap bm = null;
		String localFileName = remoteUrlToLocalFileName(remoteUrl, prefix);
		String cachePath = context.getFilesDir() + cacheFileName + localFileName;
		File cacheFile = new File(cachePath);
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		try {
			if (cacheFile.exists()) {
				// Unlike decodeBitmapFromLocal, a cached file that fails to decode gives null here
				// and stays on disk, and its time is still refreshed.
				bm = BitmapFactory.decodeFile(cachePath);
				cacheFile.setLastModified((new Date()).getTime());
			} else {
				URL imageURL = new URL(remoteUrl);
				inputStream = imageURL.openStream();
				bm = BitmapFactory.decodeStream(inputStream);
				if (bm != null) {
					// If the cache folder is missing, this throws FileNotFoundException. The catch
					// logs it, and bm still holds the downloaded image.
					fileOutputStream = new FileOutputStream(cacheFile);
					// For PNG the quality value is ignored, since the format is lossless.
					bm.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.flush();
				}
			}
		} catch (IOException e) {
			// A malformed URL raises MalformedURLException, which is an IOException, so it also
			// ends here and gives null.
			Log.e(TAG, e.toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
		return bm;
	}

	public interface OnLoadImageListener {
		/**
		 * Every call in this class passes null for owner.
		 */
		void OnLoadImage(Bitmap bitmap,String owner);
	}
	/**
	 * onLoadImage(URL) fetches once, and while this is true it fetches again until a decode succeeds.
	 */
	public static boolean inPayDialog=false;//为true时，加载失败会一直重试
	/**
	 * 使用URL异步加载Bitmap
	 * 
	 * @param imageUrl
	 */
	public static void onLoadImage(final URL imageUrl, final OnLoadImageListener listener) {

		// A Handler built with no Looper binds to the calling thread's Looper. onLoadImage must
		// therefore run on a thread that has one, such as the main thread, and the listener is
		// called on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				listener.OnLoadImage((Bitmap) msg.obj,null);
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// msg.obj stays null until a decode succeeds. The loop fetches once, retries with no
				// delay, and stops as soon as inPayDialog turns false.
				Message msg = new Message();
				// 获取远程资源
				do {
					// Each attempt opens a new connection, and try-with-resources closes the
					// stream whether or not decoding succeeds.
					try (InputStream in = ((HttpURLConnection) imageUrl.openConnection()).getInputStream()) {
						msg.obj = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} while (msg.obj == null && ImageUtility.inPayDialog);
				// The message is sent even when msg.obj is still null, so on failure the listener
				// gets null rather than no call.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * type为0时使用URL加载Bitmap，为1时根据内容生成二维码
	 * 
	 * @param imageUrl
	 * @throws MalformedURLException 
	 */
	public static void onLoadImage(String imageUrl, final int type, final int width, final int height, final OnLoadImageListener listener) throws MalformedURLException {
		// A type other than 0 or 1 does nothing, and the listener is never called.
		if (type == 0) {
			// A MalformedURLException here reaches the caller before any thread starts.
			URL url = new URL(imageUrl);
			onLoadImage(url, listener);
		}
		else if (type == 1) {
			final Handler handler = new Handler() {

				public void handleMessage(Message msg) {
					listener.OnLoadImage((Bitmap) msg.obj,null);
				}
			
			};

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// If encoding throws WriterException, the listener gets null.
						Bitmap bitmap = create2DCode(imageUrl, width, height);
						// An ARGB_8888 bitmap uses 4 bytes per pixel, so an 84x84 code logs 28224.
						Log.e("size", String.valueOf(bitmap.getByteCount()));

						Message msg = new Message();

						msg.obj = bitmap;

						handler.sendMessage(msg);

					}  

					catch (WriterException e) {
						
						e.printStackTrace();
						handler.sendMessage(new Message());
					}

				}
			}).start();
		}
	}

	/**
	 * 生成简单二维码
	 * 
	 * @param content
	 *            字符串内容
	 * @param widthPix
	 *            图片宽度
	 * @param heightPix
	 *            图片高度
	 * @return
	 * @throws WriterException
	 */
	public static Bitmap create2DCode(String content, int widthPix, int heightPix) throws WriterException {

		// Level H keeps the code readable with roughly 30% of it damaged, at the cost of more
		// modules for the same text.
		ErrorCorrectionLevel qrLevel = ErrorCorrectionLevel.H;
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, qrLevel);
		// Even with no quiet zone, ZXing centres the code when the requested size is not a whole
		// multiple of the module count. A 21-module code asked for at 100 pixels is drawn at 4
		// pixels a module, 84 wide, with 8 blank pixels on each side.
		hints.put(EncodeHintType.MARGIN, 0);
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
		// Trimming those blank edges means the bitmap can be smaller than widthPix by heightPix,
		// 84x84 in that example.
		matrix = deleteWhite(matrix);
		// 二维矩阵转为一维像素数组
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Java fills the array with 0, which in ARGB is fully transparent. Only dark modules are
		// painted, and the rest stays see-through rather than white.
		int[] pixels = new int[width * height];
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
					
					if (matrix.get(x, y)) {
						
						pixels[y * width + x] = 0xff000000;
						
					}
				
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
		return bitmap;
	}

	/**
	 * 让二维码去除白边
	 *
	 * @param matrix
	 * @return
	 */
	public static BitMatrix deleteWhite(BitMatrix matrix) {
		// getEnclosingRectangle gives the left, top, width and height of the set bits, and null
		// when no bit is set. The matrix must therefore hold at least one dark module.
		int[] rec = matrix.getEnclosingRectangle();
		int resWidth = rec[2];
		int resHeight = rec[3];

		BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
		resMatrix.clear();
		for (int i = 0; i < resWidth; i++) {
			for (int j = 0; j < resHeight; j++) {
				// Copies each bit from the rectangle's offset to the origin of the smaller matrix.
				// With left 8 and top 8, source (8,8) becomes (0,0).
				if (matrix.get(i + rec[0], j + rec[1]))
					resMatrix.set(i, j);
			}
		}
		return resMatrix;
	}
  /**
   * Sixteen topic icons, in the same order as topicBottomDrawables, so one index picks a matching
   * icon and background.
   */
  public static final int[] topicIcons = new int[] {
			    R.drawable.topic_icon_health,
			    R.drawable.topic_icon_taichi,
			    R.drawable.topic_icon_beauty,
			    R.drawable.topic_icon_arts,
			    R.drawable.topic_icon_fitness,
			    R.drawable.topic_icon_sports,
			    R.drawable.topic_icon_leisure,
			    R.drawable.topic_icon_handcraft,
			    R.drawable.topic_icon_babycaring,
			    R.drawable.topic_icon_yoga,
			    R.drawable.topic_icon_dance,
			    R.drawable.topic_icon_home,
			    R.drawable.topic_icon_kungfu,
			    R.drawable.topic_icon_foods,
			    R.drawable.topic_icon_kids,
			    R.drawable.topic_icon_training
	};
	/**
	 * Entry i belongs with entry i of topicIcons, so both arrays must keep the same length and
	 * order.
	 */
	public static final int[] topicBottomDrawables = new int[] {
	    R.drawable.topic_bg_health,
	    R.drawable.topic_bg_taichi,
	    R.drawable.topic_bg_beauty,
	    R.drawable.topic_bg_arts,
	    R.drawable.topic_bg_fitness,
	    R.drawable.topic_bg_sports,
	    R.drawable.topic_bg_leisure,
	    R.drawable.topic_bg_handcraft,
	    R.drawable.topic_bg_babycaring,
	    R.drawable.topic_bg_yoga,
	    R.drawable.topic_bg_dance,
	    R.drawable.topic_bg_home,
	    R.drawable.topic_bg_kungfu,
	    R.drawable.topic_bg_foods,
	    R.drawable.topic_bg_kids,
	    R.drawable.topic_bg_training
	};
	
	public static int getTopicIconDrawablesByProductId(int productId) {
		// Any productId not listed keeps this default, including 0 and negative ids. Ids 1001 to
		// 1016 map to icons of the same number, while the small ids map in a fixed, non-sequential
		// order.
		int drawableId = R.drawable.theme_icon0;
		switch (productId) {
		case 4:
			drawableId = R.drawable.theme_icon1;
			break;
		case 10:
			drawableId = R.drawable.theme_icon2;
			break;
		case 14:
			drawableId = R.drawable.theme_icon3;
			break;
		case 16:
			drawableId = R.drawable.theme_icon4;
			break;
		case 17:
			drawableId = R.drawable.theme_icon5;
			break;
		case 5:
			drawableId = R.drawable.theme_icon6;
			break;
		case 15:
			drawableId = R.drawable.theme_icon7;
			break;
		case 13:
			drawableId = R.drawable.theme_icon8;
			break;
		case 7:
			drawableId = R.drawable.theme_icon9;
			break;
		case 8:
			drawableId = R.drawable.theme_icon10;
			break;
		case 18:
			drawableId = R.drawable.theme_icon11;
			break;
		case 12:
			drawableId = R.drawable.theme_icon12;
			break;
		case 6:
			drawableId = R.drawable.theme_icon13;
			break;
		case 9:
			drawableId = R.drawable.theme_icon14;
			break;
		case 11:
			drawableId = R.drawable.theme_icon15;
			break;
		case 3:
			drawableId = R.drawable.theme_icon16;
			break;
		case 1001:
			drawableId = R.drawable.theme_icon1001;
			break;
		case 1002:
			drawableId = R.drawable.theme_icon1002;
			break;
		case 1003:
			drawableId = R.drawable.theme_icon1003;
			break;
		case 1004:
			drawableId = R.drawable.theme_icon1004;
			break;
		case 1005:
			drawableId = R.drawable.theme_icon1005;
			break;
		case 1006:
			drawableId = R.drawable.theme_icon1006;
			break;
		case 1007:
			drawableId = R.drawable.theme_icon1007;
			break;
		case 1008:
			drawableId = R.drawable.theme_icon1008;
			break;
		case 1009:
			drawableId = R.drawable.theme_icon1009;
			break;
		case 1010:
			drawableId = R.drawable.theme_icon1010;
			break;
		case 1011:
			drawableId = R.drawable.theme_icon1011;
			break;
		case 1012:
			drawableId = R.drawable.theme_icon1012;
			break;
		case 1013:
			drawableId = R.drawable.theme_icon1013;
			break;
		case 1014:
			drawableId = R.drawable.theme_icon1014;
			break;
		case 1015:
			drawableId = R.drawable.theme_icon1015;
			break;
		case 1016:
			drawableId = R.drawable.theme_icon1016;
			break;
		}
		return drawableId;
	}
	/**
	 * Nine drawables; no method in this class reads this array.
	 */
	public static final int[] nearIconDrawables = new int[] { 
		    R.drawable.near_1_wenhua,
		    R.drawable.near_2_jianshen, 
		    R.drawable.near_3_xiuxian,
		    R.drawable.near_4_yunchan, 
		    R.drawable.near_5_tiyu,
		    R.drawable.near_6_meirong,
		    R.drawable.near_7_yiyuan,
		    R.drawable.near_8_jiaju,
		    R.drawable.near_9_meishi, };
}
