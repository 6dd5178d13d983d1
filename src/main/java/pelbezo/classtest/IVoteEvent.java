/*
 * Callbacks fired when a vote's status changes or its answers are cleared.
 */
package pelbezo.classtest;

public interface IVoteEvent {
	public void OnVoteSetStatus(int nStatus);
	
	void OnVoteCleanAns();
}
