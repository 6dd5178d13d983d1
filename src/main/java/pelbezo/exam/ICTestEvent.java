/*
 * Callbacks that CTestObj fires after each of its state changes has been applied.
 */
package pelbezo.exam;

public interface ICTestEvent
{
    void onCTestSetStatus(byte bStatus);
    void onCTestClean();
    void onCTestAddQuestion();
    void onCTestAddUserAnswer(CUserAnswer pAnswer);
    void onCTestCleanAns();
}
