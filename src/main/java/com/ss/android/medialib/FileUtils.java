/*
 * Static file helpers built on java.io and Android's storage state: they create a file or
 * directory path, test whether a path exists, check that external storage is mounted, and copy one
 * file to another through channels. fileChannelCopy depends on isSdcardWritable and returns false
 * before opening anything when storage is not mounted.
 */
package com.ss.android.medialib;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
	
	
	/**
	 * Returns null for a null or empty path, and returns an existing path as-is whatever the file
	 * flag says. Otherwise file=false creates the directory chain, while file=true creates any
	 * missing parent directories and then an empty file. An IOException is only printed and the
	 * File is still returned, so a non-null result does not prove the file was created.
	 */
	public static File createFile(String path, boolean file) {
		File f = null;
		if (!TextUtils.isEmpty(path)) {
			f = new File(path);
			if (f.exists()) {
				return f;
			} else {
				if (!file) {
					f.mkdirs();
				} else {
					try {
						File parentFile = f.getParentFile();
						if (parentFile != null && !parentFile.exists()) { 
							parentFile.mkdirs(); 
						} 
						f.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return f;
	}

	/**
	 * Gives false for a null or empty path without touching the file system.
	 */
	public static boolean checkFileExists(String path) {
		boolean exists = false;
		if(!TextUtils.isEmpty(path)) {
			File file = new File(path);
			exists = file.exists();
		}
		return exists;
		
	}  
	
	public static boolean isSdcardWritable() {

		boolean canWrite = false;
		try {
			// Only the MEDIA_MOUNTED state counts as writable; a read-only mount or any exception
			// gives false.
			canWrite = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState());
		} catch (Exception ex) {
		}

		return canWrite;
	}
	
	public static boolean fileChannelCopy(String sourceFileName,
			String newFileName) {
		FileChannel in = null;
		FileChannel out = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		boolean res = false;
		if (isSdcardWritable() == false) {
			// 写外部出错
			return false;
		}

		try {
			inStream = new FileInputStream(sourceFileName);
			outStream = new FileOutputStream(newFileName);

			in = inStream.getChannel();
			out = outStream.getChannel();
			// Copies from position 0 up to the source size at the moment of the call; res becomes
			// true once transferTo returns, and any open or I/O failure leaves it false.
			in.transferTo(0, in.size(), out);
			res = true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes whichever streams and channels were opened; a close failure is printed rather
			// than thrown.
			try {
				if (inStream != null)
					inStream.close();
				if (in != null)
					in.close();
				if (outStream != null)
					outStream.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return res;
	}

}
