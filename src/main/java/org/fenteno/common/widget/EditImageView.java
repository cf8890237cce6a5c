package org.fenteno.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.fenteno.common.util.BitmapUtil;

/**
 * 在图片上涂画的控件. The image is shown whole and centred; touch strokes are kept in image
 * coordinates, each with its own copy of the paint set when it began, so saveImage writes them
 * onto the image at its own size.
 */
public class EditImageView extends View {

	private static class Stroke {
		Path path = new Path();
		Paint paint;
	}

	private Bitmap bitmap;
	private Paint paint;
	private List<Stroke> strokes = new ArrayList<Stroke>();
	private Stroke currentStroke;

	/**
	 * Image coordinates to view coordinates, and back.
	 */
	private Matrix matrix = new Matrix();
	private Matrix inverse = new Matrix();
	private float[] point = new float[2];

	public EditImageView(Context context) {
		super(context);
	}

	public EditImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the image. Strokes drawn on a previous image are dropped.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		strokes.clear();
		currentStroke = null;
		invalidate();
	}

	/**
	 * Decodes the stream, closes it and shows the image.
	 */
	public void setBitmap(InputStream in) {
		Bitmap decoded = BitmapUtil.loadBitmap(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		setBitmap(decoded);
	}

	/**
	 * The paint for strokes begun from now on. Strokes already drawn keep their own copy.
	 */
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * 撤销最后一笔
	 */
	public void undo() {
		if (!strokes.isEmpty()) {
			strokes.remove(strokes.size() - 1);
			currentStroke = null;
			invalidate();
		}
	}

	/**
	 * 清除所有笔画
	 */
	public void clearImage() {
		strokes.clear();
		currentStroke = null;
		invalidate();
	}

	/**
	 * Writes the image with its strokes to path as JPEG. Without an image nothing is written.
	 */
	public void saveImage(String path) {
		if (bitmap == null) {
			return;
		}
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		drawImage(new Canvas(result));

		// A gallery photo may be saved into a folder that nothing has created yet.
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			result.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			result.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		updateMatrix();
		canvas.save();
		canvas.concat(matrix);
		drawImage(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		float scale = updateMatrix();
		point[0] = event.getX();
		point[1] = event.getY();
		inverse.mapPoints(point);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			currentStroke = new Stroke();
			currentStroke.paint = new Paint(paint);
			// The width is meant as seen on screen. For example 16 px over an image shown at half
			// size is 32 image pixels.
			currentStroke.paint.setStrokeWidth(paint.getStrokeWidth() / scale);
			currentStroke.path.moveTo(point[0], point[1]);
			strokes.add(currentStroke);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (currentStroke != null) {
				currentStroke.path.lineTo(point[0], point[1]);
			}
			break;
		}
		invalidate();
		return true;
	}

	private void drawImage(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
		for (Stroke stroke : strokes) {
			canvas.drawPath(stroke.path, stroke.paint);
		}
	}

	/**
	 * Fits the image into the view keeping its proportions, centred. Returns the scale.
	 */
	private float updateMatrix() {
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		matrix.invert(inverse);
		return scale;
	}
}
