package pelbezo.docview;

/**
 * Colour choice callback of the document screen.
 */
public class ColorPickerDialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
}
