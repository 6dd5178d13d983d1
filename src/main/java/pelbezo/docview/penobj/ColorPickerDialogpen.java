/*
 * Shows ten pen colours as a row of 48 by 48 pixel swatches; a tap passes that swatch's colour to
 * the listener and closes the dialog.
 */
package pelbezo.docview.penobj;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Pen colour picker: a row of colour swatches; the chosen one goes to the listener and closes the
 * dialog. The initial colour is drawn with a frame.
 */
public class ColorPickerDialogpen extends Dialog {
	/**
	 * Gets the chosen colour as an int once per tap, before the dialog is dismissed.
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private static final int[] COLORS = { Color.BLACK, Color.RED, Color.rgb(255, 128, 0), Color.YELLOW,
			Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.GRAY, Color.WHITE };

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialogpen(Context context, int initialColor, String title, OnColorChangedListener listener) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
		setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout row = new LinearLayout(getContext());
		for (final int color : COLORS) {
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			// Exact int equality, alpha included, marks the initial swatch with 4 pixels of
			// padding; a colour not in the list marks none.
			if (color == mInitialColor)
				swatch.setPadding(4, 4, 4, 4);
			// The final loop variable gives each listener its own colour; a null listener makes
			// the tap throw.
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.colorChanged(color);
					dismiss();
				}
			});
			// Sizes are raw pixels, not scaled by screen density.
			row.addView(swatch, new LinearLayout.LayoutParams(48, 48));
		}
		setContentView(row);
	}
}
