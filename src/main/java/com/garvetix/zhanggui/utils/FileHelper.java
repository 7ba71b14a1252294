/*
 * Opens streams on files in the Constant.BASE_PATH directory through one lazily created shared
 * instance, which creates that directory when it is first built.
 */
package com.garvetix.zhanggui.utils;

import com.garvetix.zhanggui.config.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用目录（Constant.BASE_PATH）下的文件读写，如冲正记录
 */
public class FileHelper {

	private static FileHelper curFileHelper;

	public final String FILESPATH = Constant.BASE_PATH;

	private FileHelper() {
		new File(FILESPATH).mkdirs();
	}

	/**
	 * synchronized so that two threads cannot both see null and build separate instances.
	 */
	public static synchronized FileHelper getCurFileHelper() {
		if (curFileHelper == null) {
			curFileHelper = new FileHelper();
		}
		return curFileHelper;
	}

	public InputStream readFile(String fileName) throws IOException {
		// The name is joined to FILESPATH with no separator added. The caller must close the
		// returned stream.
		return new FileInputStream(FILESPATH + fileName);
	}

	public OutputStream wirteFile(String fileName) throws IOException {
		// FileOutputStream truncates an existing file rather than appending to it.
		return new FileOutputStream(FILESPATH + fileName);
	}
}
