/*
 * A single shared instance links the net object service to the vote view for this client.
 * startInital registers it as the service callback, onLoginOK requests vote objects, and
 * onNObjRecvObj adopts a received CVoteNetObject and registers as its event listener. Status
 * changes on that object then drive tips and view updates. m_bVoted caches whether this user has
 * already answered; it is reset for each newly received object and by myInit, and set by canVote,
 * hasMyAnswer and submitAnswer.
 */
package pelbezo.vote;

import java.util.List;

import pelbezo.common.VPLog;
import pelbezo.imeeting.MeetingMgr;
import pelbezo.imeeting.UserMgr;
import pelbezo.imeeting.iMeetingApp;
import pelbezo.imeeting.viewcontroller.VoteViewController;
import pelbezo.netobj.INetObjCallback;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObjInfo;
import pelbezo.netobj.NetObject;

public class VoteMgr implements INetObjCallback, IVoteEvent {

	private static VoteMgr _instance = new VoteMgr();
	
	/**
	 * These match the literal 1 and 2 that the status checks below compare against.
	 */
	public static final byte VOTE_STATUS_NODEF = 0;
	public static final byte VOTE_STATUS_VOTING = 1;
	public static final byte VOTE_STATUS_CLOSE = 2;
	
	private INetObjClient m_NetObjService = null;
	private CVoteNetObject m_pVoteNetObj = null;
	private boolean m_bInitialized = false;
	private boolean m_bVoted = false;
	
	private VoteViewController m_pVC = null;
	
	public static VoteMgr getInstance()
	{
		return _instance;
	}

	/**
	 * Drops the service, object and view references, so startInital must run again before
	 * onLoginOK, which dereferences the service.
	 */
	public void myInit()
	{
		m_NetObjService = null;
		m_pVoteNetObj = null;
		m_bInitialized = false;
		m_bVoted = false;
		m_pVC = null;
	}
	
	public void leaveMeeting()
	{
		myInit();
	}
	
	public void startInital(INetObjClient netObjService)
	{
		VPLog.log("startInital");
		if(netObjService != null)
		{
			m_NetObjService = netObjService;

			m_NetObjService.setCallback(this);
		}
	}
	
	public void onLoginOK()
	{
		VPLog.log("onLoginOK");
		// Only clients in iMeeting mode whose user is neither manager nor assister request the
		// vote object here.
		if(iMeetingApp.getInstance().isIMeetingMode() && false == UserMgr.getInstance().isManagerOrAssister())
		{
			m_NetObjService.getObjsFromNet("CVoteNetObject", true);
		}
	}

	public void setVC(VoteViewController vc)
	{
		m_pVC = vc;
	}

	public CVoteNetObject getObj()
	{
		return m_pVoteNetObj;
	}

