// Stand-in for the customtabshelper library (not served here): the fallback for addresses no Custom Tab can open.
package me.zhanghai.android.customtabshelper;

import android.app.Activity;
import android.net.Uri;

public class CustomTabsActivityHelper {

    public interface CustomTabsFallback {
        void openUri(Activity activity, Uri uri);
    }
}
