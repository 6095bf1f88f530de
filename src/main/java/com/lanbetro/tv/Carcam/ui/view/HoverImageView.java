/*
 * Rebuilds both shape paths when the size changes and again on every draw, so a subclass shape or
 * a new border width takes effect at once. onDraw clips to the bound path and lets ImageView draw
 * the image. While the view is pressed it lays the hover colour over the image, then removes the
 * clip and strokes the border on top.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 类描述：按形状裁剪的 ImageView。图像裁剪到 buildBoundPath 给出的形状内，沿 buildBorderPath
 * 画边框，按下时在形状内盖一层半透明色。子类（如 RoundImageView）重写这两个方法给出形状。
 */
public class HoverImageView extends ImageView {

	private final Path boundPath = new Path();
	private final Path borderPath = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float borderWidth = 0f;
	private int borderColor = Color.WHITE;
	private int hoverColor = 0x33000000;

	public HoverImageView(Context context) {
		super(context);
		init();
	}

	public HoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HoverImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		hoverPaint.setStyle(Paint.Style.FILL);
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	public void setHoverColor(int hoverColor) {
		this.hoverColor = hoverColor;
		invalidate();
	}

	/**
	 * 图像的裁剪形状，默认为整个控件
	 */
	public void buildBoundPath(Path borderPath) {
		// The path is reset first so that shapes from an earlier size are not kept.
		borderPath.reset();
		borderPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
	}

	/**
	 * 边框的形状，默认为向内缩进半个边框宽的矩形
	 */
	public void buildBorderPath(Path borderPath) {
		// A stroke straddles its path, so insetting by half the width keeps the stroke inside the
		// view; a width of 4 puts the path at 2 and the stroke from 0 to 4.
		float half = getBorderWidth() * 0.5f;
		borderPath.reset();
		borderPath.addRect(half, half, getWidth() - half, getHeight() - half, Path.Direction.CW);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		buildBoundPath(boundPath);
		buildBorderPath(borderPath);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redrawing on each state change makes the pressed overlay appear and clear with the
		// touch.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn, not even the image, while the view has zero width or height.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		buildBoundPath(boundPath);
		buildBorderPath(borderPath);
		int save = canvas.save();
		canvas.clipPath(boundPath);
		super.onDraw(canvas);
		if (isPressed()) {
			hoverPaint.setColor(hoverColor);
			canvas.drawPath(boundPath, hoverPaint);
		}
		// The clip is dropped before the border is drawn, so the stroke is not cut by the image
		// shape.
		canvas.restoreToCount(save);
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawPath(borderPath, borderPaint);
		}
	}
}
