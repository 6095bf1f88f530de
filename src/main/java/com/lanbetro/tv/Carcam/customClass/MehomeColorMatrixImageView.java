/*
 * Custom view that draws a bitmap at its top-left corner through a paint whose color filter is
 * rebuilt from a color matrix on each gogo call. Every constructor loads a default drawable
 * resource into the bitmap, which setBitmap can replace. setBitmap does not redraw by itself, so
 * callers follow it with justInvalidate or gogo.
 */
package com.lanbetro.tv.Carcam.customClass;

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
	private Context ctx;
	private Bitmap bitmap = null;
	private ColorMatrix cm = new ColorMatrix();
	private Paint mPaint;

	public MehomeColorMatrixImageView(Context context) {
		super(context);
		ctx = context;
		init();
	}

	public MehomeColorMatrixImageView(Context context, AttributeSet attrs) {
		super(context,  attrs);
		ctx = context;
		init();
	}

	public MehomeColorMatrixImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		init();
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}

	private void init() {
		// The cast assumes the resource decodes to a BitmapDrawable.
		bitmap = ((BitmapDrawable) ctx.getResources().getDrawable(
				R.drawable.angelababy)).getBitmap();
		 mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void justInvalidate() {
		invalidate();
	}
	
	//设置颜色矩阵并重绘
	public void gogo(float[] array){
		// ColorMatrix.set needs at least 20 values, read as four rows of five.
		cm.set(array);
		mPaint.setColorFilter(new ColorMatrixColorFilter(cm));
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, mPaint);
		super.onDraw(canvas);
	}
}
