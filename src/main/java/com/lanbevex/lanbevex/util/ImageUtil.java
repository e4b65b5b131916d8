package com.lanbevex.lanbevex.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;

import com.lanbevex.lanbevex.interfaces.LoadImageCallback;
import com.lanbevex.lanbevex.io.DBBase;
import com.lanbevex.lanbevex.io.FileBase;
import com.lanbevex.lanbevex.sys.ActivityBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.sys.ServiceBase;
import com.lanbevex.lanbevex.ui.ImageViewBase;
import com.lanbevex.lanbevex.ui.MatrixBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Static-only helper. The private constructor below blocks instances, and the memory cache is a
 * static field shared by every caller in the process.
 */
public class ImageUtil implements
        E.DataBase, E.PS {

    /**
     * 1024 * 200 = 204800 bytes. compressImage lowers JPEG quality until the output is no larger
     * than this.
     */
    public static final long MAX_INSERT_FILE_SIZE = 1024 * 200;
    /**
     * Inserted images wider than this, or taller than INSERT_CROP_IMAGE_HEIGHT, are downsampled on
     * decode and then scaled to fit inside both bounds.
     */
    public static final int INSERT_CROP_IMAGE_WIDTH = 1280;
    public static final int INSERT_CROP_IMAGE_HEIGHT = 800;

    /**
     * getImage and getThumbnail strip this prefix and parse the rest with Integer.parseInt as a
     * resource id; a non-numeric rest throws NumberFormatException.
     */
    public static final String IMAGE_SOURCE_ID_PREFIX = "id:///";
    /**
     * The text after this prefix is used as a filesystem path as it stands.
     */
    public static final String IMAGE_SOURCE_FILE_PREFIX = "file:///";

    private static final String TAG = "ImageUtils";
    
    private ImageUtil() {
    	
    }
    
    /**
     * Wraps Bitmap.createBitmap and catches every Throwable, OutOfMemoryError and
     * IllegalArgumentException for a bad crop rect included, so callers get null instead of an
     * exception.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, MatrixBase m, boolean filter) {
    	Bitmap dstbmp = null;
    	try {
        	dstbmp = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (Throwable e) {
			DebugBase.Log_e(TAG, "createBitmap e[" + e.toString() + "]");
        }
        return dstbmp;
	}
    
    /**
     * Writes already-encoded bytes to a fresh name in the application image folder and returns the
     * full path (folder + name). Any exception gives "". The format only picks the suffix; the
     * bytes are not checked against it.
     */
    public static String saveImageFile(byte[] data, Bitmap.CompressFormat format) {
    	String result = "";
    	try {
    		String suffix = "";
            switch (format) {
			case JPEG:
				suffix = ".jpg";
				break;
			case PNG:
				suffix = ".png";
				break;
			case WEBP:
				suffix = ".webp";
				break;
			// Any other format gets no suffix.
			default:
				break;
			}
    		final String folder = ApplicationBase.getImageFolder();
    		final String fileName = FileBase.getNewFileName(folder, suffix);
    		result = folder + fileName;
    		File file = new File(result);
    		if(file.exists()) {
    			if(file.isFile()) {
    				if(!file.delete()) {
    					DebugBase.Log(TAG, "saveImageFile delete fail");
        				return result;
    				}
    			} else {
    				DebugBase.Log(TAG, "saveImageFile folder err");
    				return result;
    			}
    		}
    		file.createNewFile();
    		// The bytes are written exactly as given, with no re-encoding.
    		OutputStream outStream = new FileOutputStream(file);
    		outStream.write(data);
    		outStream.close();
        } catch (Throwable e) {
			DebugBase.Log_e(TAG, "saveImageFile e[" + e.toString() + "]");
			result = "";
        }
    	return result;
    }
    
    /**
     * Same naming and return rules as the byte[] overload, but the bitmap is encoded here at
     * quality 100. PNG is lossless, so the quality value has no effect for it.
     */
    public static String saveImageFile(Bitmap bmp, Bitmap.CompressFormat format) {
    	String result = "";
    	try {
    		String suffix = "";
            switch (format) {
			case JPEG:
				suffix = ".jpg";
				break;
			case PNG:
				suffix = ".png";
				break;
			case WEBP:
				suffix = ".webp";
				break;
			default:
				break;
			}
    		final String folder = ApplicationBase.getImageFolder();
    		final String fileName = FileBase.getNewFileName(folder, suffix);
    		result = folder + fileName;
    		File file = new File(result);
    		if(file.exists()) {
    			if(file.isFile()) {
    				if(!file.delete()) {
    					DebugBase.Log(TAG, "saveImageFile delete fail");
        				return result;
    				}
    			} else {
    				DebugBase.Log(TAG, "saveImageFile folder err");
    				return result;
    			}
    		}
    		file.createNewFile();
    		OutputStream outStream = new FileOutputStream(file);
    		bmp.compress(format, 100, outStream);
    		outStream.flush();
    		outStream.close();
        } catch (Throwable e) {
			DebugBase.Log_e(TAG, "saveImageFile e[" + e.toString() + "]");
			result = "";
        }
    	return result;
    }

	/**
	 * Writes a new w x h ARGB_8888 bitmap as PNG. Unlike saveImageFile, it returns only the file
	 * name without the folder, or "" on IOException. The bitmap is created outside the try, so a
	 * non-positive size or OutOfMemoryError reaches the caller.
	 */
	public static String createImageFile(int w, int h) {
    	String result = "";
    	final String folder = ApplicationBase.getImageFolder();
		final String fileName = FileBase.getNewFileName(folder, ".png");
		final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		File file = new File(folder + fileName);
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
			result = fileName;
		} catch (IOException e) {
        	DebugBase.Log_e(TAG, "createImageFile e[" + e.toString() + "]");
		}
		return result;
	}
	
	/**
	 * Bounds-only decode: options.outWidth, outHeight and outMimeType are filled in and no pixel
	 * memory is allocated. It reads through the application context, not a caller's Context.
	 */
	public static BitmapFactory.Options getImageOption(int rid) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
			options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ApplicationBase.getContext().getResources(), rid, options);
        } catch (Throwable e) {
        	DebugBase.Log_e(TAG, "getImageOption e[" + e.toString() + "]");
        }
		return options;
	}
	
	/**
	 * Two-pass decode of a drawable resource. The first pass reads only the size so
	 * calculateInSampleSize can pick a divisor; the second decodes at that divisor. Both sizes 0
	 * skips the first pass and decodes at full size. Returns null on any failure.
	 */
	public static Bitmap getBitmap(Context context, int rid, int requestWidth, int requestHeight) {
		Bitmap result = null;
        try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if(requestWidth > 0 || requestHeight > 0) {
				options.inJustDecodeBounds = true;
    			BitmapFactory.decodeResource(context.getResources(), rid, options);
    			// With one request dimension 0, that side's ratio is Infinity, Math.round gives
    			// Integer.MAX_VALUE, and the other side alone sets the sample size.
    			options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
			}
			options.inPurgeable = true;
			options.inInputShareable = true;
	        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so transparent areas of
	        // the resource come out opaque.
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        // This must be reset after the bounds pass, or the second decode would also return no
	        // pixels.
	        options.inJustDecodeBounds = false;
    		result = BitmapFactory.decodeResource(context.getResources(), rid, options);
        } catch (Throwable e) {
        	DebugBase.Log_e(TAG, "getBitmap e[" + e.toString() + "]");
        }
        return result;
    }
	
	/**
	 * Same two-pass decode as the resource overload, read from a file path, then rotated to match
	 * the EXIF orientation tag.
	 */
	private static Bitmap getBitmap(String fileName, int requestWidth, int requestHeight) { 
		Bitmap result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if(requestWidth > 0 || requestHeight > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileName, options);
				options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
			}
			options.inPurgeable = true;
			options.inInputShareable = true;
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        options.inJustDecodeBounds = false;
        	result = BitmapFactory.decodeFile(fileName, options);
        	
        	// This runs after the decode. If reading EXIF throws, the catch keeps the already
        	// decoded, unrotated bitmap as the result instead of nulling it.
        	final ExifInterface exif = new ExifInterface(fileName);
        	final int result2 = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int rotate = 0;
            // Only the three pure rotations are handled. Mirrored orientations, NORMAL and
            // UNDEFINED leave the bitmap as decoded.
            switch (result2) {
            case ExifInterface.ORIENTATION_NORMAL:
            	break;
            case ExifInterface.ORIENTATION_ROTATE_90:
            	rotate = 90;
            	break;
            case ExifInterface.ORIENTATION_ROTATE_180:
            	rotate = 180;
            	break;
            case ExifInterface.ORIENTATION_ROTATE_270:
            	rotate = 270;
            	break;
            default:
    			break;
            }
            
            if(rotate > 0) {
            	Matrix matrix = new Matrix();
                matrix.setRotate(rotate);
                Bitmap rotateBitmap = null;
                // Rotating by 90 or 270 swaps width and height in the new bitmap.
                rotateBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                if(rotateBitmap != null) {
                	// The unrotated original is recycled only after the rotated copy exists, so a
                	// failed rotation still returns a usable bitmap.
                	result.recycle();
                	result = rotateBitmap;
                	rotateBitmap = null;
                }
            }
            
            // If the decode returned null, the getWidth call above or here throws; the catch logs
            // it and null is returned.
            DebugBase.Log(TAG, "getBitmap getWidth[" + result.getWidth() + "] getHeight[" + result.getHeight() + "]");
		} catch (Throwable e) {
	    	DebugBase.Log_e(TAG, "getBitmap e[" + e.toString() + "]");
		}
        return result;
    }
	
	/**
	 * Same two-pass decode from an in-memory buffer, with no EXIF handling. Null data throws
	 * inside the try and gives null.
	 */
	private static Bitmap getBitmap(byte[] data, int requestWidth, int requestHeight) {
		Bitmap result = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if(requestWidth > 0 || requestHeight > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight);
			}
			options.inPurgeable = true;
			options.inInputShareable = true;
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        options.inJustDecodeBounds = false;
	        result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            DebugBase.Log(TAG, "getBitmap getWidth[" + result.getWidth() + "] getHeight[" + result.getHeight() + "]");
		} catch (Throwable e) {
	    	DebugBase.Log_e(TAG, "getBitmap e[" + e.toString() + "]");
		}
        return result;
    }
	
	@TargetApi(12)
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }
        // getByteCount() is not available before API 12
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
    
	/**
	 * Decodes from the local file cache if it can, otherwise downloads, saves and decodes. The
	 * DBBase file cache is keyed by the raw imageUrl together with useType and compress, so the
	 * same URL at another compress level is fetched and stored on its own. Returns null on a
	 * non-200 status or on any exception.
	 */
	public static Bitmap getBitmapFromURL(int imageCompress, int imageUseType, String imageUrl, int requestWidth, int requestHeight) {
		Bitmap result = null;
		
		String filePath = null;
		filePath = DBBase.getInstance().getPathFromFileCache(imageUrl, imageUseType, imageCompress);
		if(filePath != null) {
			result = getBitmap(filePath, requestWidth, requestHeight);
			if(result == null) {
				// The cache row is dropped only when its file is gone. A file that exists but
				// fails to decode keeps its row, and the image is downloaded again below.
				if(!FileBase.isFileExit(filePath)) {
					DBBase.getInstance().deleteFileCache(imageUrl, imageUseType, imageCompress);
				}
			}
		}
		if(result != null) {
			return result;
		}
		DefaultHttpClient httpClient = null;
		try {
			// getFullUrl resolves relative paths against the server for this use type and may add
			// a size prefix to the file name.
			String urlPath = getFullUrl(imageCompress, imageUseType, imageUrl);
			httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(urlPath);
			HttpResponse response = httpClient.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			// The early return happens after the try has started, so the finally block below still
			// runs.
			if (HttpStatus.SC_OK != statusCode) {
				DebugBase.Log(TAG, "getBitmapFromURL statusCode[" + statusCode + "]");
				return result;
			}

			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				InputStream inputStream = httpEntity.getContent();
	            if(inputStream != null) {
	            	// The suffix of the saved file comes from the resolved URL, so the local copy
	            	// keeps the remote extension.
	            	String fileSuffix = FileBase.getSuffix(urlPath);
			        filePath = FileBase.saveFile(inputStream, "." + fileSuffix);
			        // The download is recorded only when saveFile produced a path. The decode
			        // below still runs either way and yields null for an empty path.
			        if(!Util.isEmptyString(filePath)) {
			        	DBBase.getInstance().insertFileCache(imageUrl, filePath, imageUseType, imageCompress);
			        }
			        result = getBitmap(filePath, requestWidth, requestHeight);
	            	inputStream.close();
	            }
				httpEntity.consumeContent();
			}
		} catch (Throwable e) {
        	DebugBase.Log_e(TAG, "getBitmapFromURL e[" + e.toString() + "]");
		} finally {
			if (httpClient != null) {
				httpClient.clearRequestInterceptors();
			}
		}
		return result;
	}
	
	/**
	 * Absolute http/https URLs pass through as they are. Other paths lose their leading slash, may
	 * get a size prefix on the last segment, and are appended to the server address for
	 * imageUseType. Example: "/img/a/b.jpg", useType 3, compress 3 gives server + "img/a/s_b.jpg".
	 */
	public static String getFullUrl(int imageCompress, int imageUseType, String imageUrl) {
		String result = null;
		
		if(Util.startsWithIgnoreCase(imageUrl, "http://") || Util.startsWithIgnoreCase(imageUrl, "https://")) {
			result = imageUrl;
		} else {
			StringBuffer temp = new StringBuffer(Util.removeSlashFromStart(imageUrl));
			
			// The .gif test uses the original string, so GIF names never get a prefix.
			if(!Util.endsWithIgnoreCase(imageUrl, ".gif")) {
				String prefix = "";
				switch(imageUseType) {
				case 3:
					switch(imageCompress) {
					case 1:
					case 2:
						prefix = "w_";
						break;
					case 3:
						prefix = "s_";
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				
				// With no "/" in the path, lastIndexOf returns -1, so the prefix goes at index 0:
				// "b.jpg" becomes "s_b.jpg". An empty prefix leaves the path unchanged.
				temp.insert(temp.lastIndexOf("/") + 1, prefix);
			}

			result = new String(ServiceBase.getServerAddress(imageUseType).getUrlString() + temp);
		}
		// Backslashes become forward slashes in both branches, including absolute URLs.
		result = result.replace("\\", "/");
		DebugBase.Log(TAG, "getFullUrl result[" + result + "]");
		return result;
	}
	
	/**
	 * Picks the smaller of the two rounded ratios. Example: a 4000x3000 image with a 1280x800
	 * request gives widthRatio round(3.125)=3 and heightRatio round(3.75)=4, so 3. BitmapFactory
	 * rounds that down to a power of two, 2, and decodes 2000x1500. A ratio that rounds to 0 is
	 * treated by the decoder as 1.
	 */
	private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        DebugBase.Log(TAG, "calculateInSampleSize inSampleSize[" + inSampleSize + "] height[" + height + "] width[" + width + "] reqWidth[" + reqWidth + "] reqHeight[" + reqHeight + "]");
        return inSampleSize;
    }
	
    /**
     * The view must already be laid out. Width or height 0 makes createBitmap throw
     * IllegalArgumentException, which is caught, and null is returned. The view tree is drawn at
     * its own origin.
     */
    public static Bitmap convertViewToBitmap(View view) {
		Bitmap bitmap = null;
		
		if (view != null) {
			DebugBase.Log(TAG, "convertViewToBitmap getWidth[" + view.getWidth() + "] getHeight[" + view.getHeight() + "]");
			try {
				bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				view.draw(canvas);
			} catch (Throwable e) {
				DebugBase.Log_e(TAG, "convertViewToBitmap e[" + e.toString() + "]");
			}
		}
		
		DebugBase.Log(TAG, "convertViewToBitmap bitmap[" + bitmap + "] view[" + view + "]");
		
		return bitmap;
	}
    
    /**
     * Shared by getImage, getThumbnail and all loader tasks. Bitmaps stay here until the LRU
     * evicts them.
     */
    static ImageCache mImageCache = new ImageCache();
    
    private static Bitmap getImage(Context context, int imageCompress, int imageUseType, String imageSource, int requestWidth, int requestHeight) {
    	Bitmap bitmap = null;
    	
    	if(mImageCache != null) {
        	bitmap = mImageCache.getBitmapFromCache(imageCompress, imageUseType, imageSource);
        }
        
        if(bitmap == null) {
        	if(imageSource.startsWith(IMAGE_SOURCE_ID_PREFIX)) {
        		final int rid = Integer.parseInt(imageSource.substring(IMAGE_SOURCE_ID_PREFIX.length()));
        		bitmap = ImageUtil.getBitmap(context, rid, requestWidth, requestHeight);
        	} else if(imageSource.startsWith(IMAGE_SOURCE_FILE_PREFIX)) {
        		final String fileName = imageSource.substring(IMAGE_SOURCE_FILE_PREFIX.length());
        		bitmap = ImageUtil.getBitmap(fileName, requestWidth, requestHeight);
        	} else {
        		bitmap = ImageUtil.getBitmapFromURL(imageCompress, imageUseType, imageSource, requestWidth, requestHeight);
        	}
        	
        	if(bitmap != null) {
        		// The bitmap is stored under the requested compress even when getBitmapFromCache
        		// would have accepted a lower level.
        		mImageCache.addBitmapToCache(imageCompress, imageUseType, imageSource, bitmap);
        	}
        }
        
        DebugBase.Log(TAG, "getImage useType[" + imageUseType + "] key[" + imageSource + "] bitmap[" + bitmap + "]");
        
    	return bitmap;
    }

	/**
	 * Uses compress 0 and no AsyncDrawable.
	 */
	public static Bitmap loadImage(Context context, ImageViewBase imageView, int loadingBitmapRid, int imageUseType, String imageSource, int requestWidth, int requestHeight, LoadImageCallback callback) {
        return loadImage(context, imageView, loadingBitmapRid, null, 0, imageUseType, imageSource, requestWidth, requestHeight, callback);
    }
	
	/**
	 * Request sizes 0 disable downsampling, so the image decodes at full size.
	 */
	public static Bitmap loadImage(Context context, ImageViewBase imageView, int loadingBitmapRid, int imageUseType, String imageSource, LoadImageCallback callback) {
        return loadImage(context, imageView, loadingBitmapRid, null, 0, imageUseType, imageSource, 0, 0, callback);
    }
	
	/**
	 * For targets that are not ImageViewBase, such as drawables used in spans or compound views,
	 * the task is tied to the given AsyncDrawable.
	 */
	public static Bitmap loadImage(Context context, AsyncDrawable asyncDrawable, int imageUseType, String imageSource, int requestWidth, int requestHeight, LoadImageCallback callback) {
        return loadImage(context, null, 0, asyncDrawable, 0, imageUseType, imageSource, requestWidth, requestHeight, callback);
    }
	
	public static Bitmap loadImage(Context context, AsyncDrawable asyncDrawable, int imageUseType, String imageSource, LoadImageCallback callback) {
        return loadImage(context, null, 0, asyncDrawable, 0, imageUseType, imageSource, 0, 0, callback);
    }
	
    /**
     * With no callback, the load runs on the calling thread and the bitmap is returned. With a
     * callback, an AsyncImageLoaderTask is started, null is returned, and the bitmap reaches the
     * callback on the UI thread. The view, the AsyncDrawable, or neither decides where the task
     * reference is kept so a later call can cancel it.
     */
    public static Bitmap loadImage(Context context, ImageViewBase imageView, int loadingBitmapRid, AsyncDrawable asyncDrawable, int imageCompress, int imageUseType, String imageSource, int requestWidth, int requestHeight, LoadImageCallback callback) {
        Bitmap bitmap = null;
        
        DebugBase.Log(TAG, "loadImage key[" + imageSource + "] reqWidth[" + requestWidth + "] reqHeight[" + requestHeight + "]");
        
        if(callback == null) {
            // A view bound again to another image stops the load it waited for, so that a late
            // bitmap cannot land on a list row that has since been reused.
            if(imageView != null) {
                cancelPotentialWork(ImageCache.getKey(imageCompress, imageUseType, imageSource), imageView);
            }
            bitmap = getImage(context, imageCompress, imageUseType, imageSource, requestWidth, requestHeight);
        } else {
        	if(imageView != null) {
        		// false means the view's current task already loads this exact key, so no second
        		// task is started and its result will still arrive.
        		if (cancelPotentialWork(ImageCache.getKey(imageCompress, imageUseType, imageSource), imageView)) {
        			final AsyncImageLoaderTask asyncImageLoaderTask = new AsyncImageLoaderTask(context, imageView, imageCompress, imageUseType, imageSource, requestWidth, requestHeight, callback);
        			if (imageView != null) {
        				Bitmap loadingBitmap = null;
        				if(loadingBitmapRid != 0) {
        					// The placeholder is decoded on the calling thread at the same
        					// requested size, so a large loading resource is also downsampled.
        					loadingBitmap = ImageUtil.getBitmap(context, loadingBitmapRid, requestWidth, requestHeight);
        				}
        				// The placeholder drawable holds the task, so the next call for this view
        				// can find and cancel it through imageView.getDrawable().
        				final AsyncDrawable AsyncDrawable = new AsyncDrawable(context.getResources(), loadingBitmap, asyncImageLoaderTask);
        				imageView.setImageDrawable(AsyncDrawable);
        			}
        			asyncImageLoaderTask.execute();
        		}
        	} else if(asyncDrawable != null) {
        		// Same check as the view branch, but the task is read straight from the drawable
        		// the caller passed.
        		if (cancelPotentialWork(asyncDrawable.getAsyncImageLoaderTask(), ImageCache.getKey(imageCompress, imageUseType, imageSource))) {
        			final AsyncImageLoaderTask asyncImageLoaderTask = new AsyncImageLoaderTask(context, imageView, imageCompress, imageUseType, imageSource, requestWidth, requestHeight, callback);
    				asyncDrawable.setAsyncImageLoaderTask(asyncImageLoaderTask);
        			asyncImageLoaderTask.execute();
        		}
        	} else {
        		// No holder keeps this task, so no later call can cancel it; it simply runs to its
        		// callback.
        		final AsyncImageLoaderTask asyncImageLoaderTask = new AsyncImageLoaderTask(context, imageView, imageCompress, imageUseType, imageSource, requestWidth, requestHeight, callback);
            	asyncImageLoaderTask.execute();
        	}
        }
        
        return bitmap;
    }
    
    /**
     * Finds the task through the view's current drawable. A view showing any other drawable has no
     * task, and the method returns true.
     */
    public static boolean cancelPotentialWork(String loadingKey, ImageViewBase imageView) {
    	final AsyncImageLoaderTask asyncImageLoaderTask = getAsyncImageLoaderTask(imageView);
    	
    	return cancelPotentialWork(asyncImageLoaderTask, loadingKey);
    }
    
    /**
     * Returns true when the caller should start a new load: there is no task, or the existing task
     * was for another key and has been cancelled with interruption. Returns false only when the
     * same composite key is already loading.
     */
    public static boolean cancelPotentialWork(AsyncImageLoaderTask asyncImageLoaderTask, String loadingKey) {
        boolean result = true;
        
        if (asyncImageLoaderTask != null) {
            final String loadingData = asyncImageLoaderTask.getKey();
            if (loadingData == null || !loadingData.equals(loadingKey)) {
                asyncImageLoaderTask.cancel(true);
            } else {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * Returns null when the drawable is not an AsyncDrawable or its weak reference has already
     * been cleared.
     */
    private static AsyncImageLoaderTask getAsyncImageLoaderTask(ImageViewBase imageview) {
        if (imageview != null) {
            final Drawable drawable = imageview.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable AsyncDrawable = (AsyncDrawable)drawable;
                return AsyncDrawable.getAsyncImageLoaderTask();
            }
        }

        return null;
    }
	
    /**
     * Runs getImage off the UI thread and hands the result to the callback. getKey gives the
     * composite cache key, while the callback receives the raw source string.
     */
    static class AsyncImageLoaderTask extends AsyncTask<Object, Void, Bitmap> {
        private Context mContext = null;
        private int mCompress = 0;
    	private int mUseType = 3;
    	private String mKey = null;
    	private int mReqWidth = 0;
    	private int mReqHeight = 0;
    	private LoadImageCallback mCallback = null;

        public AsyncImageLoaderTask(Context context, ImageViewBase imageView, int compress, int useType, String key, int requestWidth, int requestHeight, LoadImageCallback callback) {
        	mContext = context;
        	mCompress = compress;
        	mUseType = useType;
        	mKey = key;
        	mReqWidth = requestWidth;
        	mReqHeight = requestHeight;
        	mCallback = callback;
        }

        @Override
        // Decode image in background.
        protected Bitmap doInBackground(Object... params) {
    		// Skips all decoding and network work if the task was cancelled before it started
    		// running.
    		if(isCancelled()) {
    			return null;
    		} else {
    			return getImage(mContext, mCompress, mUseType, mKey, mReqWidth, mReqHeight);
    		}
        }

        @Override
        // Once complete, hand the bitmap (null if cancelled) to the callback.
        protected void onPostExecute(Bitmap bitmap) {
    		if(isCancelled()) {
    			bitmap = null;
    		}
    		
    		if(mCallback != null) {
    			// mKey is the raw image source, not the composite key, so callers match results by
    			// source string.
    			mCallback.callback(mKey, bitmap);
    		}
        }
        
        /**
         * Compared against the newly requested key in cancelPotentialWork. It is built the same
         * way as the memory-cache key.
         */
        public String getKey() {
        	return ImageCache.getKey(mCompress, mUseType, mKey);
        }
    }

    /**
     * An LRU of decoded bitmaps weighed by byte size. Keys are "compress:useType:source".
     */
    static class ImageCache {
    	/**
    	 * LruCache counts capacity in the units sizeOf returns, so this is a budget of bitmap
    	 * bytes, not of entries.
    	 */
    	private final int MEMORY_CACHE_SIZE = ApplicationBase.MAX_MEMORY / 2;
    	private LruCache<String, Bitmap> mMemoryCache = null;

		public ImageCache() {
			mMemoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE) {
	            @Override
	            protected int sizeOf(String key, Bitmap bitmap) {
	            	return getBitmapSize(bitmap);
	            }
	        };
		}
		
		/**
		 * An existing entry for the key is kept and the new bitmap is not stored. The null checks
		 * matter because LruCache.put throws on a null key or value.
		 */
		public void addBitmapToCache(int compress, int useType, String key, Bitmap bitmap) {
	        if (key != null && bitmap != null) {
	        	final String temp = getKey(compress, useType, key);
	        	if(mMemoryCache != null) {
		        	if (mMemoryCache.get(temp) == null) {
		        		mMemoryCache.put(temp, bitmap);
		        		DebugBase.Log(TAG, "addBitmapToCache temp[" + temp + "] bitmap[" + bitmap + "]");
		        	}
	        	}
	        }
	    }
	
	    /**
	     * Tries the requested compress level and then each lower one down to 0, returning the
	     * first hit. Example: compress 3 checks "3:u:s", "2:u:s", "1:u:s" and "0:u:s". A negative
	     * compress skips the loop and returns null.
	     */
	    public Bitmap getBitmapFromCache(int compress, int useType, String key) {
	    	Bitmap result = null;
	    	if(mMemoryCache != null) {
		    	for(int temp_compress = compress; temp_compress >= 0; temp_compress--) {
		    		final String temp = getKey(temp_compress, useType, key);
		    		result = mMemoryCache.get(temp);
		    		if(result != null) {
		    			DebugBase.Log(TAG, "getBitmapFromCache temp[" + temp + "]");
		    			break;
		    		}
		    	}
	    	}
	    	DebugBase.Log(TAG, "getBitmapFromCache bitmap[" + result + "]");
	        return result;
	    }
	    
	    /**
	     * Removes only the exact compress level given, not the lower levels that lookups fall back
	     * to.
	     */
	    public void removeFromCache(int compress, int useType, String key) {
	    	if(mMemoryCache != null) {
		    	final String temp = getKey(compress, useType, key);
	    		mMemoryCache.remove(temp);
	    	}
	    }
	
	    public void clearCache() {
	    	if(mMemoryCache != null) {
	    		mMemoryCache.evictAll();
	    	}
	    }
	    
	    /**
	     * Example: compress 0, useType 3, "a.jpg" gives "0:3:a.jpg". Private, but Java still lets
	     * the enclosing ImageUtil call it.
	     */
	    private static String getKey(int compress, int useType, String key) {
	    	final String result = compress + ":" + useType + ":" + key;
	    	return result;
	    }
    }
    
    /**
     * A BitmapDrawable that shows the placeholder while holding a weak reference to the task
     * loading the real image. A view showing it can be asked which load is pending.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable does not keep a finished task alive; once the reference is
         * cleared, lookups see no task.
         */
        private WeakReference<AsyncImageLoaderTask> mAsyncTaskReference;

        /**
         * Built without a task, getAsyncImageLoaderTask returns null until setAsyncImageLoaderTask
         * is called.
         */
        public AsyncDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }
        
        public AsyncDrawable(Resources res, Bitmap bitmap, AsyncImageLoaderTask asyncTask) {
            super(res, bitmap);
            setAsyncImageLoaderTask(asyncTask);
        }

		/**
		 * Replaces the reference without cancelling the old task; loadImage cancels it first
		 * through cancelPotentialWork.
		 */
		public void setAsyncImageLoaderTask(AsyncImageLoaderTask asyncTask) {
			mAsyncTaskReference = new WeakReference<AsyncImageLoaderTask>(asyncTask);
		}

        public AsyncImageLoaderTask getAsyncImageLoaderTask() {
        	return mAsyncTaskReference != null ? mAsyncTaskReference.get() : null;
        }
        
        /**
         * Cancels the pending load with interruption, if the reference still holds a task.
         */
        public void destroy() {
        	final AsyncImageLoaderTask asyncImageLoaderTask = getAsyncImageLoaderTask();
        	if(asyncImageLoaderTask != null) {
        		DebugBase.Log(TAG, "destroy asyncImageLoaderTask[" + asyncImageLoaderTask + "]");
        		asyncImageLoaderTask.cancel(true);
        	}
        }
    }
    
    /**
     * Draws an opaque rounded rectangle as a mask, then draws the bitmap with SRC_IN, so source
     * pixels are kept only where the mask is opaque. Only the mask colour's alpha matters. The
     * output is the same size as the input. Null input or an allocation failure gives null.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = null;
        
        try {
        	System.gc();
        	output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xffff0000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            // Alpha 0 clears the new canvas to fully transparent, so the corners outside the mask
            // stay see-through.
            canvas.drawARGB(0, 255, 255, 255);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch(Throwable e) {
        	DebugBase.Log_e(TAG, "getRoundedCornerBitmap e[" + e.toString() + "]");
        	output = null;
        }
        
        return output;
    }

    /**
     * Crops the centre of the bitmap to a circle whose diameter is the shorter side, rounded down
     * to an even number. Example: 300x200 gives roundPx 100, a 200x200 output and source rect
     * (50,0,250,200). A side of 1 gives roundPx 0, createBitmap(0,0) throws, and null is returned.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap) {
        Bitmap output = null;
        
        try {
        	if(null != bitmap) {
        		int roundPx = 0;
                if (bitmap.getHeight() > bitmap.getWidth()) {
                	roundPx = bitmap.getWidth() / 2;
                } else {
                	roundPx = bitmap.getHeight() / 2;
                }

        		System.gc();
        		output = Bitmap.createBitmap(roundPx * 2, roundPx * 2, Bitmap.Config.ARGB_8888);
        		Canvas canvas = new Canvas(output);
                
                final int color = 0xffff0000;
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, roundPx * 2, roundPx * 2);
                final RectF rectF = new RectF(rect);
                
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 255, 255, 255);
                paint.setColor(color);
                // Corner radius roundPx on a square of side 2*roundPx makes the rounded rectangle
                // a full circle.
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                
                // Centres the crop. The integer division drops odd leftovers: 301x201 gives left
                // 50, top 0.
                final int left = (bitmap.getWidth() - roundPx * 2) / 2;
                final int right = left + roundPx * 2;
 
                final int top = (bitmap.getHeight() - roundPx * 2) / 2;
                final int bottom = top + roundPx * 2;
                
                final Rect rectSrc = new Rect(left, top, right, bottom);
                
                canvas.drawBitmap(bitmap, rectSrc, rect, paint);
        	}
        } catch(Throwable e) {
        	DebugBase.Log_e(TAG, "getRoundedBitmap e[" + e.toString() + "]");
        }
        
        return output;
    }
    
    /**
     * Only useType decides: 3 maps to 3, every other value to 0. imageWidth has no effect on the
     * result.
     */
    public static int getImageCompress(int useType, int imageWidth) {
    	int result = 0;
    	
	    switch(useType) {
		case 3:
			result = 3;
			break;
		default:
			break;
	    }
    	
    	DebugBase.Log(TAG, "getImageCompress result[" + result + "]");
    	
    	return result;
    }
	
	/**
	 * Returns filePath unchanged when the image fits 1280x800 and is at most 204800 bytes.
	 * Otherwise it decodes with downsampling and EXIF rotation and saves a new JPEG. Example:
	 * 3000x2000 decodes at sample 2 to 1500x1000, then scales by 0.8 to 1200x800. Returns null if
	 * decoding fails.
	 */
	public static String compressImage(ActivityBase activity, String filePath) {
		String result = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		try {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            final long fileSize = FileBase.getFileSize(filePath);
            DebugBase.Log(TAG, "compressImage outWidth[" + options.outWidth + "] outHeight[" + options.outHeight + "] fileSize[" + fileSize + "]");
            if(options.outWidth > INSERT_CROP_IMAGE_WIDTH
            		|| options.outHeight > INSERT_CROP_IMAGE_HEIGHT
            		|| fileSize > MAX_INSERT_FILE_SIZE) {
            	Bitmap bmp = getBitmap(filePath, INSERT_CROP_IMAGE_WIDTH, INSERT_CROP_IMAGE_HEIGHT);
            	if(bmp != null) {
            		result = compressImage(bmp, INSERT_CROP_IMAGE_WIDTH, INSERT_CROP_IMAGE_HEIGHT);
            	}
            } else {
            	result = filePath;
            }
		} catch (Throwable e) {
        	DebugBase.Log_e(TAG, "getImageOption e[" + e.toString() + "]");
		}
		
		DebugBase.Log(TAG, "compressImage srcFile[" + filePath + "] result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Always re-encodes, even small inputs, and applies no EXIF rotation, since the byte[] decode
	 * reads no EXIF tag.
	 */
	public static String compressImage(byte[] data) {
		String result = null;
		
		try {
			Bitmap bmp = getBitmap(data, INSERT_CROP_IMAGE_WIDTH, INSERT_CROP_IMAGE_HEIGHT);
	        if(bmp != null) {
	        	result = compressImage(bmp, INSERT_CROP_IMAGE_WIDTH, INSERT_CROP_IMAGE_HEIGHT);
	        }
		} catch (Throwable e) {
        	DebugBase.Log_e(TAG, "getImageOption e[" + e.toString() + "]");
		}
		
		DebugBase.Log(TAG, "compressImage result[" + result + "]");
		
		return result;
	}
	
	/**
	 * Scales uniformly to fit 1280x800, then lowers JPEG quality until the output is at most
	 * MAX_INSERT_FILE_SIZE, and saves it. It returns the saved path, or "" when saveImageFile
	 * fails to write. null comes only from a null bmp or an exception here.
	 */
	public static String compressImage(Bitmap bmp, int reqWidth, int reqHeight) { 
		String result = null;
		
		Bitmap temp = bmp;
		if(temp != null) {
			try {
				if(temp.getWidth() > INSERT_CROP_IMAGE_WIDTH || temp.getHeight() > INSERT_CROP_IMAGE_HEIGHT) {
					final float scalw = (float) INSERT_CROP_IMAGE_WIDTH / (float) temp.getWidth();
					final float scalh = (float) INSERT_CROP_IMAGE_HEIGHT / (float) temp.getHeight();
					// The smaller factor keeps both sides within bounds: 1500x1000 gives
					// min(0.853, 0.8) = 0.8.
					final float scal = scalw < scalh ? scalw : scalh;
					Matrix matrix = new Matrix();
					matrix.setScale(scal, scal);
					temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
					// Falls back to the unscaled input so encoding can still go ahead.
					if(temp == null) {
						temp = bmp;
					}
				}
		        ByteArrayOutputStream baos=new ByteArrayOutputStream();
		        temp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		        int options = 100;
		        // Step size follows how far over the limit the output is. Example: 700000 bytes is
		        // above 3x (614400), so quality drops 30 to 70. If that gives 250000 bytes, below
		        // 2x, the next step takes it to 65.
		        while(baos.toByteArray().length > MAX_INSERT_FILE_SIZE){
		            final int length = baos.toByteArray().length;
		        	baos.reset();
		            if(length > MAX_INSERT_FILE_SIZE * 5) {
		            	options -= 50;
		            } else if(length > MAX_INSERT_FILE_SIZE * 3) {
		            	options -= 30;
		            } else if(length > MAX_INSERT_FILE_SIZE * 2) {
		            	options -= 10;
		            } else {
		            	options -= 5;
		            }
		            temp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		        }
		        result = saveImageFile(baos.toByteArray(), Bitmap.CompressFormat.JPEG);
				DebugBase.Log(TAG, "compressImage result[" + result + "] options[" + options + "] length[" + baos.toByteArray().length + "]");
			} catch (Throwable e) {
				DebugBase.Log_e(TAG, "compressImage e[" + e.toString() + "]");
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Thumbnails are downsampled on decode and then scaled to fit inside 200x200.
	 */
	private static final int THUMBNAIL_MAX_WIDTH = 200;
	private static final int THUMBNAIL_MAX_HEIGHT = 200;
	
	/**
	 * Looks in the memory cache at use type 3 and compress 3 or lower first. On a miss it decodes
	 * a resource or file at thumbnail size. A URL source is read only from its file-cache entry
	 * and never downloaded. The result is not added to the memory cache. An empty source gives
	 * null.
	 */
	public static Bitmap getThumbnail(Context context, String imageSource) {
		Bitmap result = null;
		
		try {
    		if(!Util.isEmptyString(imageSource)) {
    			if(mImageCache != null) {
    	        	result = mImageCache.getBitmapFromCache(3, 3, imageSource);
    	        }
    	        
    			if(result == null) {
    				if(imageSource.startsWith(ImageUtil.IMAGE_SOURCE_ID_PREFIX)) {
                		final int rid = Integer.parseInt(imageSource.substring(ImageUtil.IMAGE_SOURCE_ID_PREFIX.length()));
                		result = ImageUtil.getBitmap(context, rid, THUMBNAIL_MAX_WIDTH, THUMBNAIL_MAX_HEIGHT);
                	} else if(imageSource.startsWith(ImageUtil.IMAGE_SOURCE_FILE_PREFIX)) {
                		final String fileName = imageSource.substring(ImageUtil.IMAGE_SOURCE_FILE_PREFIX.length());
                		result = ImageUtil.getBitmap(fileName, THUMBNAIL_MAX_WIDTH, THUMBNAIL_MAX_HEIGHT);
                	} else {
                		final String filePath = DBBase.getInstance().getPathFromFileCache(imageSource, 3, 3);
                		if(!Util.isEmptyString(filePath)) {
                			result = ImageUtil.getBitmap(filePath, THUMBNAIL_MAX_WIDTH, THUMBNAIL_MAX_HEIGHT);
                		}
                	}
    			}
    		}
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getThumbnail e[" + e.toString() + "]");
			result = null;
		}
    	
    	DebugBase.Log(TAG, "getThumbnail result[" + result + "] imageSource[" + imageSource + "]");
    	
    	return result;
	}
	
	/**
	 * Gets a thumbnail, scales it to fit 200x200, and lowers JPEG quality until it is at most
	 * reqFileSize bytes. If even low quality stays above reqFileSize, quality falls below 0,
	 * Bitmap.compress throws IllegalArgumentException, and the catch returns null.
	 */
	public static byte[] getThumbnailByte(Context context, String imageSource, long reqFileSize) {
		byte[] result = null;
		
		try {
    		if(!Util.isEmptyString(imageSource)) {
    			Bitmap bitmap = ImageUtil.getThumbnail(context, imageSource);
	            if(bitmap != null) {
	            	Bitmap temp = bitmap;
					// A cached memory bitmap may be larger than the thumbnail bounds, so it is
					// scaled here as well.
					if(temp.getWidth() > THUMBNAIL_MAX_WIDTH || temp.getHeight() > THUMBNAIL_MAX_HEIGHT) {
						final float scalw = (float) THUMBNAIL_MAX_WIDTH / (float) temp.getWidth();
						final float scalh = (float) THUMBNAIL_MAX_HEIGHT / (float) temp.getHeight();
						final float scal = scalw < scalh ? scalw : scalh;
						Matrix matrix = new Matrix();
						matrix.setScale(scal, scal);
						temp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
						if(temp == null) {
							temp = bitmap;
						}
					}
			        ByteArrayOutputStream baos=new ByteArrayOutputStream();
			        temp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			        int options = 100;
			        // Uses the same step rule as compressImage, measured against reqFileSize
			        // instead of the fixed insert limit.
			        while(baos.toByteArray().length > reqFileSize){
			            final int length = baos.toByteArray().length;
			        	baos.reset();
			            if(length > reqFileSize * 5) {
			            	options -= 50;
			            } else if(length > reqFileSize * 3) {
			            	options -= 30;
			            } else if(length > reqFileSize * 2) {
			            	options -= 10;
			            } else {
			            	options -= 5;
			            }
			            temp.compress(Bitmap.CompressFormat.JPEG, options, baos);
			        }
			        result = baos.toByteArray();
					DebugBase.Log(TAG, "getThumbnailByte result[" + result + "] options[" + options + "] length[" + result.length + "]");
	            }
    		}
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getThumbnailByte e[" + e.toString() + "]");
			result = null;
		}
    	
    	DebugBase.Log(TAG, "getThumbnailByte result[" + result + "] imageSource[" + imageSource + "]");
    	
    	return result;
	}
}
