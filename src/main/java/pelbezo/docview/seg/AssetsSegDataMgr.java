package pelbezo.docview.seg;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The DXF symbol gallery: on the first Instance call the APK assets under SEG/ are copied once
 * into the app's files folder, which GetDxfGalleryDir then names.
 */
public class AssetsSegDataMgr {
    private static AssetsSegDataMgr s_Instance = null;
    private static String s_strGalleryDir = "";

    public static synchronized AssetsSegDataMgr Instance(Context context) {
        if (s_Instance == null) {
            s_Instance = new AssetsSegDataMgr();
            File dir = new File(context.getFilesDir(), "dxf");
            s_strGalleryDir = dir.getAbsolutePath();
            copyAssets(context.getAssets(), "SEG", new File(dir, "SEG"));
        }
        return s_Instance;
    }

    public static String GetDxfGalleryDir() {
        return s_strGalleryDir;
    }

    /**
     * Copies an asset folder recursively; files already present are kept, and a file whose copy
     * failed is removed so that a later start copies it again.
     */
    private static void copyAssets(AssetManager am, String strAsset, File target) {
        try {
            String[] names = am.list(strAsset);
            if (names == null || names.length == 0) {
                if (target.exists())
                    return;
                InputStream in = am.open(strAsset);
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
                out.close();
                in.close();
                return;
            }
            for (String name : names)
                copyAssets(am, strAsset + "/" + name, new File(target, name));
        } catch (IOException e) {
            // A file cut short would count as copied on the next start, so it is removed.
            target.delete();
        }
    }
}
