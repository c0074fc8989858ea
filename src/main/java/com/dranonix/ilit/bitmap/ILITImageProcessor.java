/*
 * Loads bitmaps into ImageViews, first from the memory cache on the calling thread and otherwise
 * through a background task, then shows the result with an optional fade. While a task runs, the
 * view holds an AsyncDrawable that weakly references the task, so later calls can find it, reuse
 * it or cancel it. The task works in one of two modes, chosen by whether a callback Handler was
 * passed. With a Handler it uses the disk cache or processBitmap(Object), calls addBitmapToCache
 * and sends SUCESS_MESSAGE. Without one it decodes a file from the favorites folder, runs
 * processBitmap(Bitmap) and calls addBitmapToOnlyCache. Call setImageCache, setLoadingImage and
 * (for the int overload) setAdapter before loading.
 */
package com.dranonix.ilit.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.dranonix.ilit.utility.CommonResponseCode;
import com.dranonix.ilit.utility.ILITUtility;

import java.lang.ref.WeakReference;

public abstract class ILITImageProcessor implements CommonResponseCode{
	private static final String TAG = "LMGCImageProcessor";
	/**
	 * Turns a position into a data object for loadImage(int); stays null until setAdapter is
	 * called.
	 */
	protected ImageWorkerAdapter mImageWorkerAdapter;
	private ILITImageCacher mImageCache;
	private Bitmap mLoadingBitmap;
	/**
	 * Read by setImageBitmap when a result is shown; when false the bitmap is set directly with no
	 * transition.
	 */
	private boolean mFadeInBitmap = true;
	/**
	 * Checked before each background step and again in onPostExecute, so setting it true makes
	 * running tasks skip the remaining work and discard their result.
	 */
	private boolean mExitTasksEarly = false;
	private static final int FADE_IN_TIME = 200;
	
	/**
	 * @param context used for resources of the loading and loaded images
	 */
	protected ILITImageProcessor(Context context) {
		mContext = context;
		// Field initializers run before the constructor body, so options already exists here; a
		// sample size of 1 decodes favorites files at full resolution.
		options.inSampleSize = 1;
	}
	
	/**
	 For main UI handling of Gradecam Image Loading
	 * @param imageData
	 * @param imageView
	 * @param callbacHanlder
	 */
	public void loadImage(Object imageData, ImageView imageView, Handler callbacHanlder) {
		// Stays null when no cache is set, which forces the background path.
		Bitmap bitmap = null;
		
		// Generate the key over here for caching
		final String imageKey = ILITImageCacher.hashKeyForDisk(String.valueOf(imageData),false);
		
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(imageKey);
			ILITUtility.log(TAG, "addBitmapToCache loadImage get key "+imageKey+" "+bitmap);
		}
		
