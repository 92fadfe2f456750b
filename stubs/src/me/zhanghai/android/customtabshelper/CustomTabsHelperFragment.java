// Stand-in for the customtabshelper library (not served here): opens the address in a Custom Tab when an installed browser
// offers the Custom Tabs service, else hands it to the fallback.
package me.zhanghai.android.customtabshelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

public class CustomTabsHelperFragment {

    public static void open(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                            CustomTabsActivityHelper.CustomTabsFallback fallback) {
        for (ResolveInfo browser : activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0)) {
            String packageName = browser.activityInfo.packageName;
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
            if (activity.getPackageManager().resolveService(service, 0) != null) {
                customTabsIntent.intent.setPackage(packageName);
                customTabsIntent.launchUrl(activity, uri);
                return;
            }
        }
        fallback.openUri(activity, uri);
    }
}
