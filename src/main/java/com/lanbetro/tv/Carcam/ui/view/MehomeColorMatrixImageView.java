/*
 * Draws one bitmap at its top-left corner through a paint that carries a color-matrix filter. Each
 * constructor loads a bundled drawable as the starting bitmap. setBitmap swaps the bitmap without
 * redrawing, so a redraw needs justInvalidate or gogo; gogo installs a new matrix and redraws.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.lanbetro.tv.Carcam.R;

public class MehomeColorMatrixImageView extends View {
	private Paint mPaint;
	/**
	 * One ColorMatrix reused across gogo calls, and each call overwrites all of it.
	 */
	private ColorMatrix cm = new ColorMatrix();
	private Bitmap bitmap = null;
	private Context ctx;
	public MehomeColorMatrixImageView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		ctx = context;
		init();
	}

	public MehomeColorMatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		init();
	}

	public MehomeColorMatrixImageView(Context context) {
		super(context);
		ctx = context;
		init();
	}

	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	private void init() {
		bitmap = ((BitmapDrawable) ctx.getResources().getDrawable(R.drawable.angelababy)).getBitmap();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void justInvalidate(){
		invalidate();
	}
	/**
	 * ff is read as a 4x5 color matrix in row-major order, so it needs at least 20 values; a new
	 * filter object is built on each call so the paint picks up the change.
	 */
	public void gogo(float[] ff) {
		cm.set(ff);
		mPaint.setColorFilter(new ColorMatrixColorFilter(cm));
		invalidate();
	}

	@Override
	 protected void onDraw(Canvas canvas) {
		// The bitmap is drawn unscaled at (0,0), so one larger than the view is clipped and a
		// smaller one leaves the rest of the view undrawn.
		canvas.drawBitmap(bitmap, 0, 0, mPaint);

		super.onDraw(canvas);
	}
}
