/*
 * Static helpers for Android runtime permissions and for testing camera and microphone access by
 * actually opening the hardware. requestPermissions builds a permission list from the login flag
 * and the app mode, keeps only the denied ones, and either hands them to the system, saving the
 * callback in sPermissionCallBack, or calls the callback at once. checkCameraPermission and
 * checkMicPermission store their outcome in static fields that the getters read later. The
 * microphone probe is throttled by a timestamp and by its own measured cost, and
 * resetAVPermissionsCheckData clears both.
 */
package pelbezo.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import pelbezo.imeeting.iMeetingApp;

public class PermissionUtil{ 
    
    private static PermissionUtil permissionUtil=null;
    /**
     * Shared list rebuilt on every requestPermissions call; after filtering it holds only the
     * denied permissions of the latest request.
     */
    private static List<String> mListPermissions=null;
    /**
     * Set only on the path that passes the request to the system; this class never calls it
     * itself.
     */
    public static PermissionCallBack sPermissionCallBack=null;
    
    
    // 相关权限 
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;  
    public static final int PERMISSION_DENIED = PackageManager.PERMISSION_DENIED;

    // SD卡写
    public static final String PERMISSIONS_STORAGE_WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // SD卡读
    public static final String PERMISSIONS_STORAGE_READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    // 麦克风权限 
    public static final String PERMISSIONS_AUDIO = Manifest.permission.RECORD_AUDIO;
    // 摄像头
    public static final String PERMISSIONS_CAMERA = Manifest.permission.CAMERA;
    // 通话
    public static final String PERMISSIONS_PHONE=Manifest.permission.READ_PHONE_STATE;
    
    /**
     * Starts true, so getMicPermissionResult reports access before any probe has run; camera
     * starts false until checkCameraPermission runs.
     */
    private static boolean  m_bMicPermissionResult=true;
    private static boolean  m_bCameraPermissionResult=false;
    private static boolean  m_bCameraPermissionChecked=false;
    /**
     * Both values are in VPUtils.timeGetTime64 units and control when checkMicPermission skips its
     * probe.
     */
    private static long     m_ullLastCheckMicPermissionTime=0;
    private static long     m_ullLastConfirmMicPermissionCost=0;

 
    // 是否是6.0以上系统 
    public static boolean isAndroidMOrLater() {         
        return Build.VERSION.SDK_INT >= 23;
    }
    
