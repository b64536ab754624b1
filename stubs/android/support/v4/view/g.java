/* Stand-in for the support library's MenuItemCompat (obfuscated as g): hands on to MenuItem. */
package android.support.v4.view;

import android.view.MenuItem;

public class g {
    public static boolean a(MenuItem item) {
        return item.collapseActionView();
    }

    public static boolean b(MenuItem item) {
        return item.expandActionView();
    }
}
