/*
 * Supplies the rows of the question broadcast list. A position is turned into a question ID
 * through m_IndexItems, and the ID into a per-question map holding an AskQuestionInfo under
 * "askQuestionInfo" and an optional Boolean under "TextAnsShow". getView builds or reuses an
 * AskQuestionLayout row, caches its child views in a ListItemView tag, and styles them from the
 * question's state and the app's teacher pad or phone mode. AskQuestionMgr supplies each
 * question's follow status, and a press on the count button sends a PDU and runs countAnimSet.
 */
package pelbezo.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pelbezo.common.HoverButton;
import pelbezo.common.VPUtils;
import pelbezo.imeeting.R;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.AskQuestionViewController;
import pelbezo.mtmgr.PDU.AskQuestionInfo;

/**
 * 问题广播列表适配器
 * 
 */
public class AskQuestionAdapter extends BaseAdapter {
	/**
	 * Per-question data keyed by question ID; getView reads each entry and writes it back under
	 * the same key.
	 */
	private Map<Integer, Map<String, Object>> m_MapItems;
	/**
	 * Display order of question IDs; its size is the row count, so every ID here needs an entry in
	 * m_MapItems.
	 */
	private List<Integer> m_IndexItems;
	AskQuestionViewController m_pVC = null;
	private LayoutInflater m_listContainer; // 视图容器
	private Context m_context = null;

	/**
	 * One-based selected row (row position plus one); -1 matches no row, so no row is highlighted.
	 */
	private int m_selectedItem = -1;

	/**
	 * Stores the caller's map and list by reference, so the caller can change them and then call
	 * onNotifyDataSetChanged.
	 */
	public AskQuestionAdapter(Context context,
			Map<Integer, Map<String, Object>> MapItems,
			List<Integer> IndexItems, AskQuestionViewController pVC) {
		m_pVC = pVC;
		m_context = context;
		m_listContainer = LayoutInflater.from(context);
		m_IndexItems = IndexItems;
		m_MapItems = MapItems;
	}

	public int getCount() {
		return m_IndexItems.size();
	}

