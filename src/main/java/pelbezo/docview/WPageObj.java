/*
 * Holds one page of a shared document: its background image reference, whiteboard background, page
 * number and the ordered list of pen annotations, and draws, serializes and edits them. Pens are
 * added and deleted through addPenObj, deletePenObj and their batch forms. When asked to record
 * undo, these clear the redo list and push one OpObj per call onto an undo list capped at 20
 * steps. undo and redo pop the newest entry, reverse it through the owner document and push its
 * inverse onto the other list. Drawing and page image loading read the owner document set by
 * setOwnerDoc.
 */
package pelbezo.docview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pelbezo.common.VPUtils;
import pelbezo.docview.penobj.ImgObj;
import pelbezo.docview.penobj.PenObj;
import pelbezo.docview.penobj.backgroud;
import pelbezo.netobj.ArchiveObj;
import pelbezo.netobj.INetObjClient;
import pelbezo.netobj.NetObjClientImpl;
import pelbezo.netobj.VPByteStream;
import pelbezo.netobj.VPByteStreamImpl;
import pelbezo.netobj.WGuid;

public class WPageObj extends ArchiveObj {
    /**
     * Version byte written by encode; decode compares the version it reads against this to know
     * whether the old trailing flag byte is present.
     */
    private final int WPageObj_VERSION = 3;

    /**
     * Operation kinds stored in OpObj.m_bOpType; undo and redo test only for OPADD and treat any
     * other value as a delete.
     */
    private final int OPDELETE = 1;
    private final int OPADD = 2;

    // Undo只做20步
    private final int MAX_UNDOCOUNT_PAGE = 20;

    /**
     * Owner document; draw dereferences it, and loadPageImg returns null while it is unset.
     */
    private RemoteDocument m_Doc = null;

    // redo/undo
    private ArrayList<OpObj> m_UndoObjList = new ArrayList<OpObj>();
    /**
     * Both history lists keep the newest entry at index 0 and hold at most MAX_UNDOCOUNT_PAGE
     * entries, the oldest being dropped from the end.
     */
    private ArrayList<OpObj> m_RedoObjList = new ArrayList<OpObj>();

    /**
     * List order is drawing order, so pens appended later are painted over earlier ones.
     */
    public ArrayList<PenObj> mAnnotationList = new ArrayList<PenObj>();// 页面所有元素

    public ArrayList<PenObj> SelectedList = new ArrayList<PenObj>();
    public boolean isDrawCur = false;

    public WBKImgObj wBackImg = new WBKImgObj();
    public backgroud bgselect = new backgroud(0);
    public short nPageNo = 0;

    public PenObj Currentobj;
    /**
     * Set by decode and decodeOldData when an older stream carries the flag byte value 2, and
     * cleared at the start of each decode.
     */
    private boolean m_bOldFailed = false;

    /**
     * This is the only value ever written by encode, so re-encoding a page read from an older
     * stream writes it in the current layout.
     */
    private byte m_bVersion = WPageObj_VERSION;
    public String PathName;
    public Canvas mCanvas;
    /**
     * Size of a shown page image over its original size; the pens are drawn at this scale.
     */
    public float m_ImageScale = 1.0f;

    public WPageObj() {
        this.nPageNo = 0;
    }

    /**
     * Lets each pen free its resources, skipping null entries; the list itself is left intact.
     */
    public void recycle() {
        for (int i = 0; i < mAnnotationList.size(); i++) {
            PenObj pPen = mAnnotationList.get(i);
            if (pPen != null) {
                pPen.recycle();
            }
        }
    }

    public void setOwnerDoc(RemoteDocument doc) {
        m_Doc = doc;
    }

    public RemoteDocument getOwnerDoc(RemoteDocument doc) {
        return m_Doc;
    }

    /**
     * Paints in layers: the view's page content first, then the whiteboard background, then every
     * pen in list order.
     */
    public void draw(Canvas canvas, Paint mPaint, RectF SelectRect) {
        mCanvas = canvas;
        if (m_Doc.getView() != null) {
            m_Doc.getView().onDrawPage(m_Doc, canvas);
        }

        // Only a whiteboard (m_bWhiteBoard nonzero) gets the background region drawn beneath the
        // pens.
        if(m_Doc.m_bWhiteBoard != 0)
            bgselect.setRegion(canvas);
        for (int j = 0; j < mAnnotationList.size(); j++) {
            PenObj pPen = mAnnotationList.get(j);
            pPen.draw(m_Doc, canvas);
        }

    }

