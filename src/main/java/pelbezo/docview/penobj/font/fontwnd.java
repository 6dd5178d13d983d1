package pelbezo.docview.penobj.font;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.PopupWindow;

import pelbezo.docview.DocUtil;
import pelbezo.imeeting.R;

/**
 * Font window of the text tool: size and style (bold, italic, underline, strike-through) go into
 * DocUtil.Text_* when OK is pressed, then the document view is redrawn.
 */
public class fontwnd extends PopupWindow {
	public fontwnd(Context context, View content, int width, int height, final View docView) {
		super(content, width, height, true);
		final SeekBar size = (SeekBar) content.findViewById(R.id.font_size);
		final CheckBox bold = (CheckBox) content.findViewById(R.id.font_bold);
		final CheckBox italic = (CheckBox) content.findViewById(R.id.font_italic);
		final CheckBox underline = (CheckBox) content.findViewById(R.id.font_underline);
		final CheckBox strike = (CheckBox) content.findViewById(R.id.font_strike);
		size.setProgress((int) DocUtil.Text_Size);
		bold.setChecked(DocUtil.Text_Shape % 100 / 10 == 1);
		italic.setChecked(DocUtil.Text_Shape % 10 == 1);
		underline.setChecked(DocUtil.Text_Effect % 10 == 1);
		strike.setChecked(DocUtil.Text_Effect % 100 / 10 == 1);
		((Button) content.findViewById(R.id.font_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same digits as the views read: ones italic/underline, tens bold/strike-through.
				DocUtil.Text_Size = Math.max(8, size.getProgress());
				DocUtil.Text_Shape = (bold.isChecked() ? 10 : 0) + (italic.isChecked() ? 1 : 0);
				DocUtil.Text_Effect = (strike.isChecked() ? 10 : 0) + (underline.isChecked() ? 1 : 0);
				docView.postInvalidate();
				dismiss();
			}
		});
	}
}
