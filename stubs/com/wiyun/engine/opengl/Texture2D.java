// Stand-in for the WiEngine 2D engine (no drawing): a texture that knows its image's size (read from the assets).
package com.wiyun.engine.opengl;

import android.content.Context;
import android.graphics.BitmapFactory;
import com.wiyun.engine.BaseObject;
import com.wiyun.engine.nodes.Director;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Texture2D extends BaseObject {
	private static final HashMap<String, float[]> sSizes = new HashMap<>();
	String mPath;
	float mWidth, mHeight;
	boolean mAntiAlias = true;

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
			if (o.outWidth > 0 && o.outHeight > 0)
				return new float[] { o.outWidth, o.outHeight };
		} catch (IOException e) {
			return new float[2];
		}
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(c.getAssets().open(path)))) {
			int magic = in.readUnsignedShort();
			if (magic == 0x8950) {
				in.skipBytes(14);
				return new float[] { in.readInt(), in.readInt() };
			}
			while (magic == 0xFFD8) {
				int marker = in.readUnsignedShort(), len = in.readUnsignedShort();
				if (marker >= 0xFFC0 && marker <= 0xFFCF && marker != 0xFFC4 && marker != 0xFFC8 && marker != 0xFFCC) {
					in.readByte();
					int h = in.readUnsignedShort();
					return new float[] { in.readUnsignedShort(), h };
				}
				in.skipBytes(len - 2);
			}
		} catch (IOException e) {
		}
		return new float[2];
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

	public void setAntiAlias(boolean b) {
		mAntiAlias = b;
	}
}