    @SuppressWarnings("unused")
	private void correctRect(RectF rect) {
        if (rect.left > rect.right) {
            float z = rect.left;
            rect.left = rect.right;
            rect.right = z;
        }

        if (rect.top > rect.bottom) {
            float z = rect.top;
            rect.top = rect.bottom;
            rect.bottom = z;
        }
    }

    /**
     * Asks the client for the image path of an object ID at an animation step and loads it;
     * returns null when there is no client or the path is empty.
     */
    public static Bitmap loadImg(INetObjClient pNetObjClient, String strObjID,
                                 int nAnim) {
        Bitmap pImg = null;
        if (pNetObjClient != null) {
            String strImagePath = pNetObjClient.getBKImgPath(strObjID, nAnim);
            if (!strImagePath.isEmpty()) {
                pImg = VPUtils.loadImg(strImagePath);
            }
        }

        return pImg;
    }

    /**
     * Picks the animation step to show: for a page image of a document that can use VPPT, the
     * page's current animation step plus the background's load offset, otherwise step 0.
     */
    public Bitmap loadPageImg() {
        if (m_Doc == null)
            return null;

        String strFileID = wBackImg.m_wgFileID.toString();
        int nGoToStep = 0;
        if (m_Doc != null && m_Doc.canUseVPPT() && RemoteDocument.isPageImg(strFileID)) {
            WPageAnimObj pAnimObj = m_Doc.getPageAnim(nPageNo + 1);
            if (pAnimObj != null) {
                // Example: m_nCurrAnim 2 and getLoadAnim() 1 give step 3; with no animation object
                // for page nPageNo + 1 the step stays 0.
                nGoToStep = pAnimObj.m_nCurrAnim + wBackImg.getLoadAnim();
            }

            wBackImg.checkLoadInfo();
            return loadImg(m_Doc.getNetObjClient(), strFileID,
                    nGoToStep);
        }
        return loadImg(m_Doc.getNetObjClient(), strFileID, 0);
    }

    /**
     * The page image without animation steps (step 0); null for a whiteboard. A rotated page is
     * turned by 90 degrees.
     */
    public Bitmap getPageBKStaticImage(boolean bIsDoc, boolean bIsRotation) {
        if (!bIsDoc)
            return null;
        // Without an owner document the shared client instance is used, so pages not yet attached
        // to a document can still load their image.
        INetObjClient client = m_Doc != null ? m_Doc.getNetObjClient() : NetObjClientImpl.getInstance();
        Bitmap bm = loadImg(client, wBackImg.m_wgFileID.toString(), 0);
        if (bm != null && bIsRotation) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // The rotated copy replaces bm, with its width and height swapped relative to the
            // source.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        }
        return bm;
    }

    public Bitmap getPageBKStaticImage(RemoteDocument pDoc) {
        // A null document is treated as a document page, so the image is loaded rather than
        // skipped.
        return getPageBKStaticImage(pDoc == null || pDoc.isDoc(), false);
    }

