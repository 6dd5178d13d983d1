/*
 * Keeps one shared vote: an ordered list of questions, a map from web user ID to that user's
 * answers, the voting and show-user flags and a theme string. The answer and status methods first
 * change local state, and SetVoteStatus and CleanAns then tell the registered IVoteEvent. When
 * bSendClient is true, each packs the object ID, its own name and its typed arguments into a byte
 * buffer and passes it to the net-object client's callFunction. onCallProcedure dispatches
 * incoming procedure names and runs SetVoteStatus and CleanAns with bSendClient false, so they are
 * not sent out again. encode and decode move the whole state in one fixed field order.
 */
package pelbezo.classtest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pelbezo.netobj.LEDataInput;
import pelbezo.netobj.LEDataOutput;
import pelbezo.netobj.LEDataOutputStream;
import pelbezo.netobj.NetObject;

public class CVoteNetObject extends NetObject{
	/**
	 * Written by encode as the first byte after the base class fields; decode reads the incoming
	 * byte but does not store it here.
	 */
	static final int CVoteNetObject_VERSION  = 4;                        //投票信息版本号
	static final int NOBJ_ATTRIB_LOADWITHMEET = 0x00000001;  // 这个 net obj 要在会议开始时自动从服务器加载
	
	//////////////////////////////////属性///////////////////////////////
	//投票问题数据
	public ArrayList<CVoteQuestion>  m_VoteQuestList;   //投票里面的问题列表 

	//用户投票数据
	public HashMap<Long, CVoteUserAnswer> m_VoteAnswerMap ;   //<ULONGLONG,CVoteUserAnswer*>
	
	//当前是否正在投票
	public int  m_bVoting;						 
	
	//当前是否正在向用户展示投票/测试问题
	public int           m_bShowUser;

	
	//////////////////////////////////属性///////////////////////////////
	//版本
	public byte          m_bVersion;
	/**
	 * Starts empty, is only replaced by decode, and is read back through GetThemeString.
	 */
	public String        m_wsTheme;
	
	//////////////////////////////////事件///////////////////////////////
	//投票事件
	private IVoteEvent    m_pVoteEvent;
	
	
	/**
	 * A new object starts with no questions, no answers, voting and showing off, and no event
	 * listener; the attribute word is overwritten with the load-with-meeting flag alone.
	 */
	public CVoteNetObject(){
		super();
		m_VoteQuestList = new ArrayList<CVoteQuestion>();
		m_VoteAnswerMap = new HashMap<Long, CVoteUserAnswer>();

		m_dwAttrib = NOBJ_ATTRIB_LOADWITHMEET;
		m_bVersion = CVoteNetObject_VERSION;
		m_bVoting = 0;
		m_bShowUser = 0;
		m_pVoteEvent = null;
		m_wsTheme = "";
	}
	
	public String GetNetClassName(){
		return "CVoteNetObject";
	}
	
	/**
	 * 投票对象没有子NetObj对象.
	 */
	public int GetChildObjID( List<String> obj_v, boolean bIncludeDeleted ){
		return 0;
	}
	
	
	/**
	 * The base class gets the first try; only when it returns null are the two vote types matched
	 * by case-insensitive name. An unknown type name and an IOException during decode both yield
	 * null.
	 */
	public Object ParseProperty( String strParamType, LEDataInput is ){
		Object obj = null;
		obj = super.ParseProperty( strParamType, is );
		if( obj == null ){
			try{
				if( strParamType.equalsIgnoreCase("CVoteUserAnswer")){
					CVoteUserAnswer value = new CVoteUserAnswer();
					value.decode( is );
					obj = value;
				}else if( strParamType.equalsIgnoreCase("CVoteQuestion")){
					CVoteQuestion value = new CVoteQuestion();
					value.decode( is );
					obj = value;
				}
				
			}catch (IOException e) {
				obj = null;
			}		
		}
		return obj;
	}
	
