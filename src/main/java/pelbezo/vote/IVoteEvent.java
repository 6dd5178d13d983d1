package pelbezo.vote;

/**
 * Callbacks for vote events: a status change (new and previous status) and clearing of answers.
 */
public interface IVoteEvent {
	public void onVoteSetStatus(int nStatus, int nOldStatus);
	
	void onVoteCleanAns();
}