	public Object getItem(int position) {
		return m_MapItems.get(m_IndexItems.get(position));
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Without a view controller there is nothing to build the status view, so no row is
		// produced.
		if (m_pVC == null) {
			return null;
		}

		ListItemView listItemView = null;
		// A new row is inflated only when there is no recycled view; its child lookups are cached
		// in the tag so reuse skips findViewById.
		if (convertView == null) {

			listItemView = new ListItemView();
			convertView = new AskQuestionLayout(m_context);
			listItemView.tvContent = (TextView) convertView
					.findViewById(R.id.questioninfo);
			listItemView.StatusLayout = (LinearLayout) convertView
					.findViewById(R.id.onequestionstatusview);
			listItemView.Blanklayout0 = (LinearLayout) convertView
					.findViewById(R.id.firstblank);
			listItemView.Blanklayout1 = (LinearLayout) convertView
					.findViewById(R.id.otherblank);
			listItemView.qsCountlayout = (RelativeLayout) convertView
					.findViewById(R.id.countlayout);
			listItemView.line = (ImageView) convertView.findViewById(R.id.driveline);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Only the first row shows the first-blank spacer; every later row shows the other spacer.
		if (position == 0) {
			listItemView.Blanklayout0.setVisibility(View.VISIBLE);
			listItemView.Blanklayout1.setVisibility(View.GONE);
		} else {
			listItemView.Blanklayout0.setVisibility(View.GONE);
			listItemView.Blanklayout1.setVisibility(View.VISIBLE);
		}

		Integer qsInfoID = m_IndexItems.get(position);
		Map map = (Map) m_MapItems.get(qsInfoID);
		AskQuestionInfo qsInfo = (AskQuestionInfo) map.get("askQuestionInfo");
		Boolean isShowAns = (Boolean)map.get("TextAnsShow");
		// A map without an AskQuestionInfo yields no row.
		if (qsInfo == null) {
			return null;
		}
		// The row's view ID is set to the question ID.
		convertView.setId(qsInfo.m_dwQuesID);

		listItemView.tvContent.setText(qsInfo.m_content);

		m_pVC.insertOneQuestionStatusView(listItemView.qsCountlayout,
				listItemView.StatusLayout, position);

		SpannableStringBuilder ssContent = new SpannableStringBuilder();
		String strSolve = "";
		// State 2 puts the first label in front of the content in green and state 1 puts the
		// second label there in orange; each span covers only the label, from length minus label
		// length to length, so the appended content keeps the normal colour.
		if (qsInfo.m_bState == 2) {
			strSolve = "【已解答】";
			ssContent.append(strSolve);
			ssContent.setSpan(
					new ForegroundColorSpan(Color.rgb(102, 204, 102)),
					ssContent.length() - strSolve.length(), ssContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ssContent.append(qsInfo.m_content);
			listItemView.tvContent.setText(ssContent);
		} else if (qsInfo.m_bState == 1) {
			strSolve = "【解答中】";
			ssContent.append(strSolve);
			ssContent.setSpan(
					new ForegroundColorSpan(Color.rgb(255, 0x91, 0x16)),
					ssContent.length() - strSolve.length(), ssContent.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ssContent.append(qsInfo.m_content);
			listItemView.tvContent.setText(ssContent);
		} else {
			listItemView.tvContent.setText(qsInfo.m_content);
		}

		if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
			listItemView.tvContent
					.setTextColor(AskQuestionViewController.TEXTCOLOR_T);
		} else {
			listItemView.tvContent
					.setTextColor(AskQuestionViewController.TEXTCOLOR);
		}
		
		if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
			listItemView.line
					.setBackgroundColor(AskQuestionViewController.LINECOLOR_T);
		} else {
			listItemView.line
					.setBackgroundColor(AskQuestionViewController.LINECOLOR);
		}

		final HoverButton hbtnQuestionCount = (HoverButton)listItemView.qsCountlayout.findViewById(R.id.btn_quescounttimes);
		// The count button shows only while AskQuestionMgr reports the question as not yet marked;
		// otherwise any running animation is cleared before hiding it.
		if(qsInfo != null && (!(AskQuestionMgr.getInstance().getOneAskQsAboutStatus(qsInfo.m_dwQuesID)))) {
			hbtnQuestionCount.setVisibility(View.VISIBLE);
		} else {
			hbtnQuestionCount.clearAnimation();
			hbtnQuestionCount.setVisibility(View.GONE);
		}
		
		// In either teacher mode the count button is always hidden, overriding the check above.
		if (iMeetingApp.getInstance().isTeacherPadMode() 
				|| iMeetingApp.getInstance().isTeacherPhoneMode()) {
			hbtnQuestionCount.setVisibility(View.GONE);
		}
		
		if (hbtnQuestionCount != null) {
			final TextView aboutTimeTxView = (TextView) listItemView.StatusLayout
					.findViewById(R.id.askques_showabouttimes);
			hbtnQuestionCount.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts on ACTION_DOWN only, and the question ID is read back from the button
					// through getCripShort.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						HoverButton hButton = (HoverButton)v;
						int questionId = hButton.getCripShort();
						AskQuestionInfo qtInfo = AskQuestionMgr.getInstance().getQsInfoByID(questionId);
						// The PDU is sent and the animation run only for a known, unmarked
						// question whose state is not 2; dealAskQsAboutMap is still called on
						// every press.
						if(qtInfo != null 
								&& (!(AskQuestionMgr.getInstance().getOneAskQsAboutStatus(questionId)))
								&& qtInfo.m_bState != 2) {
							AskQuestionMgr.getInstance().sendQuesPdu(3, 
								questionId, "", (byte)0);
							
							countAnimSet(hbtnQuestionCount, aboutTimeTxView);
						} 
						AskQuestionMgr.getInstance().dealAskQsAboutMap(questionId, false, true);
					}
					// Returning false leaves the touch unconsumed, so the button's own handling
					// still runs.
					return false;
				}
			});
		}
		
		TextView TextAns = (TextView)listItemView.StatusLayout.findViewById(R.id.textanswercontent);
		HoverButton hbtnTextAnswer = (HoverButton)listItemView.StatusLayout.findViewById(R.id.btn_textanswerquestion123);
 		String btnText = hbtnTextAnswer.getText().toString();
 		if (isShowAns == null) {
			isShowAns = false;
		}
 		
 		
 		// The answer text is shown only when m_bTextState is 2. The button's current text decides
 		// the branch: with the expand label, the TextAnsShow flag (null counts as false) shows the
 		// answer and switches the button to the collapse label, or hides it. With any other label
 		// the answer's visibility is left unchanged.
 		if (qsInfo.m_bTextState == 2) {
 			if (btnText.equals("展开回复")) {
 	 			if(isShowAns)
 	 			{
 	 				TextAns.setVisibility(View.VISIBLE);
 	 				if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
 	 					TextAns.setTextColor(AskQuestionViewController.ANSWERTEXTCOLOR_T);
 	 					TextAns.setBackgroundResource(R.drawable.bg_answer_t);
 	 				} else {
 	 					TextAns.setTextColor(AskQuestionViewController.ANSWERTEXTCOLOR);
 	 					TextAns.setBackgroundResource(R.drawable.bg_answer);
 	 				}
 	 				hbtnTextAnswer.setText("收起回复");
 	 			}
 	 			else {
 	 				TextAns.setVisibility(View.GONE);
 	 				hbtnTextAnswer.setText("展开回复");
 	 			}
 	 		}
 		} else {
 			TextAns.setVisibility(View.GONE);
 		}
		
		final HoverButton hbtnAnswer = (HoverButton) listItemView.StatusLayout
				.findViewById(R.id.btn_answer);
		// The answer button is for teacher modes only, and there only while m_bState is 0.
		if (!iMeetingApp.getInstance().isTeacherPadMode() && 
				!iMeetingApp.getInstance().isTeacherPhoneMode()) {
			hbtnAnswer.setVisibility(View.GONE);
		} else {
			if (qsInfo.m_bState == 0) {
				hbtnAnswer.setVisibility(View.VISIBLE);
			} else {
				hbtnAnswer.setVisibility(View.GONE);
			}
		}

		if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
			hbtnAnswer.setTextColor(AskQuestionViewController.BUTTONTEXTCOLOR_T);
		} else {
			hbtnAnswer.setTextColor(AskQuestionViewController.BUTTONTEXTCOLOR);
		}
		
		final TextView aboutTimeTxView = (TextView) listItemView.StatusLayout
				.findViewById(R.id.askques_showabouttimes);
		
		// The follow-count label keeps 40dp of right margin while the count button is visible and
		// 15dp once it is gone; its animation is cleared first so a reused row does not keep the
		// offset from countAnimSet.
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)aboutTimeTxView.getLayoutParams();
		if (hbtnQuestionCount.getVisibility() == View.GONE) {
			aboutTimeTxView.clearAnimation();
			params.rightMargin = (int)VPUtils.dip2px(15);
		} else {
			aboutTimeTxView.clearAnimation();
			params.rightMargin = (int)VPUtils.dip2px(40);
		}
		aboutTimeTxView.setLayoutParams(params);
		
		// Restores full alpha and sets the button's vertical offset to the label's, undoing the
		// fade and rise a reused row may still carry from countAnimSet.
		if (hbtnQuestionCount.getVisibility() == View.VISIBLE) {
			float nY = aboutTimeTxView.getTranslationY();
			hbtnQuestionCount.setAlpha(1f);
			hbtnQuestionCount.setTranslationY(nY);
		}

		m_MapItems.put(qsInfoID, map);

		RelativeLayout Layout = (RelativeLayout) convertView
				.findViewById(R.id.onequestion_item_layout);
		// Compared with position + 1 because m_selectedItem is one-based; for example,
		// setSelectedItem(3) highlights the row at position 2.
		if (m_selectedItem == position + 1) {
			int bkgColor = iMeetingApp.getInstance().getColor(
					R.color.vp_bg_cell_sel);
			if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
				bkgColor = iMeetingApp.getInstance().getColor(
						R.color.vp_bg_cell_t_sel);
			}
			Layout.setBackgroundColor(bkgColor);
		} else {
			if (iMeetingApp.getInstance().isTeacherPhoneMode()) {
				Layout.setBackgroundColor(AskQuestionViewController.BACKCOLOR_T);
			} else {
				Layout.setBackgroundColor(AskQuestionViewController.BACKCOLOR);
			}
		}
		return convertView;
	}
	
	/**
	 * Over 500 ms the count button rises from its current offset to -80 px while fading from 1 to
	 * 0, and is set to GONE when the set ends. The label beside it slides right by the button's
	 * width plus 10 dp and stays there (fill after), taking the space the button leaves; getView
	 * clears that offset when the row is bound again.
	 */
	private void countAnimSet(final HoverButton hButton, TextView aboutTextView) {
		
		float nY = hButton.getTranslationY();
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(hButton, "translationY", nY, -80f);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(hButton, "alpha", 1f, 0f);
		
		AnimatorSet countAnimatorSet = new AnimatorSet();
		countAnimatorSet.setDuration(500);
		countAnimatorSet.play(animator1).with(animator2);
		countAnimatorSet.start();
		// The listener is added after start, but the end callback still fires, because the set
		// finishes after 500 ms.
		countAnimatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				hButton.clearAnimation();
				hButton.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		int xPos = hButton.getWidth() + (int)VPUtils.dip2px(10);
		
		TranslateAnimation transAnimation = new TranslateAnimation(0, xPos , 0, 0);
		transAnimation.setDuration(500);
		transAnimation.setFillAfter(true);
		aboutTextView.startAnimation(transAnimation);
	}
	
	/**
	 * Child views of one row, found once and kept as the row's tag.
	 */
	public final class ListItemView { // 自定义控件集合
		public TextView tvContent;
		public LinearLayout StatusLayout;
		public LinearLayout Blanklayout0;
		public LinearLayout Blanklayout1;
		public RelativeLayout qsCountlayout;
		public ImageView line;
	}

	/**
	 * Expects the one-based row index; pass -1 to clear the highlight.
	 */
	public void setSelectedItem(int position) {
		m_selectedItem = position;
	}
	
	public void onNotifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
