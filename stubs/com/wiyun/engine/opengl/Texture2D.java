// Stand-in for the WiEngine 2D engine (no drawing): a texture that knows its image's size (read from the assets).
package com.wiyun.engine.opengl;

import android.content.Context;
import android.graphics.BitmapFactory;
import com.wiyun.engine.BaseObject;
import com.wiyun.engine.nodes.Director;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Texture2D extends BaseObject {
	private static final HashMap<String, float[]> sSizes = new HashMap<>();
	String mPath;
	float mWidth, mHeight;

	/** A missing or unreadable asset gives a 0x0 texture. */
	public static Texture2D make(String path) {
		Texture2D t = new Texture2D();
		t.mPath = path;
		float[] size = sSizes.get(path);
		Context c = Director.getInstance().getContext();
		if (size == null && c != null)
			sSizes.put(path, size = readSize(c, path));
		if (size != null) {
			t.mWidth = size[0];
			t.mHeight = size[1];
		}
		return t;
	}

	private static float[] readSize(Context c, String path) {
		try (InputStream in = c.getAssets().open(path)) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			return new float[] { o.outWidth, o.outHeight };
		} catch (IOException e) {
			return new float[2];
		}
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public String getPath() {
		return mPath;
	}

	/**
	 * Ignored here; the engine switches the texture between linear and nearest filtering.
	 */
	public void setAntiAlias(boolean b) {
	}
}
