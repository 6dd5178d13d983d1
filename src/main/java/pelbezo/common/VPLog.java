/*
 * File logger for the app, used through static methods on a single instance created when the class
 * loads. Each call formats a line with a timestamp, a level tag, the process and thread, and the
 * calling file, method and line, then posts it to a dedicated looper thread. That thread writes
 * through a java.util.logging FileHandler and also deletes stale lock files and old logs. Only
 * SEVERE, WARNING and INFO reach the file; the V methods go to logcat only.
 */
package pelbezo.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class VPLog {
    private Logger m_log;
    private int m_PID;
    /**
     * FileHandler rotation count: up to 25 generations per log pattern.
     */
    private final int m_ProcessLogFileNum = 25;
    /**
     * Size limit per rotated file, 10 MiB (10,485,760 bytes).
     */
    private final int m_FileLen = 10 * 1024 * 1024;
    private String m_FileHeadName = "";
    /**
     * cleanOldFile keeps at most this many .log files in the directory, deleting the oldest beyond
     * that.
     */
    private final int m_ReserverFileNum = 100;
    /**
     * Built during class initialization, so the first use of any static method starts the log
     * thread and opens the log file.
     */
    private static VPLog _instance = new VPLog();
    private LogThread m_LogThread;

    /**
     * Background looper thread; every file write and cleanup runs on it in the order messages were
     * posted.
     */
    public class LogThread implements Runnable {
        private Handler m_Handler;
        private boolean m_bThreadCreated = false;
    
        /**
         * Blocks the caller until run has created m_Handler, so postLog can never see a null
         * handler.
         */
        public int init() {
            Thread T = new Thread(this);
            T.start();
            T.setName("VPLog.LogThread");
    
            synchronized (this) {
                try {
                    while (!m_bThreadCreated) {
                        wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            return 0;
        }
    
        /**
         * Message 0 writes a log line and message 1 runs cleanup; the cleanup is queued before the
         * caller is released, so it runs before any log line.
         */
        public void run() {
            Looper.prepare();
            Looper me = Looper.myLooper();
            m_Handler = new Handler(me) {
                public void handleMessage(Message msg) {
                    switch(msg.what) {
                        case 0: {
                            Level lv = Level.FINEST;
                            // arg1 carries Level.intValue(): SEVERE is 1000, WARNING 900 and INFO
                            // 800; any other value falls back to FINEST, which the handler level
                            // INFO filters out.
                            if (msg.arg1 == 1000)   // LOG_LEVEL_ERROR
                                lv = Level.SEVERE;
                            else if (msg.arg1 == 900)   // LOG_LEVEL_WARNING
                                lv = Level.WARNING;
                            else if (msg.arg1 == 800)   // LOG_LEVEL_INFO
                                lv = Level.INFO;
    
                            m_log.logp(lv, null, null, (String)msg.obj);                             
                        }break;
                        case 1: {
                            cleanOldFile();
                        }break;
                        default:
                            break;
                    }
                }
            };

            Message Msg = m_Handler.obtainMessage(1, 0, 0, null);
            m_Handler.sendMessage(Msg);

            synchronized (this) {
                m_bThreadCreated = true;
                this.notify();
            }
            Looper.loop();
        }
    
        /**
         * Callable from any thread; the message is only queued, and the write happens later on the
         * log thread.
         */
        public void postLog(Level LV, String strMessage) {
            Message Msg = m_Handler.obtainMessage(0, LV.intValue(), 0, strMessage);
            m_Handler.sendMessage(Msg);
        }
    }

    /**
     * Deletes every .lck file, then deletes the oldest .log files until at most m_ReserverFileNum
     * remain. For example, with 130 logs, 30 are deleted in order of last-modified time.
     */
    public void cleanOldFile() {
        try {
            File file = new File(VPUtils.getVPLocalDir("log"));
            File[] fileList = file.listFiles();
            if (fileList != null) {
                Map<Long, File> FileMap = new TreeMap<Long, File>();
                for (int i = 0, len = fileList.length; i < len; i++) {
                    String Name = fileList[i].getName();
                    if (Name.endsWith(".lck")) {
                        fileList[i].delete();
                    }
                    else if (Name.endsWith(".log")) {
                        // Keyed by modification time in a TreeMap, so iteration runs oldest first;
                        // files sharing a time keep only the last one put, and only that one can
                        // be deleted.
                        Long TimeKey = fileList[i].lastModified();
                        FileMap.put(TimeKey, fileList[i]);
                    }
                }

                int nReserve = m_ReserverFileNum;
                nReserve = FileMap.size() - nReserve;
                for (Long Time : FileMap.keySet()) {
                    if (nReserve > 0) {
                        FileMap.get(Time).delete();
                        --nReserve;
                    }
                    else
                        break;
                }
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    public VPLog() {
        m_log = Logger.getLogger("Pelbezo");
        m_PID = 0;
        m_LogThread = new LogThread();
        init();
    }
    /**
     * Starts the log thread first, then opens a FileHandler whose name holds the start time; if
     * that fails the error is printed, m_FileHeadName stays empty, and file output is not set up.
     */
    public void init() {
        m_LogThread.init();
        try {
            m_PID = android.os.Process.myPid();
            String Path = VPUtils.getVPLocalDir("log");
            Date date = new Date();
            SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String strDate=sd.format(date);
            /*
             * Rotating file handler: "%u" is replaced by a unique number,
             * "%g" by the generation number of the rotated file.
             */
            FileHandler fileHandler = new FileHandler(Path + "AndroidMeeting_" + strDate + "_%u_%g.log", m_FileLen, m_ProcessLogFileNum, false);

            // The formatter writes only the already formatted message and a newline, since log has
            // built the full line.
            class MyLogFormatter extends Formatter {
                @Override
                public String format(LogRecord record) {
                    return record.getMessage() + "\n";
                }
            }
            MyLogFormatter  sf = new MyLogFormatter();

            fileHandler.setFormatter(sf);
            // The logger accepts every level, but this handler writes only INFO and above.
            fileHandler.setLevel(Level.INFO);

            m_log.addHandler(fileHandler);
            m_log.setLevel(Level.ALL);

            // Prefix shared by every file of this run; getLogFileNames matches files against it.
            m_FileHeadName = "AndroidMeeting_" + strDate;
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Builds the line on the calling thread, so the caller frame and thread name are those of the
     * code that logged.
     */
    private void log(String Value, Level level) {
        Thread ct = Thread.currentThread();
        // The caller is the first frame outside VPLog (ART puts a VMStack frame on top, a JVM
        // does not, so a fixed depth would name the wrong frame or run past a short stack).
        StackTraceElement ste = new StackTraceElement("VPLog", "log", null, -1);
        for (StackTraceElement e : ct.getStackTrace()) {
            String strClass = e.getClassName();
            if (!strClass.startsWith(VPLog.class.getName()) && !strClass.equals(Thread.class.getName())
                    && !strClass.startsWith("dalvik.system.VMStack")) {
                ste = e;
                break;
            }
        }
        Date date = new Date();
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String d=sd.format(date);

        // Levels other than the three named ones are dropped without output.
        String strLevel;
        if (level == Level.SEVERE)
            strLevel = "[ERR]";
        else if (level == Level.WARNING)
            strLevel = "[WAR]";
        else if (level == Level.INFO)
            strLevel = "[INF]";
        else
            return;

        // Example: "MainActivity.java" becomes "MainActivity"; names without that ending are kept
        // as they are.
        String strFilename = ste.getFileName();
        if (strFilename != null && strFilename.toLowerCase().endsWith(".java")) 
            strFilename = strFilename.substring(0, strFilename.length() - 5);

        String Message = "[" + d + "]" + strLevel + "[" + m_PID + ":"+ ct.getId() + "-" + ct.getName() + "]" +
            strFilename + ":" + ste.getMethodName() + "(" + ste.getLineNumber() + ") " + Value;
        m_LogThread.postLog(level, Message);
    }
    public static void logE(String Value) {
        _instance.log(Value, Level.SEVERE);
    }
    public static void logE(String Format, Object... objects)
    {
        String Value = String.format(Format, objects);
        _instance.log(Value, Level.SEVERE);
    }
    public static void logW(String Value) {
        _instance.log(Value, Level.WARNING);
    }
    public static void logW(String Format, Object... objects)
    {
        String Value = String.format(Format, objects);
        _instance.log(Value, Level.WARNING);
    }
    public static void log(String Value)
    {
        _instance.log(Value, Level.INFO);
    }
    public static void log(String Format, Object... objects)
    {
        String Value = String.format(Format, objects);
        _instance.log(Value, Level.INFO);
    }
    public static void logI(String Value) {
        _instance.log(Value, Level.INFO);
    }
    public static void logI(String Format, Object... objects) {
        String Value = String.format(Format, objects);
        _instance.log(Value, Level.INFO);
    }    
    /*
     * These write to logcat only, not to the log file.
     */
    public static void logV(String Format, Object... objects)
    {
        String Value = String.format(Format, objects);
        Log.v("Pelbezo", Value);
    }
    public static void logV(String Value) {
        Log.v("Pelbezo", Value);
    }
    
    /**
     * Fills the vector with full paths of this run's .log files. If no run name was set, the
     * vector is left untouched, not cleared.
     */
    public static void getLogFileNames(Vector<String> logfileVec) {
        String strHeadName = _instance.m_FileHeadName;
        if (!strHeadName.isEmpty()) {
            logfileVec.clear();
            try {
                File file = new File(VPUtils.getVPLocalDir("log"));
                File[] fileList = file.listFiles();        
                if (fileList != null) {
                    Map<Long, String> FileMap = new TreeMap<Long, String>();
                    for (int i = 0, len = fileList.length; i < len; i++) {
                        String FileName = fileList[i].getName();                        
                        if (FileName.endsWith(".lck"))
                            continue;
                        // Matches by the run's name prefix, so files from earlier runs in the same
                        // directory are left out.
                        if(FileName.endsWith(".log") && FileName.contains(strHeadName)) {
                            logfileVec.add(VPUtils.getVPLocalDir("log") + FileName);
                        }
                    }
                }
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }            
        }
    }
}
