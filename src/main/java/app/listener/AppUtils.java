/*
 * Returns the notification channel to post to. It prefers the relay channel if it exists. It keeps
 * an older channel only if its settings differ from defaults or the user changed them. Otherwise
 * it creates the relay channel with a bundled sound. It also offers a helper that sets surrounding
 * text on an EditorInfo from offset 0.
 */
package app.listener;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.EditorInfo;

import com.syvirel.technician.R;

import java.util.Objects;

public abstract class AppUtils {

	public static NotificationChannel ensureRelayChannel(ContextWrapper context) {
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		NotificationChannel relay = manager.getNotificationChannel("shop_activity_relay_v1");
		if (relay != null) return relay;
		// An older channel still at its defaults is passed over for the new relay channel. One
		// that differs in any compared field is returned as is.
		NotificationChannel old = manager.getNotificationChannel("shop_activity");
		if (old != null) {
			// A fresh channel with the same id and importance supplies the default sound, audio
			// attributes, badge and lock-screen values to compare against.
			NotificationChannel expected = new NotificationChannel("shop_activity", "", NotificationManager.IMPORTANCE_DEFAULT);
			boolean originalDefaults = old.getImportance() == NotificationManager.IMPORTANCE_DEFAULT
				&& Objects.equals(old.getSound(), expected.getSound())
				&& Objects.equals(old.getAudioAttributes(), expected.getAudioAttributes())
				&& !old.shouldVibrate() && old.getVibrationPattern() == null
				&& !old.shouldShowLights() && !old.canBypassDnd()
				&& old.getGroup() == null && old.canShowBadge() == expected.canShowBadge()
				&& old.getLockscreenVisibility() == expected.getLockscreenVisibility();
			// hasUserSetImportance exists only from Q and hasUserSetSound only from R. On older
			// versions, only the compared fields decide.
			boolean userChanged = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && old.hasUserSetImportance())
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && old.hasUserSetSound());
			if (!originalDefaults || userChanged) return old;
		}
		NotificationChannel channel = new NotificationChannel("shop_activity_relay_v1",
			context.getString(R.string.notification_channel_relay), NotificationManager.IMPORTANCE_DEFAULT);
		channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/syvirel_relay_v1"),
			new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
		manager.createNotificationChannel(channel);
		// The channel is read back from the manager rather than returning the local object.
		return manager.getNotificationChannel("shop_activity_relay_v1");
	}

	public static void setInitialSurroundingText(EditorInfo editor, CharSequence text) {
		editor.setInitialSurroundingSubText(text, 0);
	}
}
