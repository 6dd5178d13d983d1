/*
 * Packs a user id, a timestamp and four audio flags into a reused 9-byte record: id and timestamp
 * go little-endian in bytes 0 to 7, and the flags go in byte 8.
 */
package pelbezo.wrfplayer.struct;

public class USERAUDIOTIMESTAMP
{
    byte[] m_data=new byte[9];
	
    public int dwUserID;
    public int dwTimeStamp;
    byte bitAudioKeyFrame;
    byte bitSpeakerUser;
    byte bitMusic;
    byte bitReserved;
	
    public USERAUDIOTIMESTAMP(int timestamp)
    {
        dwUserID=0;
        dwTimeStamp=timestamp;
        bitAudioKeyFrame=1;
        bitSpeakerUser=1;
        bitMusic=0;
        bitReserved=0;
    }

    /**
     * getContent rewrites all nine bytes anyway, so clearing only matters to code that reads
     * m_data without calling it.
     */
    public void zero()
    {
        for (int i = 0; i < m_data.length; i++)
        {
            m_data[i] = 0;
        }
    }

    public byte[] getContent()
    {
        m_data[0] = ((byte)(dwUserID & 0x000000FF));
        m_data[1] = ((byte)(dwUserID >> 8 & 0x000000FF));
        m_data[2] = ((byte)(dwUserID >> 16 & 0x000000FF));
        m_data[3] = ((byte)(dwUserID >> 24 & 0x000000FF));
        m_data[4] = ((byte)(dwTimeStamp & 0x000000FF));
        m_data[5] = ((byte)(dwTimeStamp >> 8 & 0x000000FF));
        m_data[6] = ((byte)(dwTimeStamp >> 16 & 0x000000FF));
        m_data[7] = ((byte)(dwTimeStamp>> 24 & 0x000000FF));
        // Key frame is bit 0, speaker bit 1, music bit 2, and reserved starts at bit 3; the
        // constructor defaults give 0x03.
        m_data[8] = ((byte)(bitReserved << 3 | bitMusic << 2 | bitSpeakerUser << 1 | bitAudioKeyFrame));
        

        return m_data;
    }

    public void setaudiokeyframeflag(int nflag)
    {
    	// Any non-zero flag is stored as 1, which keeps bit 0 a single bit.
    	bitAudioKeyFrame = (nflag == 0) ? (byte)0 : (byte)1;
    }
    public boolean getaudiokeyframeflag()
    {
    	return (bitAudioKeyFrame == 0) ? false : true;
    }
}
