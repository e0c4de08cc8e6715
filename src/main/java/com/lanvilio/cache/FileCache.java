/*
 * Builds cache file paths under external storage when it is mounted, or under the app's files
 * directory otherwise, creating directories as needed. Image paths are named by the MD5 hex of the
 * URL. Other file paths use the URL with ':' and '/' replaced by '_'. isCached checks only that a
 * path exists. Objects are turned to and from Base64 strings through Java serialization.
 */
package com.lanvilio.cache;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.lanvilio.screen.util.AdHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * 平台通用文件缓存管理
 * 1、处理逻辑只管理文件，不处理与业务相关的逻辑，管理策略应由调用者管理
 * 2、未对图片和文件管理策略作更细粒度的划分
 *
 */
public final class FileCache {

	private static FileCache instance = null;

	private FileCache() { }
	
	/**
	 * Synchronized lazy creation; the instance holds no state, so every caller gets the same empty
	 * object.
	 */
	public synchronized static FileCache getInstance() {
		if(instance == null)
			instance = new FileCache();
		return instance;
	}


	/**
	 * 判断是否有外部存储空间
	 * @return
	 */
	public static boolean isSdCardMounted() {
		// True only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 转换为安全的文件名
	 * @param path
	 * @return
	 */
	private static String toSafeFileName(String path) {
		if(path == null)
			return "";
		return path.replace(":", "_").replace("/", "_");
	}

	/**
	 * 组路径名
	 * @param parent
	 * @param child
	 * @return
	 */
	private static String joinPath(String parent, String child) {
		if(parent == null)
			parent = "";
		if(child == null)
			child = "";
		final StringBuffer sb = new StringBuffer();
		// If either side already has the separator, the two are joined as they are; otherwise one
		// is inserted, so "/data" and "img" give "/data/img".
		if(parent.endsWith(File.separator) || child.startsWith(File.separator))
			sb.append(parent).append(child);
		else
			sb.append(parent).append(File.separator).append(child);
		return sb.toString();
	}

	/**
	 * 得到url的缓存文件名（MD5十六进制串）
	 * @param url
	 * @return
	 */
	private static String md5(String url) {
		String cacheKey = url;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md5bytes = digest.digest(cacheKey.getBytes("UTF-8"));
			if (md5bytes != null) {
				StringBuilder smd5 = new StringBuilder(md5bytes.length << 1);
				for (byte bt : md5bytes) {
					// Pads bytes below 0x10 with a leading zero, so 0x0a becomes "0a" and the name
					// is always 32 hex characters.
					if ((bt & 0xff) < 0x10)
						smd5.append("0");
					smd5.append(Integer.toHexString(0xFF & bt));
				}
				cacheKey = smd5.toString();
			}
		} catch (NoSuchAlgorithmException e) {
			// since all Android implementation have MD5 implementation, this exception should never happen
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			// since all Android implementation have UTF-8 implementation, this exception should never happen
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
		return cacheKey;
	}

	/**
	 * True only for a non-empty path that exists; the file's content and age are not checked.
	 */
	public static boolean isCached(String filePath) {
		boolean isCache = false;
		if(!AdHelper.isEmpty(filePath)) {
			File file = new File(filePath);
			if(file.exists())
				isCache = true;
		}
		return isCache;
	}

	/**
	 * 得到外部文件路径
	 * @param parentPath
	 * @return
	 */
	private String getExternalPath(String parentPath) {
		String filePath = null;
		if(isSdCardMounted()) {
			// Returns null when storage is not mounted; mkdirs also creates any missing parent
			// directories.
			filePath = joinPath(Environment.getExternalStorageDirectory().getAbsolutePath(), parentPath);
			File file = new File(filePath);
			if(!file.exists())
				file.mkdirs();
		}
		return filePath;
	}

	/**
	 * 得到内部文件路径
	 * @param context
	 * @return
	 */
	private String getInternalPath(Context context, String parentPath) {
		final String filePath = joinPath(context.getFilesDir().getAbsolutePath(), parentPath);
		File file = new File(filePath);
		if(!file.exists())
			file.mkdirs();
		return filePath;
	}

	/**
	 * 得到图片文件名称
	 * @param context
	 * @param parentPath
	 * @param url
	 * @return
	 */
	public final String getImagePath(Context context, String parentPath, String url) {
		// Hashing gives any URL a fixed-length name with no separator characters.
		String filePath = isSdCardMounted() ? getExternalPath(parentPath) : getInternalPath(context, parentPath);
		filePath = joinPath(filePath, md5(url));
		return filePath;
	}

	/**
	 * 得到普通文件名称
	 * @param context
	 * @param url
	 * @return
	 */
	public final String getFilePath(Context context, String parentPath, String url) {
		String filePath;
		if(isSdCardMounted()) {
			filePath = getExternalPath(parentPath);
			filePath = joinPath(filePath, toSafeFileName(url));
		} else {
			// The internal branch uses the files directory root, and parentPath is not used there.
			filePath = getInternalPath(context, "");
			filePath = joinPath(filePath, toSafeFileName(url));
		}
		return filePath;
	}

	/* * * * * * * * * * 对象序列化与反序列化 * * * * * * * * * */

	/**
	 * 对象序列化
	 * @param obj
	 * @return
	 */
	public static String serialize(final Object obj) {
		// Returns the empty string when writing fails, for example when the object is not
		// Serializable.
		String serStr = "";
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			// DEFAULT flags insert line breaks; deserialize decodes with the same flag.
			serStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			AdHelper.logError(e);
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				AdHelper.logError(e);
			}
		}
		return serStr;
	}

	/**
	 * 对象反序列化
	 * @param serStr
	 * @return
	 */
	public static Object deserialize(final String serStr) {
		// Null is returned both for null input and on any read failure, so a caller cannot tell
		// these apart from a stored null.
		Object obj = null;
		if(serStr != null) {
			ObjectInputStream ois = null;
			ByteArrayInputStream bais = null;
			byte[] bitData = Base64.decode(serStr.getBytes(), Base64.DEFAULT);
			try {
				bais = new ByteArrayInputStream(bitData);
				ois = new ObjectInputStream(bais);
				obj = ois.readObject();
			} catch (StreamCorruptedException e) {
				AdHelper.logError(e);
			} catch (IOException e) {
				AdHelper.logError(e);
			} catch (ClassNotFoundException e) {
				AdHelper.logError(e);
			} finally {
				try {
					if (ois != null) {
						ois.close();
					}
					if (bais != null) {
						bais.close();
					}
				} catch (IOException e) {
					AdHelper.logError(e);
				}
			}
		}
		return obj;
	}

}
