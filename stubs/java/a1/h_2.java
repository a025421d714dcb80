// Stand-in for two androidx classes R8 merged: kind 0 webkit's WebMessageListenerAdapter, kind 25 SplashScreen.Impl.
package a1;

import android.app.Activity;
import android.net.Uri;
import android.util.TypedValue;
import android.webkit.WebView;

import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class h_2 implements WebMessageListenerBoundaryInterface {
    public final int a;
    public final Object b;

    public h_2(int kind, Object target) {
        a = kind;
        b = target;
    }

    // Kind 0: the message crosses the boundary as a handler and is read back as a message.
    @Override
    public void onPostMessage(WebView view, InvocationHandler message, Uri sourceOrigin, boolean isMainFrame,
            InvocationHandler replyProxy) {
        // Only the data passes and the reply proxy is dropped; androidx hands the listener one.
        WebMessageBoundaryInterface boundary = (WebMessageBoundaryInterface) Proxy.newProxyInstance(
                WebMessageBoundaryInterface.class.getClassLoader(), new Class<?>[] {WebMessageBoundaryInterface.class}, message);
        ((WebViewCompat.WebMessageListener) b).onPostMessage(view, new WebMessageCompat(boundary.getData()), sourceOrigin,
                isMainFrame);
    }

    // Kind 25: after the splash the activity takes the theme its postSplashScreenTheme attribute
    // names, when its theme has one.
    public void j() {
        Activity activity = (Activity) b;
        int attr = activity.getResources().getIdentifier("postSplashScreenTheme", "attr", activity.getPackageName());
        TypedValue value = new TypedValue();
        if (attr != 0 && activity.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            activity.setTheme(value.resourceId);
        }
    }
}
