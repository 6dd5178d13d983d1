/*
 * Builds the 22-byte header that goes before each audio or video packet. A caller fills the fields
 * with initAudio or initVidieo and then serializes them with getContent or getVideoContent. Both
 * write into the instance's one m_data array and return that same array, so a later call
 * overwrites bytes already handed out. Audio and video take sequence numbers from two separate
 * static counters shared by every instance. initAudio reads codec, sample rate and channel count
 * from the record file header held by WrfPlayerCtrlMgr, so that header must be loaded first.
 */
package pelbezo.wrfplayer.struct;

import pelbezo.wrfplayer.WrfPlayerAVMgr;
import pelbezo.wrfplayer.WrfPlayerCtrlMgr;

public class PACKETHEADER
{
	public static final int MEETING_AUDIO_PACKET=1;
	public static final int MEETING_VIDEO_PACKET=2;
	public static final int PROXY_PACKET=3;
	public static final int MEETING_COMPUTENETWORKRTT=4;
	
	public static final int MEDIA_AUDIO_ILBC=1;
	public static final int MEDIA_AUDIO_SPEEX_8=2;
	public static final int MEDIA_AUDIO_SPEEX_16=3;
	public static final int MEDIA_AUDIO_SPEEX_32=4;
	public static final int MEDIA_AUDIO_SPEEX_8_STEREO=5;
	public static final int MEDIA_AUDIO_SPEEX_16_STEREO=6;
	public static final int MEDIA_AUDIO_SPEEX_32_STEREO=7;
	public static final int MEDIA_VIDEO_XVID=9;
	public static final int MEDIA_VIDEO_IPP=10;
	public static final int ID_CODEC_SPEX=0x53504558;   // 'S' 'P' 'E' 'X';
	public static final int ID_CODEC_OPUS=0x4f505553;   // 'O' 'P' 'U' 'S';
	public static final int ID_CODEC_MP3=0x4C4D5033;   	// 'L' 'M' 'P' '3';
	public static final int MEDIA_AUDIO_OPUS_48=11;
	public static final int MEDIA_AUDIO_OPUS_48_STEREO=12;
	
	public int bitPacketType;
	public int bitMediaType;   //media type
	public int bitVideoKeyFrame;
	public int bitAudioKeyFrame;
	public int bit2SegmentFlag;
	public int bitSpeakerUser;
	public int bitMusic;
	public int bitVideoChannelsMinus1;
	public int bitVideoChannel;
	public int bitReserved;
	public int dwSessionID; //session id
	public int dwForwardID; //forward id
	public int dwTimeStamp; //for sync video with audio ;
	public short wSequence;  //packet sequence;
	
	public int AVInfo;  // 0 for audio, width << 16 | height for video;
	/**
	 * Audio sequence counter shared by all instances, with a separate one for video below;
	 * initAudio hands out 1 through 32767 and then starts again at 1.
	 */
	private static short s_SequenceIndex=1;
	private static short s_SequenceIndex2=1;
	/**
	 * Serialization buffer reused by every getContent and getVideoContent call on this instance.
	 */
	public byte[] m_data=new byte[22];
	
	public void initAudio(int timestamp)
	{
		bitPacketType=MEETING_AUDIO_PACKET;
		initBitMediaType();
		bitVideoKeyFrame=0;   //now is not use.
		bitAudioKeyFrame=1;
		bit2SegmentFlag=0;
		bitSpeakerUser=1;
		bitMusic=0;
		bitVideoChannelsMinus1=0;
		bitVideoChannel=0;
		bitReserved=0;
		dwSessionID=WrfPlayerAVMgr.iSessionID;
		dwForwardID=WrfPlayerAVMgr.iUserID;  
		dwTimeStamp=timestamp;
		AVInfo=0;                                
		// This packet takes the current value. When the short overflows from 32767 to -32768, the
		// check below puts the counter back to 1, so zero and negative numbers are never issued.
		wSequence=s_SequenceIndex++;				 
		if(s_SequenceIndex<=0)
			s_SequenceIndex=1;
	}
	
