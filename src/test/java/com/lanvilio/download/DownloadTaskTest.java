package com.lanvilio.download;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import com.lanvilio.cache.FileCache;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AdApi;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	@Test
	public void resumesAPartialFile() throws Exception {
		GameServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context ctx = RuntimeEnvironment.getApplication();
		String path = FileCache.getInstance().getFilePath(ctx, "/cache/apk/", "fruit-tower.apk");
		// 40 % already there, as zeros: a download from the start would overwrite them.
		byte[] part = new byte[AdApi.APP.length * 2 / 5];
		Files.write(Path.of(path + ".temp"), part);
		DownloadBean bean = new DownloadBean();
		bean.setFileUrl(AdApi.APP_URL);
		List<Integer> rates = new ArrayList<>();
		String[] done = new String[1];
		DownloadTask task = new DownloadTask();
		task.setContext(ctx);
		task.setBean(bean);
		task.setListener(new DownloadTask.DownloadListener() {
			public void onProgress(DownloadBean b) {
				rates.add(b.getRate());
			}

			public void onComplete(DownloadBean b, String fs) {
				done[0] = fs;
			}

			public void onError(DownloadBean b) {
				fail();
			}
		});
		task.run();
		assertEquals(path, done[0]);
		assertFalse(new File(path + ".temp").exists());
		byte[] got = Files.readAllBytes(Path.of(path));
		assertArrayEquals(part, Arrays.copyOf(got, part.length));
		assertArrayEquals(Arrays.copyOfRange(AdApi.APP, part.length, AdApi.APP.length), Arrays.copyOfRange(got, part.length, got.length));
		// Progress goes on from 40 %.
		assertTrue(rates.toString(), rates.get(1) > 40);
		assertEquals(100, bean.getRate());
	}
}