		// On a memory hit no task is started; the Handler, if any, gets the bitmap as the message
		// object at once.
		if( bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if( callbacHanlder != null) {
				callbacHanlder.obtainMessage( SUCESS_MESSAGE, bitmap).sendToTarget();
			}
		} 
		else if (cancelPotentialWork(imageData, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView,callbacHanlder);
			// The placeholder must be on the view before execute, because the task's
			// getAttachedImageView only accepts a view whose drawable points back to that task.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), mLoadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(imageData);
		}
	}
	
	/**
	 * Throws NullPointerException when no adapter is set; otherwise delegates with the adapter's
	 * item at that position.
	 */
	public void loadImage(int data, ImageView imageView, Handler handler) {
		if (mImageWorkerAdapter == null) {
			throw new NullPointerException("Data not set, must call setAdapter() first.");
		}
		loadImage(mImageWorkerAdapter.getItem(data), imageView, handler);
	}
	
	/**
	 * Passes a null Handler, which selects the favorites-file mode in the background task.
	 */
	public void loadImage(String data, ImageView imageView) {
		loadImage(data, imageView, null);
	}
	
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}
	
	public void setLoadingImage(int resId) {
		// Decodes synchronously on the calling thread.
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
	}
	
	public void setImageCache(ILITImageCacher cacheCallback) {
		mImageCache = cacheCallback;
	}
	
	public ILITImageCacher getImageCache() {
		return mImageCache;
	}
	
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}
	
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}
	
	/**
	 * Called in Handler mode when the disk cache misses; an OutOfMemoryError thrown here is caught
	 * by the task, which then clears the caches.
	 */
	protected abstract Bitmap processBitmap(Object data) throws OutOfMemoryError;

	/**
	 * Called in Handler-less mode to transform the bitmap decoded from the favorites file.
	 */
	protected abstract Bitmap processBitmap(Bitmap data) throws OutOfMemoryError;
	
	/**
	 * Does nothing when the view has no AsyncDrawable or its task was already garbage collected;
	 * otherwise cancels with thread interruption.
	 */
	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		
		if(bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel(true);
		}
	}
	
	/**
	 * Returns true if the current work has been canceled or if there was not work in
	 * progress on this image view.
	 * False otherwise
	 * 
	 * @param data
	 * @param imageView
	 * @return
	 * 
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		boolean work = true;

		if (bitmapWorkerTask != null) {
			// data is only assigned in doInBackground, so a task that has not started yet has null
			// here and is cancelled.
			final Object bitmapData = bitmapWorkerTask.data;
			// If BitmapData is not initialized or is different than the data being passed
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress.
				work = false;
			}
		}
		// No task associated with the imageView, or an existing task was cancelled
		return work;
	}
	
	/**
	 * The weak reference lets the drawable stay on the view without keeping a finished or
	 * abandoned task alive, so getBitmapWorkerTask can return null.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;
		
		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res,bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}
		
		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
	
	/**
	 * Returns null for a null view or any drawable that is not an AsyncDrawable.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if(imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if( drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
	
	/**
	 * Called when the processing is complete and the final bitmap should be set on the ImageView
	 * @param imageView
	 * @param bitmap
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		// The fade goes from transparent to the bitmap over FADE_IN_TIME milliseconds.
		if( mFadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable( new Drawable[]{
					new ColorDrawable( Color.TRANSPARENT),
					new BitmapDrawable( mContext.getResources(),bitmap)
			});
			imageView.setImageDrawable( new BitmapDrawable(mContext.getResources(),mLoadingBitmap));
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else
			imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * An inner class, so it reads the enclosing instance's cache, exit flag and decode options and
	 * calls its processBitmap hooks.
	 */
	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
    	 private Object data;
    	 private Handler callbackHandler;
    	 private final WeakReference<ImageView> imageViewReference;
    	 
    	 public BitmapWorkerTask(ImageView imageView,Handler handler) {
    	 	  callbackHandler = handler;
    		  imageViewReference = new WeakReference<ImageView>(imageView);
    	 }

    	@Override
    	protected Bitmap doInBackground(Object... params) {
	
    	        // Recorded here so cancelPotentialWork on the UI thread can compare it with newly
    	        // requested data.
    	        data = params[0];
    	        Bitmap bitmap = null;
    	        
    	        final String dataString = String.valueOf(data);
    	        boolean isItGif = ILITImageUtils.checekImageIfGif(dataString);
    	        
        		// The disk key depends on the GIF check of the same string.
        		final String key = ILITImageCacher.hashKeyForDisk(dataString,isItGif);
        		
        		try {
            		// Each step repeats the cancel, detach and exit checks, so a task that loses
            		// its view midway stops before doing more work.
            		if (mImageCache != null && !isCancelled() && getAttachedImageView() != null
        					&& !mExitTasksEarly && callbackHandler != null) {
            			bitmap = mImageCache.getBitmapFromDiskCache(key);
            		}

            		if (mImageCache != null && !isCancelled() && getAttachedImageView() != null
            				&& !mExitTasksEarly && callbackHandler == null) {
            			// Example: data "a.png" decodes <external storage>/gc/favorites/a.png;
            			// this branch also needs a non-null cache, though it does not use it.
            			bitmap = BitmapFactory.decodeFile( Environment.getExternalStorageDirectory().getPath() + "/gc/favorites/" + dataString, options);
            		}

        			//if bitmap is invalid or not availble in cache, process further
        			if (bitmap == null && !isCancelled() && getAttachedImageView() != null 
        					&& !mExitTasksEarly && callbackHandler != null) {
        				bitmap = processBitmap(params[0]);
        			}
        			
        			if( bitmap != null && callbackHandler == null) {
        				bitmap = processBitmap(bitmap);
        			}
        			
        			//if bitmap is now created add it to cache as well
        			if(bitmap != null && mImageCache != null && callbackHandler != null) {
        				ILITUtility.log(TAG, "addBitmapToCache set key  "+key+" "+bitmap);
        				
        				mImageCache.addBitmapToCache(key, bitmap);
        				
        				// GIF images are read back from the disk cache
        				if( dataString.contains("gif") || dataString.contains("GIF") ) {
        					bitmap = mImageCache.getBitmapFromDiskCache( key);
        					ILITUtility.log(TAG, "addBitmapToCache get key "+key+" "+bitmap);
        				}
        			}
        			
        			// Handler-less results are stored with addBitmapToOnlyCache rather than
        			// addBitmapToCache.
        			if( bitmap != null && mImageCache != null && callbackHandler == null) 
        				mImageCache.addBitmapToOnlyCache(key, bitmap);
        			
        		} catch( final OutOfMemoryError oom) {
        			// On out-of-memory any image cache is cleared and the handler gets 303. Other
        			// exceptions send 201. Either way, whatever bitmap was set before the failure
        			// is returned.
        			oom.printStackTrace();
        			if (mImageCache != null) mImageCache.clearCaches();
        			if( callbackHandler != null) callbackHandler.sendEmptyMessage(MEMORY_WARING_MESSAGE );
        		} catch( final Exception e) {
        			e.printStackTrace();
        			if( callbackHandler != null) callbackHandler.sendEmptyMessage(ERROR_MESSAGE );
        		}

    		// Null when every step was skipped or an error was caught.
    		return bitmap;
    	}
    	
    	 @Override  
    	protected void onPostExecute(Bitmap bitmap) {
	       	// A cancelled or early-exited task never touches the view.
	       	if( isCancelled() || mExitTasksEarly) bitmap = null;
	        // Null when the view is gone or now belongs to a newer task, which keeps recycled
	        // views from showing stale images.
	        final ImageView imageView = getAttachedImageView();
	        if( bitmap != null && imageView != null) {
	        	
	            // Both modes display the bitmap; only Handler mode also sends the success message.
	            if( callbackHandler != null) { 
	            	setImageBitmap( imageView, bitmap); 
	            	callbackHandler.obtainMessage(SUCESS_MESSAGE, bitmap).sendToTarget();	        
	            }
	            else setImageBitmap( imageView, bitmap);
	        	
	        }
    	}
    	
    	/**
    	 * Returns the view only while its current drawable still points to this exact task.
    	 */
    	private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask) return imageView;
			return null;
		}
    }
	
	/* MAIN BITMAP PROCESSING OPTIONS */
	private final BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Supplies the resources for the loading image and the drawables that are set; assigned in the
	 * constructor.
	 */
	protected Context mContext;
	
	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}
	
	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}
	
	/**
	 * Supplies items by position for loadImage(int).
	 */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int position);
		public abstract int getSize();
	}
}
