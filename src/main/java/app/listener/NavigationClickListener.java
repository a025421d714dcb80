/*
 * Dialog button handler that acts only when the WebView it was built for is still current, its
 * navigation token still matches and the page is active; it then clears the activity's hybridDirty
 * flag and calls c() on the result of i().
 */
package app.listener;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.syvirel.technician.MainActivity;

public final class NavigationClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final long token;
    public final WebView view;

    public NavigationClickListener(MainActivity activity, WebView view, long token) {
        this.activity = activity;
        this.token = token;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WebView webView = view;
        MainActivity mainActivity = activity;
        // Each check drops a click that arrives after the view was swapped, a newer navigation
        // began or the page stopped being active.
        if (mainActivity.isCurrentView(webView) && mainActivity.navigationState.matchesToken(token) && mainActivity.isPageActive(webView)) {
            mainActivity.hybridDirty = false;
            mainActivity.i().c();
        }
    }
}
