/*
 * Draws one image from a stream, either an animated Movie or a still Bitmap, stretched to the
 * image size while the view measures at the display size. setGifImage tries a Movie first and
 * falls back to a Bitmap when it decodes no Movie or one of zero length. While a Movie plays,
 * onDraw keeps invalidating so that every frame is redrawn.
 */
package com.jalnotra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image stream scaled to the image size, in a view of the display size. An animated GIF
 * plays.
 */
public class GifView extends View {
	private Movie movie = null;
	private Bitmap bitmap = null;
	private long movieStart = 0;
	private int displayWidth, displayHeight, imageWidth, imageHeight;

	public GifView(Context context) {
		super(context);
	}

	/**
	 * The stream is read from its start, even when it has been read before.
	 */
	public void setGifImage(InputStream stream) {
		try {
			// Rewinding needs a stream that supports reset; the second reset undoes what the Movie
			// attempt consumed.
			stream.reset();
			movie = Movie.decodeStream(stream);
			if (movie == null || movie.duration() == 0) {
				movie = null;
				stream.reset();
				bitmap = BitmapFactory.decodeStream(stream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		invalidate();
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		requestLayout();
	}

	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
		invalidate();
	}

	public void deinit() {
		movie = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent constraints are ignored; before setDisplaySize is called the view is 0x0.
		setMeasuredDimension(displayWidth, displayHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			// Elapsed time modulo duration loops the animation; 2500 ms into a 1000 ms GIF shows
			// its 500 ms frame.
			movie.setTime((int) ((now - movieStart) % movie.duration()));
			// Scales the GIF's own size onto the image size; a 300x250 GIF with a 600x500 image
			// draws at 2x.
			canvas.scale((float) imageWidth / movie.width(), (float) imageHeight / movie.height());
			movie.draw(canvas, 0, 0);
			invalidate();
		} else if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, imageWidth, imageHeight), null);
		}
	}
}
