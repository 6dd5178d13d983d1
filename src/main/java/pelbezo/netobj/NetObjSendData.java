package pelbezo.netobj;

/**
 * Carries net object messages to the meeting server on a bulk data channel.
 */
public interface NetObjSendData {
	boolean sendData(byte[] data, int channelID);
}
