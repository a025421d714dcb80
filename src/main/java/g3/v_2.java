package g3;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.activity.k_2;

import javax.crypto.Cipher;

/**
 * R8-merged holder with two roles. Built with an int, it is the back snapshot: b is the URL goBack
 * aims at, c the view it covers, d the snapshot ImageView and e the three-second fallback that
 * removes it. Built with a Cipher, it is the biometric prompt's crypto object and payload holds
 * the cipher.
 */
public final class v_2 {
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public final Object payload;

    public v_2(int kind) {
        payload = null;
        // Only the snapshot role has a fallback; the Cipher role leaves e null.
        e = new k_2(kind, this);
    }

    public v_2(Cipher cipher) {
        payload = cipher;
    }

    /**
     * Tears the snapshot down: the fallback is removed, the snapshot leaves its parent and its
     * bitmap is freed. Safe to call when nothing is shown.
     */
    public final void cancel() {
        View covered = (View) c;
        ImageView snapshot = (ImageView) d;
        // Cleared before the teardown, so a second call finds nothing to undo.
        b = null;
        c = null;
        d = null;
        if (covered != null) {
            // The fallback was posted on the covered view, so it is removed from that view.
            covered.removeCallbacks((Runnable) e);
        }
        if (snapshot != null) {
            // The end action is cleared before the fade is cancelled, so nothing tied to the
            // fade's end runs after teardown.
            snapshot.animate().withEndAction(null).cancel();
            ViewParent parent = snapshot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(snapshot);
            }
            Drawable drawable = snapshot.getDrawable();
            // Detached before recycling, so the view never draws a recycled bitmap.
            snapshot.setImageDrawable(null);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
