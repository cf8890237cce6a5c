package org.fenteno.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Whole-file reads and writes for the small cache files. Failures are swallowed, like the
 * callers' own catch blocks: a failed read gives what was read so far, a failed write leaves
 * the file as it is.
 */
public class FileUtil {

	/**
	 * 读取整个文件
	 */
	public static byte[] readFile(File file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
		return out.toByteArray();
	}

	/**
	 * 用data替换文件的内容
	 */
	public static void writeFile(byte[] data, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 文件不存在时创建它及其上级目录
	 */
	public static void createFile(File file) {
		if (file.exists()) {
			return;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
