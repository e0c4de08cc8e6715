/*
 * Checks where FileCache puts cached images and files. With no mounted storage they go under the
 * app's files directory, and once storage is mounted they go under external storage. Image names
 * are 32 hex digits that change with the url, while file names are the url with ':' and '/' turned
 * into '_'.
 */
package com.lanvilio.cache;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {
	@Test
	public void pathsFollowTheStorage() {
		Context ctx = RuntimeEnvironment.getApplication();
		FileCache fc = FileCache.getInstance();
		String url = "http://127.0.0.1:18766/ads/screen.png";
		// Without an SD card: under the app's files; images by the url's md5, files by a safe name.
		String files = ctx.getFilesDir().getPath();
		String img = fc.getImagePath(ctx, "/cache/img/", url);
		assertTrue(img, img.matches(files + "/cache/img/[0-9a-f]{32}"));
		assertEquals(files + "/http___127.0.0.1_18766_ads_screen.png", fc.getFilePath(ctx, "/cache/apk/", url));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String ext = Environment.getExternalStorageDirectory().getPath();
		// After mounting, the image keeps the same hashed name, so the name depends only on the
		// url.
		assertEquals(ext + "/cache/img/" + new File(img).getName(), fc.getImagePath(ctx, "/cache/img/", url));
		assertNotEquals(fc.getImagePath(ctx, "/cache/img/", url), fc.getImagePath(ctx, "/cache/img/", url + "?2"));
		assertEquals(ext + "/cache/apk/http___127.0.0.1_18766_ads_screen.png", fc.getFilePath(ctx, "/cache/apk/", url));
		// Asking for the file path also created its directory on external storage.
		assertTrue(new File(ext, "cache/apk").isDirectory());
	}
}
