package pelbezo.imeeting;

/**
 * Window status of the meeting screen; MeetingMgr keeps one global instance.
 */
public class WndStatus {
}
