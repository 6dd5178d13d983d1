/*
 * Extends the support-library FileProvider with a lookup of the authority declared for a provider
 * class in the app's manifest. The current activity's package manager lists the package's
 * providers, and the first one whose class name matches strName, ignoring case, supplies the
 * authority.
 */
package pelbezo.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import pelbezo.imeeting.iMeetingApp;

public class VPFileProvider extends FileProvider {

    public static String getAuthority(String strName) {
        String strAuthority = "";
        try {
            BaseActivity act = iMeetingApp.getInstance().m_pCurrentActivity;
            if(act != null) {
                PackageInfo info
                        = act.getPackageManager().getPackageInfo(act.getPackageName(), PackageManager.GET_PROVIDERS);
                ProviderInfo[] pi = info.providers;
                for (ProviderInfo provider : pi) {
                    if (provider.name.compareToIgnoreCase(strName) == 0) {
                        strAuthority = provider.authority;
                        break;
                    }
                }
            }
        }
        catch(final PackageManager.NameNotFoundException exp)
        {
            exp.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Stays empty when there is no current activity, when no provider matches, or when the
        // lookup throws.
        return strAuthority;
    }
}
