package com.prilevex.usedcar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.prilevex.usedcar.R;

import org.fenteno.common.util.DimensionUtil;

/**
 * Lets the user change the pen's colour and width. Each change is handed to the listener as a
 * new Paint, copied from the previous one with only that change applied.
 */
public class PaintDialog extends Dialog {

	public interface OnPaintChangedListener {
		public void onPaintChanged(Paint paint);
	}

	/**
	 * Pen colours offered: black, red, yellow, green and blue.
	 */
	private static final int[] COLORS = { 0xFF000000, 0xFFFF0000, 0xFFFFCC00, 0xFF00AA00, 0xFF0066FF };

	/**
	 * The width bar runs from 1 dp (progress 0) to this many dp.
	 */
	private static final int MAX_WIDTH_DP = 30;

	private OnPaintChangedListener listener;

	private Paint paint;

	public PaintDialog(Context context) {
		super(context);
	}

	public void setOnPaintChangedListener(OnPaintChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the colour buttons and the width bar from the given paint, then shows the dialog.
	 */
	public void initDialog(final Context context, Paint paint) {
		this.paint = paint;
		setTitle(R.string.paint_title);
		setContentView(R.layout.dialog_paint);

		LinearLayout colorsView = (LinearLayout) findViewById(R.id.paint_colors);
		int size = (int) DimensionUtil.dpToPx(context, 36);
		int margin = (int) DimensionUtil.dpToPx(context, 4);
		for (final int color : COLORS) {
			View colorView = new View(context);
			colorView.setBackgroundColor(color);
			colorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Paint changed = new Paint(PaintDialog.this.paint);
					changed.setColor(color);
					paintChanged(changed);
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(margin, margin, margin, margin);
			colorsView.addView(colorView, params);
		}

		SeekBar widthBar = (SeekBar) findViewById(R.id.paint_width);
		widthBar.setMax(MAX_WIDTH_DP - 1);
		// For example 16 px at density 2.0 is 8 dp, which is progress 7.
		widthBar.setProgress(Math.round(DimensionUtil.pxToDp(context, (int) paint.getStrokeWidth())) - 1);
		widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					Paint changed = new Paint(PaintDialog.this.paint);
					changed.setStrokeWidth(DimensionUtil.dpToPx(context, progress + 1));
					paintChanged(changed);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		show();
	}

	private void paintChanged(Paint changed) {
		paint = changed;
		listener.onPaintChanged(changed);
	}
}