	public void initVidieo(int timestamp,boolean isVideoFrame,short wVideoWidth,short wVideoHeight)
	{
		bitPacketType=MEETING_VIDEO_PACKET;
		bitMediaType=MEDIA_VIDEO_IPP;
		bitVideoKeyFrame=isVideoFrame?1:0;
		bitAudioKeyFrame=0;
		bit2SegmentFlag=0;
		bitSpeakerUser=1;
		bitMusic=0;
		bitVideoChannelsMinus1=0;
		bitVideoChannel=0;
		bitReserved=0;
		dwSessionID=WrfPlayerAVMgr.iSessionID;
		dwForwardID=WrfPlayerAVMgr.iUserID;  
		dwTimeStamp=timestamp;
		// Width goes in the upper 16 bits and height in the lower; for 640x480 AVInfo is
		// 0x028001E0.
		AVInfo=(wVideoWidth<<16)| wVideoHeight;                                
		wSequence=s_SequenceIndex2++;
		if(s_SequenceIndex2<=0)
			s_SequenceIndex2=1;
	}
	/**
	 * Speex at 8000, 16000 or 32000 Hz and Opus at 48000 Hz map to mono or stereo codes. A channel
	 * count of exactly 1 means mono and any other count means stereo. Every other codec or rate
	 * keeps the iLBC default.
	 */
	private void initBitMediaType()
	{
		WrfRecordFileHeader fileheader=WrfPlayerCtrlMgr.getInstance().getRecordFileHeader();
		bitMediaType=MEDIA_AUDIO_ILBC;
		if(fileheader.m_uAudioCodec==ID_CODEC_SPEX)
		{
			if(fileheader.m_uAudioSampleRate==8000)
			{
				bitMediaType=fileheader.m_uAudioChannels==1?MEDIA_AUDIO_SPEEX_8:MEDIA_AUDIO_SPEEX_8_STEREO;
			}
			else if(fileheader.m_uAudioSampleRate==16000)
			{
				bitMediaType=fileheader.m_uAudioChannels==1?MEDIA_AUDIO_SPEEX_16:MEDIA_AUDIO_SPEEX_16_STEREO;
			}
			else if(fileheader.m_uAudioSampleRate==32000)
			{
				bitMediaType=fileheader.m_uAudioChannels==1?MEDIA_AUDIO_SPEEX_32:MEDIA_AUDIO_SPEEX_32_STEREO;
			}
		}
		else if(fileheader.m_uAudioCodec==ID_CODEC_OPUS)
		{
			if(fileheader.m_uAudioSampleRate==48000)
			{
				bitMediaType=fileheader.m_uAudioChannels==1?MEDIA_AUDIO_OPUS_48:MEDIA_AUDIO_OPUS_48_STEREO;
			}
		}
		
	}
	public byte[] getContent()
	{
		// The packet type fills the low nibble and the low four bits of the media type fill the
		// high nibble: audio with media type 6 gives 0x61, and video with type 10 gives 0xA2.
		m_data[0]=((byte)((bitPacketType|bitMediaType<<4) & 0x000000FF));
		// The media type bits above the fourth share this byte with the key-frame and two-segment
		// flags at bits 4, 5 and 6; a keyed audio packet gives 0x20.
		m_data[1]=((byte)((bitMediaType>>4|bitVideoKeyFrame<<4|bitAudioKeyFrame<<5|bit2SegmentFlag<<6) & 0x000000FF));
		m_data[2]=((byte)((bitSpeakerUser|bitMusic<<1|bitVideoChannelsMinus1<<2|bitVideoChannel<<4|bitReserved<<6) & 0x000000FF));
		m_data[3]=((byte)((bitReserved>>2) & 0x000000FF));
		
		// Session, forward id and timestamp are written little-endian, lowest byte first.
		m_data[4]=((byte)(dwSessionID & 0x000000FF));
		m_data[5]=((byte)((dwSessionID>>8) & 0x000000FF));
		m_data[6]=((byte)((dwSessionID>>16) & 0x000000FF));
		m_data[7]=((byte)((dwSessionID>>24) & 0x000000FF));
		
		m_data[8]=((byte)(dwForwardID & 0x000000FF));
		m_data[9]=((byte)((dwForwardID>>8) & 0x000000FF));
		m_data[10]=((byte)((dwForwardID>>16) & 0x000000FF));
		m_data[11]=((byte)((dwForwardID>>24) & 0x000000FF));
		
		m_data[12]=((byte)(dwTimeStamp & 0x000000FF));
		m_data[13]=((byte)((dwTimeStamp>>8) & 0x000000FF));
		m_data[14]=((byte)((dwTimeStamp>>16) & 0x000000FF));
		m_data[15]=((byte)((dwTimeStamp>>24) & 0x000000FF));
		
		// AVInfo is stored as two little-endian halves with the upper half first, so 0x028001E0
		// becomes 0x80, 0x02, 0xE0, 0x01.
		m_data[16]=((byte)((AVInfo>>16) & 0x000000FF));
		m_data[17]=((byte)((AVInfo>>24) & 0x000000FF));
		m_data[18]=((byte)(AVInfo & 0x000000FF));
		m_data[19]=((byte)((AVInfo>>8) & 0x000000FF));
		
		m_data[20]=((byte)(wSequence & 0x000000FF));
		m_data[21]=((byte)((wSequence>>8) & 0x000000FF));
		return m_data;
	}