    // 检测权限 
    @TargetApi(23)
    public static List<String> findDeniedPermissions(Activity activity,List<String> permissions) {
        // Keeps the input order and returns an empty list when every permission is granted.
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permissions) {
            if (activity.checkSelfPermission(value) !=  PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    // 权限申请
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestPermissions(Activity activity,boolean bLoginUse,final int requestCode,PermissionCallBack permissionCallBack) {
        // A null activity returns false without calling the callback.
        if(activity == null){
            return false;
        }
        
        mListPermissions=null;
        mListPermissions=new ArrayList<String>();
        
        // Login needs storage only; player mode adds phone state; meeting mode adds phone, audio
        // and camera, five in all; any other mode gets storage only.
        if(bLoginUse==true){
            mListPermissions.add(PermissionUtil.PERMISSIONS_STORAGE_READ);
            mListPermissions.add(PermissionUtil.PERMISSIONS_STORAGE_WRITE);
        }else{
            if(iMeetingApp.getInstance().isWrfPlayerMode()){
                mListPermissions.add(PermissionUtil.PERMISSIONS_STORAGE_READ);
                mListPermissions.add(PermissionUtil.PERMISSIONS_STORAGE_WRITE);
                mListPermissions.add(PermissionUtil.PERMISSIONS_PHONE);
            }else{
                if(iMeetingApp.getInstance().isIMeetingMode()){
               
                    mListPermissions.add(PermissionUtil.PERMISSIONS_STORAGE_READ);
                    mListPermissions.add(PermissionUtil.PERMISSIONS_STORAGE_WRITE);
                    mListPermissions.add(PermissionUtil.PERMISSIONS_PHONE);
                    mListPermissions.add(PermissionUtil.PERMISSIONS_AUDIO);
                    mListPermissions.add(PermissionUtil.PERMISSIONS_CAMERA);
                }else{
                    mListPermissions.add(PermissionUtil.PERMISSIONS_STORAGE_READ);
                    mListPermissions.add(PermissionUtil.PERMISSIONS_STORAGE_WRITE);
                }
            }
        }
            
        // Below API 23 the method returns false and the callback is not invoked.
        if (!isAndroidMOrLater()) {
            return false;
        } 
        mListPermissions = findDeniedPermissions(activity,mListPermissions);
        if (mListPermissions != null && mListPermissions.size() > 0) {  
            sPermissionCallBack=permissionCallBack;
            activity.requestPermissions(mListPermissions.toArray(new String[mListPermissions.size()]), requestCode);
            // True means the results arrive later through the activity's permission result, not
            // through this method.
            return true;
        }else{
            
            // This branch runs only when the denied list is empty, so both arrays have length
            // zero, the loop does nothing and the callback receives empty arrays.
            int[] retIntArray = new int[mListPermissions.size()];
            String[] retStringArray=new String[mListPermissions.size()];
            for (int m = 0; m < mListPermissions.size(); m++) {
               retStringArray[m]=mListPermissions.get(m);
               retIntArray[m] = PermissionUtil.PERMISSION_GRANTED; 
            }
            permissionCallBack.onRequestPermissionsResult(requestCode, retStringArray, retIntArray);
        }
        return false;
    }
   
    
    /**
     * Both checks must report granted; PermissionChecker also reflects app-op state, so an
     * operation the user has disabled counts as missing. An exception, or a NoSuchMethodError,
     * leaves bHave true and the permission is reported as present.
     */
    public static boolean checkOnePermission(Activity activity,String strPermissionKey){
     
        boolean bHave = true;//有
        try{
            int permission = ActivityCompat.checkSelfPermission(activity, strPermissionKey);
            int permissionOld=PermissionChecker.checkSelfPermission(activity, strPermissionKey);
            if (permission != PackageManager.PERMISSION_GRANTED || permissionOld != PackageManager.PERMISSION_GRANTED) {
                
                bHave = false;//无
            }
            
        }catch(NoSuchMethodError er){
            er.printStackTrace();
            
        }catch(Exception e){
            e.printStackTrace();
        }
            
        return bHave;
    }
    
    public static boolean checkSDStoragePermission(Activity activity){
        return checkOnePermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    
    /**
     * Opens the default camera and round-trips its parameters; Camera.open() returns null on a
     * device with no back camera, which makes getParameters throw. In that case it releases any
     * handle and retries with camera 0, and only a failure there stores false.
     */
    public static void checkCameraPermission(){
        boolean       bCanUse = true;
        Camera mCamera=null;
        try{
            mCamera = Camera.open();
            Camera.Parameters mParameters;
            mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        }catch(Exception e){
            bCanUse = false;
        }
        
        if (bCanUse == false){
            bCanUse = true;
            // The first camera is released before the retry because only one client can hold a
            // camera at a time.
            if (mCamera != null){
                mCamera.release();
                mCamera = null;
            }

            try{
                mCamera = Camera.open(0);
                Camera.Parameters   mParameters;
                mParameters = mCamera.getParameters();
                mCamera.setParameters(mParameters);
            }catch(Exception e){
                bCanUse = false;
            }
          }

          // Releases the probe's camera so the app can open it again later.
          if (mCamera != null){
              mCamera.release();
          }
          
          m_bCameraPermissionResult=bCanUse;
          m_bCameraPermissionChecked=true;
    }
    
    public static boolean getCameraPermissionResult(){
        return m_bCameraPermissionResult;
    }
    
    /**
     * Clears only the checked flag and the microphone throttle; the cached camera and microphone
     * results keep their last values.
     */
    public static void resetAVPermissionsCheckData(){
        m_bCameraPermissionChecked=false;
        m_ullLastCheckMicPermissionTime=0;
        m_ullLastConfirmMicPermissionCost=0;
    }
    
    public static boolean isCameraPermissionChecked(){
        return m_bCameraPermissionChecked;
    }
    
    /**
     * Skips the probe, keeping the previous result, if the last successful check was under 3000
     * units ago or if a previous start or release took over 1500. For example, a start of 40 and a
     * release of 1600 store a cost of 1600, and every later call then returns at once until
     * resetAVPermissionsCheckData.
     */
    public static void checkMicPermission(){
          long ullConfirmStartTime=0;
          long timeGetTime64=VPUtils.timeGetTime64(); 
          int minBufferSize = 0;
          AudioRecord audioRecord = null;
          try {
                 if( (timeGetTime64-m_ullLastCheckMicPermissionTime)<3000){  
                     return;
                 }
                 
                 if (m_ullLastConfirmMicPermissionCost >1500){
                     return;
                 }
                 
                 // If getMinBufferSize reports an error value, the AudioRecord constructor throws
                 // and the catch stores false.
                 minBufferSize = AudioRecord.getMinBufferSize(22050,AudioFormat.CHANNEL_CONFIGURATION_MONO,AudioFormat.ENCODING_PCM_16BIT);
                     audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 22050,
                             AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
                     ullConfirmStartTime=VPUtils.timeGetTime64();
                     audioRecord.startRecording();
                     m_ullLastConfirmMicPermissionCost=VPUtils.timeGetTime64()-ullConfirmStartTime;
                      
                     if (AudioRecord.RECORDSTATE_RECORDING == audioRecord.getRecordingState()) {         //无权限，获取的状态是未在录制
                         m_bMicPermissionResult=true;    //有相关权限
                     } else {
                         m_bMicPermissionResult=false;   //没有录制权限  
                     }
                      
                     ullConfirmStartTime=VPUtils.timeGetTime64();
                     audioRecord.release();
                     // Cost becomes the larger of the start and release durations, not their sum.
                     m_ullLastConfirmMicPermissionCost=Math.max(m_ullLastConfirmMicPermissionCost,VPUtils.timeGetTime64()-ullConfirmStartTime);
                     // Set only on success, so after an exception the next call probes again.
                     m_ullLastCheckMicPermissionTime=VPUtils.timeGetTime64();
             } catch (Exception e) {
                 m_bMicPermissionResult=false;
                 if (audioRecord != null){
                     audioRecord.release();
                 }
             }
             return ;   
    }
    
    public static boolean getMicPermissionResult(){
        return m_bMicPermissionResult;
    }

    /**
     * Same parameters as Activity.onRequestPermissionsResult, so one handler can serve both the
     * system path and the direct call made when nothing is denied.
     */
    public interface PermissionCallBack{
          void onRequestPermissionsResult(final int requestCode,String[] permissions, int[] grantResults); 
    }

}
