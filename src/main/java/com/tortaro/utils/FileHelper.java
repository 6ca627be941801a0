package com.tortaro.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files under the external storage root, e.g. ibook/12/345.txt for a cached chapter.
 */
public class FileHelper {

	private String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";

	public String getSDPATH() {
		return SDPATH;
	}

	public boolean IsFileExist(String dir, String fileName) {
		return new File(SDPATH + dir + "/" + fileName).exists();
	}

	/**
	 * Writes the stream to dir/fileName and returns the file, or null when it can't be written.
	 */
	public File WriteFile(String dir, String fileName, InputStream input) {
		File file = new File(SDPATH + dir + "/" + fileName);
		file.getParentFile().mkdirs();
		try {
			OutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			output.close();
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * "a/b.TXT" gives "TXT"; a name without a dot gives "".
	 */
	public static String getExtensionName(String filename) {
		int dot = filename.lastIndexOf('.');
		return dot >= 0 ? filename.substring(dot + 1) : "";
	}
}