	/**
	 * Same layout as getContent except bytes 2 and 3, which hold only the speaker and music bits
	 * with bitReserved from bit 2 and no video channel fields.
	 */
	public byte[] getVideoContent()
	{
		m_data[0]=((byte)((bitPacketType|bitMediaType<<4) & 0x000000FF));
		m_data[1]=((byte)((bitMediaType>>4|bitVideoKeyFrame<<4|bitAudioKeyFrame<<5|bit2SegmentFlag<<6) & 0x000000FF));
		m_data[2]=((byte)((bitSpeakerUser|bitMusic<<1|bitReserved<<2) & 0x000000FF));
		m_data[3]=((byte)((bitReserved>>6) & 0x000000FF));
		
		m_data[4]=((byte)(dwSessionID & 0x000000FF));
		m_data[5]=((byte)((dwSessionID>>8) & 0x000000FF));
		m_data[6]=((byte)((dwSessionID>>16) & 0x000000FF));
		m_data[7]=((byte)((dwSessionID>>24) & 0x000000FF));
		
		m_data[8]=((byte)(dwForwardID & 0x000000FF));
		m_data[9]=((byte)((dwForwardID>>8) & 0x000000FF));
		m_data[10]=((byte)((dwForwardID>>16) & 0x000000FF));
		m_data[11]=((byte)((dwForwardID>>24) & 0x000000FF));
		
		m_data[12]=((byte)(dwTimeStamp & 0x000000FF));
		m_data[13]=((byte)((dwTimeStamp>>8) & 0x000000FF));
		m_data[14]=((byte)((dwTimeStamp>>16) & 0x000000FF));
		m_data[15]=((byte)((dwTimeStamp>>24) & 0x000000FF));
		
		m_data[16]=((byte)((AVInfo>>16) & 0x000000FF));
		m_data[17]=((byte)((AVInfo>>24) & 0x000000FF));
		m_data[18]=((byte)(AVInfo & 0x000000FF));
		m_data[19]=((byte)((AVInfo>>8) & 0x000000FF));
		
		m_data[20]=((byte)(wSequence & 0x000000FF));
		m_data[21]=((byte)((wSequence>>8) & 0x000000FF));
		return m_data;
	}
	/**
	 * Restarts both audio and video numbering at 1 for every instance at once.
	 */
	public static void resetSequence()
	{
		s_SequenceIndex=1;
		s_SequenceIndex2=1;
	}
}
