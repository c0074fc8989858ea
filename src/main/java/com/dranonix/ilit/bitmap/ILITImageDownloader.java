/*
 * Turns a load's data into a bitmap no larger than needed. Each source is decoded twice: first for
 * its bounds only, then with the sample size that ILITBitmapUitility.calculateInSampleSize picks
 * from those bounds. download reads a remote image fully into memory first, so both passes decode
 * the same bytes; a local path is decoded straight from the file each time.
 */
package com.dranonix.ilit.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dranonix.ilit.utility.ILITBitmapUitility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image from an http(s) URL or reads it from a file path (a "file://" prefix is
 * dropped), decoding it down-sampled by a power of two towards maxSize x maxSize.
 */
public class ILITImageDownloader extends ILITImageProcessor {
	/**
	 * Passed as both the requested width and height, so the sample size is chosen as for a maxSize
	 * x maxSize box.
	 */
	private int maxSize;

	public ILITImageDownloader(Context context, int maxSize) {
		super(context);
		this.maxSize = maxSize;
	}

	@Override
	protected Bitmap processBitmap(Object data) throws OutOfMemoryError {
		String path = String.valueOf(data);
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (path.startsWith("http://") || path.startsWith("https://")) {
			byte[] bytes = download(path);
			options.inJustDecodeBounds = true;
			// This bounds pass allocates no pixels; it only fills outWidth and outHeight. Example:
			// 4000x3000 with maxSize 500 gives sample size 4, so the result is 1000x750.
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			options.inSampleSize = ILITBitmapUitility.calculateInSampleSize(options.outWidth, options.outHeight, maxSize, maxSize);
			options.inJustDecodeBounds = false;
			// Bytes that are not an image leave outWidth at -1. The sample size then stays 1, and
			// this decode returns null.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		}
		if (path.startsWith("file://")) {
			// Turns a file URL into a plain path for decodeFile.
			path = path.substring("file://".length());
		}
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = ILITBitmapUitility.calculateInSampleSize(options.outWidth, options.outHeight, maxSize, maxSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The favorites image, already decoded at full size, is kept as it is.
	 */
	@Override
	protected Bitmap processBitmap(Bitmap data) throws OutOfMemoryError {
		return data;
	}

	/**
	 * A failed download throws, so the processor reports it to the load's handler (201).
	 */
	private byte[] download(String urlString) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			// getInputStream throws IOException when the server answers with an HTTP error status,
			// and that ends up as the RuntimeException below.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 8 KB chunks until end of stream, keeping the whole body in memory.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (connection != null) {
				// Runs whether the read succeeded or threw.
				connection.disconnect();
			}
		}
	}
}