    /**
     * The pens of this page (and a whiteboard's grid) drawn on a transparent nWidth x nHeight
     * image at m_ImageScale. pDocViewFake is the off-screen view that DXF pens plot through.
     */
    public Bitmap getPageAnnotationImage(int nWidth, int nHeight, VPDocView pDocViewFake) {
        // Bitmap.createBitmap rejects zero or negative sizes, so each side is clamped to at least
        // 1 pixel.
        Bitmap bm = Bitmap.createBitmap(Math.max(nWidth, 1), Math.max(nHeight, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // The scale applies to every pen drawn below, mapping original-size coordinates onto the
        // shown image; a scale of 0.5 puts a pen point at (200, 100) at (100, 50).
        canvas.scale(m_ImageScale, m_ImageScale);
        if (m_Doc != null && m_Doc.m_bWhiteBoard != 0)
            bgselect.setRegion(canvas);
        if (pDocViewFake != null)
            CCJavaPlotDxfEnt.SetDsView(pDocViewFake);
        for (int j = 0; j < mAnnotationList.size(); j++) {
            mAnnotationList.get(j).draw(m_Doc, canvas);
        }
        return bm;
    }

    /**
     * Linear search comparing IDs with equals; returns the first match, or null.
     */
    public PenObj getPenObj(WGuid PenObjID) {
        for (int i = 0; i < mAnnotationList.size(); i++) {
            PenObj pPen = mAnnotationList.get(i);
            if (pPen.m_PenObjID.equals(PenObjID))
                return pPen;
        }
        return null;
    }

    /**
     * Removes the first pen whose ID equals PenObjID. arrUpdatedImgPen needs at least one element;
     * slot 0 becomes true only when the removed pen is an image pen (type 111, which WPenObjList
     * maps to CImgObj), and false when nothing matched.
     */
    public void deletePenObj(WGuid PenObjID, boolean bDraw, boolean bCanUndo,
                             boolean[] arrUpdatedImgPen) {
        boolean bUpdatedImgPen = false;

        if (bCanUndo) {
            // The redo list is cleared even when no pen matches, since this counts as a new edit.
            cleanRedoList();
        }

        for (int i = 0; i < mAnnotationList.size(); i++) {

            PenObj pPenObj = mAnnotationList.get(i);
            if (pPenObj.m_PenObjID.equals(PenObjID)) {
                if (!bUpdatedImgPen) {
                    if (pPenObj.m_wPenObjType == 111) {
                        bUpdatedImgPen = true;
                    } else {
                        bUpdatedImgPen = false;
                    }
                }
                mAnnotationList.remove(i);
                // Image pens release their resources as soon as they leave the list.
                if (pPenObj.m_wPenObjType == 111) {
                    pPenObj.recycle();
                }

                // Each single delete becomes its own undo step holding the removed pen object.
                if (bCanUndo) {
                    OpObj pOpObj = new OpObj();
                    pOpObj.m_bOpType = OPDELETE;

                    pOpObj.addOPDelete(pPenObj);
                    addUndoOP(pOpObj);
                }

                // Stops at the first match, so index i is never used after the removal.
                break;
            }

        }
        arrUpdatedImgPen[0] = bUpdatedImgPen;
    }

    /**
     * Deletes the first match for each listed ID; all removals share one OpObj, so one undo call
     * restores the whole batch. Slot 0 of arrUpdatedImgPen becomes true once any removed pen is an
     * image pen.
     */
    public void deletePenObjs(List<WGuid> penObjIDs, boolean bDraw,
                              boolean bCanUndo, boolean[] arrUpdatedImgPen) {
        boolean bUpdatedImgPen = false;
        OpObj pOpObj = null;
        if (bCanUndo) {
            cleanRedoList();
            pOpObj = new OpObj();
            pOpObj.m_bOpType = OPDELETE;
        }

        for (int j = 0; j < penObjIDs.size(); j++) {
            WGuid penObjID = penObjIDs.get(j);
            for (int i = 0; i < mAnnotationList.size(); i++) {

                PenObj pPenObj = mAnnotationList.get(i);
                if (pPenObj.m_PenObjID.equals(penObjID)) {
                    // Once true the flag is never reset, so deleting an image pen and then a line
                    // pen still reports true.
                    if (!bUpdatedImgPen) {
                        if (pPenObj.m_wPenObjType == 111) {
                            bUpdatedImgPen = true;
                        } else {
                            bUpdatedImgPen = false;
                        }
                    }
                    mAnnotationList.remove(i);

                    // With bDraw the pen clears its screen area after leaving the list.
                    if (bDraw) {
                        pPenObj.clearArea();
                    }
                    if (pPenObj.m_wPenObjType == 111) {
                        pPenObj.recycle();
                    }

                    if (bCanUndo) {
                        pOpObj.addOPDelete(pPenObj);
                    }

                    break;
                }

            }

        }

        // The step is pushed even when no ID matched; undo and redo then find it empty, do nothing
        // and just pop it.
        if (bCanUndo) {
            addUndoOP(pOpObj);
        }

        arrUpdatedImgPen[0] = bUpdatedImgPen;
    }

    /**
     * Removes every pen as one undo step; the list is cleared only after the loop so indices stay
     * valid while iterating.
     */
    public void deleteAllPenObj(boolean bDraw, boolean bCanUndo,
                                boolean[] arrUpdatedImgPen) {
        boolean bUpdatedImgPen = false;
        OpObj pOpObj = null;
        if (bCanUndo) {
            cleanRedoList();
            pOpObj = new OpObj();
            pOpObj.m_bOpType = OPDELETE;
        }

        for (int i = 0; i < mAnnotationList.size(); i++) {
            PenObj pPenObj = mAnnotationList.get(i);
            if (!bUpdatedImgPen) {
                if (pPenObj.m_wPenObjType == 111) {
                    bUpdatedImgPen = true;
                } else {
                    bUpdatedImgPen = false;
                }
            }

            if (bDraw) {
                pPenObj.clearArea();
            }
            if (pPenObj.m_wPenObjType == 111) {
                pPenObj.recycle();
            }

            if (bCanUndo) {
                pOpObj.addOPDelete(pPenObj);
            }
        }

        if (bCanUndo) {
            addUndoOP(pOpObj);
        }

        mAnnotationList.clear();
        arrUpdatedImgPen[0] = bUpdatedImgPen;
    }

    /**
     * Copies pageObj into this page by encoding it into a byte buffer and decoding that buffer
     * here; since encode writes the current version, decode takes the version-3 path. An
     * IOException on either side is printed, not rethrown.
     */
    public void clone(WPageObj pageObj) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        VPByteStreamImpl ledos = new VPByteStreamImpl(os);
        try {
            pageObj.encode(ledos);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        VPByteStreamImpl ledis = new VPByteStreamImpl(is);
        try {
            decode(ledis);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void decode(VPByteStream is) throws IOException {
        m_bOldFailed = false;
        byte bReadVersion = is.readByte();
        wBackImg.decode(is);

        if (bReadVersion >= 2)
            bgselect.decode(is);

        nPageNo = is.readShort();

        // The && reads the flag byte only for old versions, so it is never consumed from a
        // version-3 stream.
        if (bReadVersion < WPageObj_VERSION
                && is.readByte() == 2) {
            m_bOldFailed = true;
        }

        PenObj.readPenObjList(mAnnotationList, is);
    }

    @Override
    public void encode(VPByteStream os) throws IOException {
        os.writeByte(m_bVersion);
        wBackImg.encode(os);

        bgselect.encode(os);

        os.writeShort(nPageNo);
        PenObj.writePenObjList(mAnnotationList, os);
    }

    @Override
    public void decodeOldData(VPByteStream is) throws IOException {
        m_bOldFailed = false;
        wBackImg.decodeOldData(is);
        nPageNo = is.readShort();

        if (is.readByte() == 2)
            m_bOldFailed = true;

        PenObj.readPenObjList(mAnnotationList, is);
    }

    /**
     * A whiteboard document reports true without a lookup; a document page needs a non-empty image
     * path at step 0.
     */
    public boolean isImageExists(RemoteDocument pCurDoc) {
        if (pCurDoc == null || pCurDoc.getNetObjClient() == null)
            return false;
        if (pCurDoc.isDoc()) {
            String strImagePath = pCurDoc.getNetObjClient().getBKImgPath(
                    wBackImg.m_wgFileID.toString(), 0);
            if (strImagePath.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the background file ID is a key in either the local-failure map or the general
     * failure map of pCurDoc; an unset ID never counts as failed. pCurDoc must be non-null once
     * the ID is set.
     */
    public boolean isImageFailed(RemoteDocument pCurDoc) {
        if (wBackImg.m_wgFileID.isSet()) {
            boolean bret1 = pCurDoc.m_LocalFailedImgIDMap
                    .containsKey(wBackImg.m_wgFileID.toString());
            boolean bret2 = pCurDoc.m_FailedImgMap.containsKey(wBackImg.m_wgFileID
                    .toString());
            return (bret1 || bret2);
        }
        return false;
    }

    /**
     * As isImageFailed(pCurDoc); a whiteboard page (bIsDoc false) has no image to fail.
     */
    public boolean isImageFailed(RemoteDocument pCurDoc, boolean bIsDoc) {
        return bIsDoc && isImageFailed(pCurDoc);
    }

    /**
     * Only the local-failure map is checked here, unlike isImageFailed.
     */
    public boolean isImageLocalFailed(RemoteDocument pCurDoc) {
        if (wBackImg.m_wgFileID.isSet()) {
            return pCurDoc.m_LocalFailedImgIDMap.containsKey(wBackImg.m_wgFileID
                    .toString());
        }
        return false;
    }

    /**
     * Appends the pen on top of the drawing order. With bCanUndo the redo list is cleared and one
     * add step recorded. When bSendClient is false the document's draw window is invalidated to
     * repaint, which needs pCurDoc.m_pDocView non-null.
     */
    public void addPenObj(RemoteDocument pCurDoc, PenObj penObj,
                          boolean bSendClient, boolean bCanUndo) {
        mAnnotationList.add(penObj);

        if (bCanUndo) {
            cleanRedoList();

            OpObj pOpObj = new OpObj();
            pOpObj.m_bOpType = OPADD;
            pOpObj.addOPAdd(penObj);
            addUndoOP(pOpObj);
        }

        if (!bSendClient) {
            pCurDoc.m_pDocView.getDrawWnd(pCurDoc).invalidate();
        }
    }

    /**
     * Works like addPenObj for a whole list: pens are appended in list order and recorded together
     * as one undo step.
     */
    public void addPenObjs(RemoteDocument pCurDoc, WPenObjList pen_list,
                           boolean bSendClient, boolean bCanUndo) {
        for (int nIndex = 0; nIndex < pen_list.m_PenObjList.size(); ++nIndex) {
            PenObj pPenObj = pen_list.m_PenObjList.get(nIndex);
            mAnnotationList.add(pPenObj);
        }

        if (bCanUndo) {
            cleanRedoList();

            OpObj pOpObj = new OpObj();
            pOpObj.m_bOpType = OPADD;
            for (int nIndex = 0; nIndex < pen_list.m_PenObjList.size(); ++nIndex) {
                PenObj pPenObj = pen_list.m_PenObjList.get(nIndex);
                pOpObj.addOPAdd(pPenObj);
            }
            addUndoOP(pOpObj);
        }

        if (!bSendClient) {
            pCurDoc.m_pDocView.getDrawWnd(pCurDoc).invalidate();
        }
    }

    /**
     * Inner, non-static class, so each instance is created through a WPageObj, as getImgPenIDs
     * does.
     */
    public class IMGPENINFO {
        String m_strPenID = new String();
        long m_ullWebUserID = 0;
    }

    /**
     * Adds one entry per image pen, keyed by the image's file ID; a later pen with the same file
     * ID overwrites an earlier one. The map is not cleared first, so repeated calls can gather
     * several pages.
     */
    public void getImgPenIDs(Map<String, IMGPENINFO> imgpen_map) {
        for (int i = 0; i < mAnnotationList.size(); i++) {

            PenObj pPenObj = mAnnotationList.get(i);
            // Type 111 is the image pen type, which is what lets the cast to ImgObj succeed.
            if (pPenObj.m_wPenObjType == 111) {
                ImgObj pImgObj = (ImgObj) pPenObj;

                IMGPENINFO imgpen_info = new IMGPENINFO();
                imgpen_info.m_strPenID = pImgObj.m_PenObjID.toString();
                imgpen_info.m_ullWebUserID = pPenObj.m_ullWebUserID;

                imgpen_map.put(pImgObj.m_wgFileID.toString(), imgpen_info);
            }
        }
    }

    // redo/undo list
    public void addUndoOP(OpObj opObj) {
        // Pushes onto the front, dropping the oldest (last) entry first at the cap; with 20
        // entries a new one removes index 19 and the size stays 20.
        if (m_UndoObjList.size() >= MAX_UNDOCOUNT_PAGE) {
            m_UndoObjList.remove(m_UndoObjList.size() - 1);
        }
        m_UndoObjList.add(0, opObj);
    }

    /**
     * Same capped push-to-front for the redo list.
     */
    public void addRedoOP(OpObj opObj) {
        if (m_RedoObjList.size() >= MAX_UNDOCOUNT_PAGE) {
            m_RedoObjList.remove(m_RedoObjList.size() - 1);
        }
        m_RedoObjList.add(0, opObj);
    }

    /**
     * Reverses only the newest undo step and moves its inverse to the redo list; the document is
     * given page number nPageNo + 1.
     */
    public void undo(RemoteDocument pDoc) {
        OpObj pObjOpt = null;
        OpObj pOpObj = null;
        int i, j;
        int iPage = nPageNo + 1;
        if (m_UndoObjList.size() == 0)
            return;

        pObjOpt = m_UndoObjList.get(0);
        // An add step is undone by deleting the pens with the recorded IDs, and the inverse delete
        // step keeps copies of them.
        if (pObjOpt.m_bOpType == OPADD) {
            if (pObjOpt.m_OAddPenObjIDs.size() != 0) {
                pOpObj = new OpObj();
                pOpObj.m_bOpType = OPDELETE;
                for (j = 0; j < pObjOpt.m_OAddPenObjIDs.size(); j++) {
                    WGuid tempPenID = pObjOpt.m_OAddPenObjIDs.get(j);
                    for (i = 0; i < mAnnotationList.size(); i++) {
                        PenObj pPenObj = mAnnotationList.get(i);

                        if (pPenObj.m_PenObjID != tempPenID) {
                            continue;
                        }

                        // 创建新的PEN
                        String wsClassName = pPenObj.className();
                        boolean[] bver = new boolean[1];
                        // A fresh object of the same class receives a copy of the pen, and the
                        // redo step stores that copy rather than the pen handed to the document
                        // for deletion.
                        PenObj pNewPenObj = (PenObj) RemoteDocument.CREATE_OBJECT(
                                wsClassName, bver);
                        pNewPenObj.clone(pPenObj);
                        pOpObj.addOPDelete(pNewPenObj);

                        pPenObj.setSelect(false);
                        WGuid delPenObjID = pPenObj.m_PenObjID;
                        pDoc.deletePenObj(iPage, delPenObjID, true, false);
                        break;
                    }
                }

                addRedoOP(pOpObj);
            }
        } else {
            // A delete step is undone by re-adding the stored pen objects themselves, deselected,
            // and recording their IDs as an add step for redo.
            if (pObjOpt.m_ODeletePenObjs.size() != 0) {
                pOpObj = new OpObj();
                pOpObj.m_bOpType = OPADD;
                for (j = 0; j < pObjOpt.m_ODeletePenObjs.size(); j++) {
                    PenObj pPenObj = pObjOpt.m_ODeletePenObjs.get(j);
                    pOpObj.addOPAdd(pPenObj);
                    pPenObj.setSelect(false);
                    pDoc.addPenObj(iPage, pPenObj, true, false);
                }
                addRedoOP(pOpObj);
            }
        }

        // The step is popped last, including when it was empty and nothing was changed.
        m_UndoObjList.remove(0);
    }

    /**
     * Mirrors undo on the redo list: the newest redo step is reversed and its inverse is pushed
     * through addUndoOP, which does not clear the redo list.
     */
    public void redo(RemoteDocument pDoc) {
        OpObj pObjOpt = null;
        OpObj pOpObj = null;
        int j;
        int i;
        int iPage = nPageNo + 1;
        if (m_RedoObjList.size() == 0)
            return;

        pObjOpt = m_RedoObjList.get(0);
        if (pObjOpt.m_bOpType == OPADD) {
            if (pObjOpt.m_OAddPenObjIDs.size() != 0) {
                pOpObj = new OpObj();
                pOpObj.m_bOpType = OPDELETE;
                for (j = 0; j < pObjOpt.m_OAddPenObjIDs.size(); j++) {
                    WGuid tempPenID = pObjOpt.m_OAddPenObjIDs.get(j);
                    for (i = 0; i < mAnnotationList.size(); i++) {
                        PenObj pPenObj = mAnnotationList.get(i);

                        if (pPenObj.m_PenObjID != tempPenID) {
                            continue;
                        }

                        // 创建新的PEN
                        String wsClassName = pPenObj.className();
                        boolean[] bver = new boolean[1];
                        PenObj pNewPenObj = (PenObj) RemoteDocument.CREATE_OBJECT(
                                wsClassName, bver);
                        pNewPenObj.clone(pPenObj);
                        pOpObj.addOPDelete(pNewPenObj);

                        pPenObj.setSelect(false);
                        WGuid delPenObjID = pPenObj.m_PenObjID;
                        pDoc.deletePenObj(iPage, delPenObjID, true, false);
                        break;
                    }
                }

                addUndoOP(pOpObj);
            }
        } else {
            if (pObjOpt.m_ODeletePenObjs.size() != 0) {
                pOpObj = new OpObj();
                pOpObj.m_bOpType = OPADD;
                for (j = 0; j < pObjOpt.m_ODeletePenObjs.size(); j++) {
                    PenObj pPenObj = pObjOpt.m_ODeletePenObjs.get(j);
                    pOpObj.addOPAdd(pPenObj);
                    pPenObj.setSelect(false);
                    pDoc.addPenObj(iPage, pPenObj, true, false);
                }
                addUndoOP(pOpObj);
            }
        }

        m_RedoObjList.remove(0);
    }

    /**
     * Drops all undo history; the pens themselves are left unchanged.
     */
    public void cleanUndoList() {
        m_UndoObjList.clear();
    }

    public void cleanRedoList() {
        m_RedoObjList.clear();
    }
}