	public void onCallProcedure( String strFunName, List<Object> arrParams ){
		// AnsQuestion and AnsAppend are accepted but not acted on here; any other unmatched name
		// is ignored too.
		if( !strFunName.equalsIgnoreCase( "AnsQuestion" ) &&
				!strFunName.equalsIgnoreCase( "AnsAppend" )	){
			if( strFunName.equalsIgnoreCase( "SetVoteStatus" )){
				// The first parameter goes through its string form, so an Integer or a numeric
				// String both work; a non-numeric value throws NumberFormatException, which this
				// method does not catch.
				SetVoteStatus( Integer.valueOf( String.valueOf(arrParams.get(0))),
				                false,
				                0);			
			}else if( strFunName.equalsIgnoreCase( "CleanAns" )){
				CleanAns( false, 0 );
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// 接口
	/////////////////////////////////////////////////////////////////////////////////////////

	//用户进行答题
	public int  AnsQuestion( String wsNickName, int  dwQuesIndex, int  dwAnswer, long ullWebUserID, boolean bSendClient, int  dwUserData ){
		int dwResult = 0;
		try{		
			// An existing record is updated in place, first grown to the current question count. A new
			// record is first sized to it, so dwQuesIndex must lie in 0..count-1. Any exception is swallowed.
			if( m_VoteAnswerMap.containsKey( ullWebUserID )){
				CVoteUserAnswer user_ans = (CVoteUserAnswer) m_VoteAnswerMap.get( ullWebUserID );
				user_ans.m_ullWebUserID = ullWebUserID;
				user_ans.m_wsNickName = wsNickName;
				while( user_ans.m_AnswerList.size() < m_VoteQuestList.size() ) user_ans.m_AnswerList.add( (short) 0 );
				// The answer is narrowed to a short, matching the short list kept per user.
				user_ans.m_AnswerList.set( dwQuesIndex, (short) dwAnswer );
			}else{
				CVoteUserAnswer user_ans = new CVoteUserAnswer();
				user_ans.m_ullWebUserID = ullWebUserID;
				user_ans.m_wsNickName = wsNickName;
				user_ans.Prepare( m_VoteQuestList.size() );
				user_ans.m_AnswerList.set( dwQuesIndex, (short) dwAnswer );
				m_VoteAnswerMap.put( ullWebUserID, user_ans );
			}
		}catch( Exception ex ){
		}
		// The message is the object GUID, the function name, then each argument as a type-name
		// string followed by its value, in the order the method receives them.
		if( bSendClient ){
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			LEDataOutput ledos = new LEDataOutputStream( os );
			try{
				ledos.writeVPGuid( m_wgObjID );
				ledos.writeVPString( "AnsQuestion" );                                             // 函数名
				ledos.writeVPString( "WString" );													 // 参数类型
					ledos.writeVPString( wsNickName );	
				ledos.writeVPString( "DWORD" );													                                                 // 参数列表
					ledos.writeInt( dwQuesIndex );	
				ledos.writeVPString( "DWORD" );													                                                 // 参数列表
					ledos.writeInt( dwAnswer );	
				ledos.writeVPString( "ULONGLONG" );													                                                 // 参数列表
					ledos.writeLong( ullWebUserID );					
			}catch( IOException e ){
				e.printStackTrace();
			}
			super.GetNetObjClient().callFunction( os.toByteArray(), true );
		}		
		// dwResult is never changed, so every call returns 0.
		return dwResult;
	}

	
	//直接提交一条投票结果
	public int  AnsAppend( CVoteUserAnswer  rhs, boolean bSendClient, int  dwUserData ) {
		int   dwResult = 0;
		try
		{		
			// Records are keyed by rhs.m_ullWebUserID; an existing entry keeps its object and has
			// rhs cloned into it, and a new user gets a fresh object, so the map never holds rhs
			// itself.
			if( m_VoteAnswerMap.containsKey( rhs.m_ullWebUserID )){
				CVoteUserAnswer user_ans = (CVoteUserAnswer) m_VoteAnswerMap.get( rhs.m_ullWebUserID );			
				user_ans.clone( rhs );
			}else{
				CVoteUserAnswer user_ans = new CVoteUserAnswer();			
				user_ans.clone( rhs );
				m_VoteAnswerMap.put( rhs.m_ullWebUserID, user_ans );
			}
		}catch( Exception ex ){
		}
		if( bSendClient ){
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			LEDataOutput ledos = new LEDataOutputStream( os );
			try{
				ledos.writeVPGuid( m_wgObjID );
				ledos.writeVPString( "AnsAppend" );                                             // 函数名
				ledos.writeVPString( "CVoteUserAnswer" );													 // 参数类型
				// rhs itself is encoded, so the sent copy does not depend on whether the local
				// update above succeeded.
				rhs.encode( ledos );	
			}catch( IOException e ){
				e.printStackTrace();
			}
			super.GetNetObjClient().callFunction( os.toByteArray(), true );
		}		
		return dwResult;
	}

	//开始答题，要告知客户答题状态，也要告知用户展示有答题情况
	public int  SetVoteStatus( int  bVoting, boolean bSendClient, int  dwUserData ){
		int   dwResult = 0;
		try{		
			// The field is set before the listener runs, so GetVoteStatus already returns the new
			// value inside OnVoteSetStatus.
			m_bVoting = bVoting;
			if( m_pVoteEvent != null )	{
				m_pVoteEvent.OnVoteSetStatus( bVoting );
			}		
		}catch( Exception ex ){
		}
		if( bSendClient ){
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			LEDataOutput ledos = new LEDataOutputStream( os );
			try{
				ledos.writeVPGuid( m_wgObjID );
				ledos.writeVPString( "SetVoteStatus" );                                             // 函数名
				ledos.writeVPString( "int" );													 // 参数类型
				ledos.writeInt(bVoting);							
			}catch( IOException e ){
				e.printStackTrace();
			}
			// Unlike the other three senders, this call passes false as callFunction's second
			// argument.
			super.GetNetObjClient().callFunction( os.toByteArray(), false );
		}		
		return dwResult;
	}

	//清除答题结果
	public int  CleanAns( boolean bSendClient, int  dwUserData ) {
		int   dwResult = 0;
		try{		
			// Only the answers go; the question list stays as it is.
			m_VoteAnswerMap.clear();
			if( m_pVoteEvent != null )
				m_pVoteEvent.OnVoteCleanAns();
		}catch( Exception ex ){
		}		
		if( bSendClient ){
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			LEDataOutput ledos = new LEDataOutputStream( os );
			try{
				ledos.writeVPGuid( m_wgObjID );
				// CleanAns has no parameters, so the message ends after the function name.
				ledos.writeVPString( "CleanAns" );                                             // 函数名
			}catch( IOException e ){
				e.printStackTrace();
			}
			super.GetNetObjClient().callFunction( os.toByteArray(), true );
		}		
		return dwResult;
	}


	//根据用户WebID获取答题结果
	public CVoteUserAnswer GetUserAnswer( long ullWebUserID ){
		CVoteUserAnswer answer = null;
		// Returns the stored object, so changes made through it change the vote; an unknown ID
		// gives null.
		if( m_VoteAnswerMap.containsKey( ullWebUserID )){
			answer = (CVoteUserAnswer) m_VoteAnswerMap.get( ullWebUserID );
		}
		return answer;
	}

	public int  GetQuestionCount()  {
		return m_VoteQuestList.size(); 
	}

	public void  AddVoteQuestion( CVoteQuestion pQuestion ) {
		m_VoteQuestList.add( pQuestion ); 
	}

	public void  DeleteVoteQuestion( int  dwIndex ) {
		// An index outside 0..size-1 is ignored without an error.
		if(  dwIndex < m_VoteQuestList.size() && dwIndex >= 0 ){
			m_VoteQuestList.remove( dwIndex );
		}
	}

	public CVoteQuestion GetVoteQuestion( int  dwIndex ){ 
		if( m_VoteQuestList.size() == 0 )
			return null;
		if( dwIndex < m_VoteQuestList.size() && dwIndex >= 0 )
			return m_VoteQuestList.get( dwIndex );
		else
			return null;
	}


	public CVoteQuestion  GetVoteQuestionByStr( String strText ) {
		// A null strText throws NullPointerException here, before the list is scanned.
		String wsText = new String( strText );
		for( int  i = 0; i < m_VoteQuestList.size(); i++ ){
			CVoteQuestion pQuestion = (CVoteQuestion)m_VoteQuestList.get( i );
			// The scan stops at the first null entry, so questions after it are never compared.
			if( pQuestion == null )
				break;
			// The match is exact and case-sensitive, and the first match wins.
			if( wsText.equals( pQuestion.wsQuestion ) )
				return pQuestion;
		}
		return null;
	}


	public void  DeleteVoteQuestionByStr( String strText ){
		for( int  i = 0; i < m_VoteQuestList.size(); i++ ){
			CVoteQuestion pQuestion = m_VoteQuestList.get( i );
			// Objects.equals lets a null strText match questions whose text is null.
			if( pQuestion != null && Objects.equals( pQuestion.wsQuestion, strText ) ){
				m_VoteQuestList.remove( i );
				// Stepping back re-checks the element that slid into slot i, e.g. deleting "A"
				// from [A, A, B] removes both A entries.
				i--;
			}
		}
	}


	public int  GetVoteStatus() { 
		return m_bVoting; 
	}


	public void  CleanAnswerList(){
		// Empties the question list; the answer map is left untouched.
		m_VoteQuestList.clear();
	}
	
	public void decode( LEDataInput is ) throws IOException{
		// Reads must follow encode's order exactly: base fields, version byte, theme, show flag,
		// voting flag, question list, answer count, then the answers.
		super.decode( is );
		
		byte bVersion = is.readByte();       
		m_wsTheme = is.readVPString();
		m_VoteAnswerMap.clear();
		m_VoteQuestList.clear();
		m_bShowUser = is.readInt();
		m_bVoting = is.readInt();
		
		// The list returned by readVPObjList replaces the cleared one, so the field refers to a
		// new object after decode.
		m_VoteQuestList = (ArrayList) is.readVPObjList( CVoteQuestion.class );
		
		int dwSize = is.readInt();
		for( int uIndex = 0; uIndex < dwSize; uIndex++ ){
			CVoteUserAnswer user_ans = new CVoteUserAnswer(); 
			user_ans.decode( is );
			// If two records carry the same user ID, the later one replaces the earlier.
			m_VoteAnswerMap.put( user_ans.m_ullWebUserID, user_ans );
		}		
	}
	
	
	public void encode( LEDataOutput os ) throws IOException{
		super.encode( os );
		
		os.writeByte( m_bVersion );	
		os.writeVPString( m_wsTheme );
		os.writeInt( m_bShowUser );
		os.writeInt( m_bVoting );
		os.writeVPObjList( m_VoteQuestList );
			
		// The count is written first as an int so decode knows how many answer records follow.
		int  dwSize = m_VoteAnswerMap.size();
		os.writeInt( dwSize );
		// HashMap iteration order is unspecified, so the answer records may appear in any order;
		// decode rebuilds the map from the IDs inside each record, so the order does not change
		// the result.
		Iterator<Map.Entry<Long,CVoteUserAnswer>> it = m_VoteAnswerMap.entrySet().iterator();
		while( it.hasNext() ){
			Map.Entry<Long,CVoteUserAnswer> entry = it.next();
			Long key = entry.getKey();
			CVoteUserAnswer answer = entry.getValue();
			answer.encode( os );
		}
	}
	
	public void decodeOldData( LEDataInput is ) throws IOException{
		// Old data is read with the current layout.
		decode( is );
	}

	public void SetEventCallback( IVoteEvent pVoteEvent ){
		// Passing null turns the OnVoteSetStatus and OnVoteCleanAns notifications off.
		m_pVoteEvent = pVoteEvent;
	}

	public String GetThemeString(){ 
		return m_wsTheme; 
	}
}
