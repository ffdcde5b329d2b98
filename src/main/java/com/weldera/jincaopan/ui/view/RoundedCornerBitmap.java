/*
 * Draws the view's image stretched to the full view size and clipped to a rectangle with rounded
 * corners. A Drawable that is not a BitmapDrawable is first rendered into a new view-sized bitmap
 * on every draw. The result is painted through a BitmapShader and does not call ImageView's own
 * onDraw, so scaleType has no effect.
 */
package com.weldera.jincaopan.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片(头像)：把图片缩放到控件大小并以圆角绘制
 */
public class RoundedCornerBitmap extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();

	public RoundedCornerBitmap(Context context) {
		super(context);
	}

	public RoundedCornerBitmap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// Nothing is drawn until there is an image and the view has been laid out.
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(c);
		}
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// FILL maps the whole bitmap onto the view without keeping its aspect ratio; a 200×100
		// bitmap in a 100×100 view is scaled by 0.5 horizontally and 1 vertically.
		mMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new RectF(0, 0, w, h), Matrix.ScaleToFit.FILL);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		mRect.set(0, 0, w, h);
		// The corner radius is a sixth of the shorter side; in a 120×90 view it is 15 px.
		float radius = Math.min(w, h) / 6f;
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
	}
}
