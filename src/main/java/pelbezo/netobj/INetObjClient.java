/*
 * Declares the client side of the network object system. An implementation takes raw data in,
 * creates and decodes NetObject instances, fetches objects and background images from the network,
 * and reports through registered callbacks. NetObject.parseProperty calls createNetObj(String)
 * with a parameter type name to build custom arguments, and it treats a null result as a failed
 * parameter.
 */
package pelbezo.netobj;

import java.util.List;

import pelbezo.wrfplayer.WrfRecordReader;

public interface INetObjClient {

    /**
     * Fixed port constant shared by every implementation; no method declared here takes or returns
     * it.
     */
    public static final int DOCHELPER_PORT = 9990;

    /** 客户端 接收数据 **/  
    void recvData(byte[] recvDataBytes);

    /** 客户端 发送数据给代理 **/  
    void setSendData(NetObjSendData send_data);

    /** 获得课件View **/  
    NetObject getNetObj(String pVNetObj);

    /** 初始化代理服务器IP、Port **/  
    void init(int mode,long roomNum,int userID,String proxyIP,int proxyPort);

    // 取下一个文档的ID
    String getNextDocID(String pObjID);

    // 取前一个文档的ID
    String getPreDocID(String pObjID);

    // 获取文件数量
    int getDocCount();

    // 取最后一页文档的ID
    String getLastDocID();

    NetObject createNetObj(VPByteStream is, String[] ppObj);

    List<String> getAllDocObjIDs();

    // 下载背景图片
    void getBKImgFromNet(String pImgUrl);
    
    void setWrfRecordReader( WrfRecordReader wrr);

    // 取背景图片路径
    String getBKImgPath(String pImgUrl, int BkImgMode);

    // 背景图片是否存在本地
    boolean isBKImgInDisk(String pPath);
    /**
     * A class nested in an interface is implicitly public and static, so it can be created without
     * a client instance. Both user counters and the timestamp start at zero.
     */
    class WNetObjCommInfo {
        public WGuid wgObjID = new WGuid();
        public int dwTotalUserCount = 0;
        public int dwRecvedUserCount = 0;
        public long dwTimestamp = 0;

    };
    // 与服务器交互
    boolean getOneFromNet(String pObjID, boolean bCheckExist);

    boolean getObjsFromNet(String pObjID, boolean bCheckExist);

    boolean getTypeObjList(String pIDType);

    void delCallback(INetObjCallback pCallback);

    void setCallback(INetObjCallback pCallback);

    boolean unZipBKImg(String pFileName);

    // 创建自定义网络对象
    NetObject createNetObj(String pCMDInfo);

    // 删除网络对象
    boolean dropNetObj(String pObjID);

    // 取消某个背景图片下载
    void dropBKImg(String pURL);

    // 取消所有背景图片下载
    void dropAllBKImg();

    // 删除所有对象
    void cleanAllObjs();

    // 背景图片是否使用中
    boolean isBKImgInUse(String pPath);

    // 删除子对象
    void dropChildObj(String pObjId, boolean bRecursive);

    // 发送自定义对象
    boolean sendNetObj(NetObject pObj);

    // 调用对象方法
    boolean callFunction(byte[] pData, boolean pIfForever);
}
