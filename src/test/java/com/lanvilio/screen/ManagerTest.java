/*
 * Plays a screen ad from end to end. Launching with one lanvilio interstitial node stores its
 * appkey, and starting a game shows the ad dialog fetched from the server. Tapping its image
 * closes it and starts a download, which ends in a notification whose intent installs the saved
 * package. It then checks that a progress notification cannot be cleared, and that cancelling a
 * download leaves no notification behind.
 */
package com.lanvilio.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvilio.download.DownloadBean;
import com.lanvilio.notify.NotificationHelper;
import com.lanvilio.screen.util.AdHelper;
import com.obmerel.facade.AdPlayer;
import com.soltarel.Host;
import com.soltarel.demo.GameActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AdApi;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	@After
	public void restore() throws Exception {
		AdPlayer.restore();
	}

	@Test
	public void screenAdFetchedShownClickedAndDownloaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String appkey = "5fb7c998d0132e2e59c8cc097efc8393";
		// The node's ad_param1 becomes the appkey saved in the screen_config preferences.
		GameActivity g = AdPlayer.launch("ad_interstitial_nodes", "[{ad_type:'lanvilio', ad_param1:'" + appkey + "', ad_weight:1}]");
		assertEquals(appkey, AdHelper.getPrefString(g, "screen_config", "appkey", ""));
		Host.startGame();
		// The dialog appears only after the fetch; until keeps the looper running meanwhile.
		Host.until(() -> Host.shown(Dialog.class) != null);
		// The stand-in answered the request it could decrypt with the appkey's key.
		assertEquals(1, AdApi.screenRequests());
		Dialog ad = Host.shown(Dialog.class);
		assertEquals("Fruit Tower", shadowOf(ad).getTitle());
		ImageView image = (ImageView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		// The drawable's bitmap width, checked to show that the image came from the response.
		assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		image.performClick();
		assertFalse(ad.isShowing());
		NotificationManager nm = (NotificationManager) g.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the first notification carries the completion text, not merely until one
		// exists, since a progress notification comes first.
		Host.until(() -> !shadowOf(nm).getAllNotifications().isEmpty()
				&& "下载完成，点击安装".equals(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Fruit Tower", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		File apk = new File(Environment.getExternalStorageDirectory(), "cache/apk/fruit-tower.apk");
		assertArrayEquals(AdApi.APP, Files.readAllBytes(apk.toPath()));
		// The content intent opens the saved file with ACTION_VIEW as a package archive.
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// Progress cannot be swiped away; a download that fails before its icon arrives leaves no notification.
		DownloadBean bean = new DownloadBean();
		bean.setFileName("Late");
		bean.setFileUrl(AdApi.APP_URL);
		// A query suffix makes the icon url differ from the ad's image url.
		bean.setAppIcon(AdApi.BASE + "screen.png?late");
		NotificationHelper.getInstance().notifyDownload(g, 7, bean);
		// Masks both flags: NO_CLEAR must be set and AUTO_CANCEL must not.
		assertEquals(Notification.FLAG_NO_CLEAR, shadowOf(nm).getNotification(7).flags & (Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL));
		NotificationHelper.getInstance().cancel(g, 7);
		// settle gives any late icon load time to run; it must not post notification 7 again.
		Host.settle();
		assertNull(shadowOf(nm).getNotification(7));
	}
}
