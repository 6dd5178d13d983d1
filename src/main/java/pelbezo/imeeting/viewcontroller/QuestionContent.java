package pelbezo.imeeting.viewcontroller;

import android.widget.TextView;

import java.util.ArrayList;

import pelbezo.common.HoverButton;

/**
 * One class-test question on the answer sheet: its type (1 single, 2 multiple, 3 judge), its
 * title view and its option buttons in option order.
 */
class QuestionContent
{
	byte quesType;
	TextView questxV = null;
	ArrayList<HoverButton>	quesBtn = new ArrayList<HoverButton>();
}