	@Override
	public boolean onNObjNewEvent(String strObjType, String strObjID, int dwDataSize, String strParentID, String strOwnerID)
	{
		// Returns false only for a vote object when the user is manager or assister; every other
		// case returns true.
		if(0 != strObjType.compareTo("CVoteNetObject") || false == UserMgr.getInstance().isManagerOrAssister())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void onNObjRecvObj(NetObject pObj, boolean local)
	{
		if(pObj.getNetClassName().compareTo("CVoteNetObject") == 0)
		{
			// A received vote object replaces any current one, and m_bVoted is reset so canVote
			// checks the new answer map.
			m_pVoteNetObj = (CVoteNetObject) pObj;
			m_pVoteNetObj.setEventCallback(this);
			m_bInitialized = true;
			m_bVoted = false;

			if(m_pVC != null)
			{
				m_pVC.checkVoteLayout();
			}
		}
	}

	@Override
	public void onNObjPublished(NetObject pObj)
	{
		
	}

	@Override
	public void onNObjDroped(String strObjID, int dwUserID)
	{
		if(m_NetObjService != null)
		{
			NetObject pObj = m_NetObjService.getNetObj(strObjID);
			if(pObj.getNetClassName().compareTo("CVoteNetObject") == 0)
			{
				m_pVoteNetObj = null;
				if(m_pVC != null)
				{
					m_pVC.dealVoteViewChange(false);
				}
			}
		}
	}

	@Override
	public void onNObjRecvRes(boolean bType, String strObjOrType, int nError)
	{
		// Only a failed response for the vote type clears the object and hides the view.
		if(bType && nError != 0 && strObjOrType.compareTo("CVoteNetObject") == 0)
		{
			m_pVoteNetObj = null;
			if(m_pVC != null)
			{
				m_pVC.dealVoteViewChange(false);
			}
		}
	}

	@Override
	public void onNObjRecvList(boolean bType, String strObjOrType, List<NetObjInfo> arrObjList)
	{
		
	}

	@Override
	public void onNObjFunCall(byte[] content)
	{
		
	}

	@Override
	public void onNObjRecvImg(String strImgID, boolean bOK)
	{
		
	}
	@Override
	public void onNObjTokenStatus(byte bTokenType, int dwResult, int dwTokenUserID) {
		
	}

	@Override
	public void onVoteSetStatus(int bStatus, int bOldStatus)
	{
		// Status 1: the tip appears only if this user can still vote, but the view is updated
		// either way.
		if(bStatus == 1) 
		{
			if (canVote())
			{
				iMeetingApp.getInstance().showAppTips("老师发布了课堂调查，快来完成调查问卷吧！");
			}

			if(m_pVC != null)
			{
				m_pVC.dealVoteViewChange(true);
			}
		}
		else if(bStatus == 2)
		{
			// Status 2: once this user has voted, nothing is shown or hidden. A non-manager sees
			// the closing tip only when the previous status was 1, so a change from 0 straight to
			// 2 shows no tip.
			if(!m_bVoted)
			{
				if(!UserMgr.getInstance().isManager())
				{
					// 如果投票状态从投票中切换成关闭，给出提示
					if (bOldStatus == 1)
					{
						iMeetingApp.getInstance().showAppTips("课堂调查已结束!");
					}
				}
			
				if(m_pVC != null)
				{
					m_pVC.dealVoteViewChange(false);
				}
			}
		}
	}
	
	@Override
	public void onVoteCleanAns()
	{
		
	}

	public boolean isVoted()
	{
		return m_bVoted;
	}

	/**
	 * Has the side effect of setting m_bVoted when an answer for this user's web id is stored.
	 */
	public boolean hasMyAnswer()
	{
		boolean bHave = false;
		if(m_pVoteNetObj != null)
		{
			CVoteUserAnswer pAnswer = m_pVoteNetObj.getUserAnswer(MeetingMgr.myWebUserID());
			if(pAnswer != null)
			{
				m_bVoted = true;
				bHave = true;
			}
		}
		return bHave;
	}

	/**
	 * True only when the user has not voted, an object is present, no answer is stored under this
	 * user's web id, and the status is 1. Finding a stored answer sets m_bVoted as a side effect.
	 */
	public boolean canVote()
	{
		boolean canVote = false;
		if(!m_bVoted && m_pVoteNetObj != null)
		{
			CVoteUserAnswer pAnswer = m_pVoteNetObj.getUserAnswer(MeetingMgr.myWebUserID());
			if(pAnswer != null)
			{
				m_bVoted = true;
			}
			else
			{
				int dwStatus = m_pVoteNetObj.getVoteStatus();
				if(dwStatus == 1)
				{
					canVote = true;
				}
			}
		}
		return canVote;
	}

	private Boolean isVoting()
	{
		Boolean bVoting = false;

		if(m_pVoteNetObj == null)
		{
			bVoting = false;
		}
		else
		{
			int dwStatus = m_pVoteNetObj.getVoteStatus();
			bVoting = dwStatus == 1 ? true : false;
		}
		
		return bVoting;
	}
	
	
	public void submitAnswer(CVoteUserAnswer pAnswer)
	{
		// The canVote check together with setting m_bVoted afterwards lets one client submit at
		// most once per received object.
		if(pAnswer != null && canVote())
		{
			String myName = UserMgr.getInstance().getUserDataByID(MeetingMgr.myUserID()).m_NickName;
			long webID = UserMgr.getInstance().getUserDataByID(MeetingMgr.myUserID()).m_ullWebUserID;
			// The caller's id and nickname are overwritten with the current user's data before
			// ansAppend stores the answer and broadcasts it.
			pAnswer.m_ullWebUserID = webID;
			pAnswer.m_wsNickName = myName;
			m_pVoteNetObj.ansAppend(pAnswer, true, 0);
			m_bVoted = true;
		}
	}
}
