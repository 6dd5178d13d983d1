/*
 * Pairs a start and a stop position as plain public int fields, with no check on their order.
 */
package pelbezo.wrfplayer;

class DownloadItem {
	public int dwStartPos;
	public int dwStopPos;
}
