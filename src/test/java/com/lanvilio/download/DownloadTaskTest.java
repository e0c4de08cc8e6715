/*
 * Runs DownloadTask on the test thread against the local game server. It checks that an existing
 * ".temp" partial file is resumed rather than restarted, and that a response with no length still
 * completes. The listener records every progress rate and fails the test on onError.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AdApi;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final DownloadBean bean = new DownloadBean();
	/**
	 * Rates in the order reported, so the second entry shows where progress resumed.
	 */
	private final List<Integer> rates = new ArrayList<>();
	private String path;

	@Before
	public void mount() {
		GameServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Resolved after mounting, so the path is on external storage; the task's partial file is
		// this path plus ".temp".
		path = FileCache.getInstance().getFilePath(ctx, "/cache/apk/", "fruit-tower.apk");
	}

	@Test
	public void resumesAPartialFile() throws Exception {
		// 40 % already there, as zeros: a download from the start would overwrite them.
		byte[] part = new byte[AdApi.APP.length * 2 / 5];
		Files.write(Path.of(path + ".temp"), part);
		assertEquals(path, download(AdApi.APP_URL));
		assertFalse(new File(path + ".temp").exists());
		byte[] got = Files.readAllBytes(Path.of(path));
		// The first 40 % are still the zeros written before, so they were kept and not fetched
		// again.
		assertArrayEquals(part, Arrays.copyOf(got, part.length));
		// The rest equals the app bytes from the same offset on.
		assertArrayEquals(Arrays.copyOfRange(AdApi.APP, part.length, AdApi.APP.length), Arrays.copyOfRange(got, part.length, got.length));
		// Progress goes on from 40 %.
		assertTrue(rates.toString(), rates.get(1) > 40);
		assertEquals(100, bean.getRate());
	}

	@Test
	public void aStreamWithNoLengthCompletesAtItsEnd() throws Exception {
		assertEquals(path, download(AdApi.APP_STREAM_URL));
		assertArrayEquals(AdApi.APP, Files.readAllBytes(Path.of(path)));
	}

	// Runs the download here; returns the path that it completes with, or null.
	private String download(String url) {
		bean.setFileUrl(url);
		// A one-slot array lets the anonymous listener store the completion path.
		String[] done = new String[1];
		DownloadTask task = new DownloadTask();
		task.setContext(ctx);
		task.setBean(bean);
		task.setListener(new DownloadTask.DownloadListener() {
			public void onProgress(DownloadBean b) {
				rates.add(b.getRate());
			}

			public void onComplete(DownloadBean b, String path) {
				done[0] = path;
			}

			public void onError(DownloadBean b) {
				fail();
			}
		});
		// run() works on this thread, so the listener has fired before it returns and done[0] is
		// either set or still null.
		task.run();
		return done[0];
	}
}
