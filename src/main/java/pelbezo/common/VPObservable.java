package pelbezo.common;

import java.util.Observable;

/**
 * Observable whose setChanged can be called by the owner from another package; observers get a
 * VPEvent as the argument.
 */
public class VPObservable extends Observable {

	@Override
	public void setChanged() {
		super.setChanged();
	}

	public static class VPEvent {
		public String strEventName = "";
		public Object objUserObj = null;
		public int nValue1 = 0;
		public String strValue1 = "";
		public boolean bValue1 = false;
	}
}
