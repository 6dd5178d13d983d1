/*
 * Callbacks fired when a test's questions, answers, status or contents change.
 */
package pelbezo.classtest;

public interface ICTestEvent {
	void OnCTestAddQuestion();

	void OnCTestAddUserAnswer(CUserAnswer pUserAnswer);

	void OnCTestSetStatus(byte bStatus);

	void OnCTestCleanAns();
	
	void OnCTestClean();
}
