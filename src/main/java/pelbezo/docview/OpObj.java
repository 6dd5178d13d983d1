/*
 * Records one operation: the ids of pen objects it added, the pen objects it deleted, and a type
 * byte.
 */
package pelbezo.docview;

import java.util.ArrayList;

import pelbezo.docview.penobj.PenObj;
import pelbezo.netobj.WGuid;

public class OpObj {
	public ArrayList<WGuid> m_OAddPenObjIDs = new ArrayList<WGuid>();
	public ArrayList<PenObj> m_ODeletePenObjs = new ArrayList<PenObj>();

	public byte m_bOpType; // 操作类型

	public OpObj() {
	}

	public void addOPAdd(PenObj pobj) {
		m_OAddPenObjIDs.add(pobj.m_PenObjID);
	}

	/**
	 * Keeps the whole object, unlike addOPAdd, which keeps only its id.
	 */
	public void addOPDelete(PenObj pobj) {
		m_ODeletePenObjs.add(pobj);
	}
}
