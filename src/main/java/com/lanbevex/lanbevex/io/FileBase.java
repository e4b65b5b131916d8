/*
 * Static helpers for files on local storage: existence and size checks, recursive delete, byte
 * copy, suffix parsing and type codes, unique file naming, saving bytes or a stream, and guessing
 * a text file's encoding from its first bytes. The two saveFile methods chain the others. They map
 * the suffix to a type code to choose between the image folder and the app folder, ask
 * getNewFileName for an unused name there, and then write the data. Most methods catch and log any
 * Throwable and report failure through their return value instead of throwing.
 */
package com.lanbevex.lanbevex.io;

import android.os.Environment;

import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.E;
import com.lanbevex.lanbevex.util.DebugBase;
import com.lanbevex.lanbevex.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class FileBase implements E.PS {
	private static final String TAG = "FileBase";

	/**
	 * 文件是否存在
	 * 
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static boolean isFileExit(String fileName) {
		boolean result = false;
		// A null name yields false without touching the file system.
		if (fileName != null) {
			try {
				File file = new File(fileName);
				if (file.exists()) {
					result = true;
				}
			} catch (Throwable e) {
				DebugBase.Log_e(TAG, "isFileExit e[" + e.toString() + "]");
				result = true;
			}
		}
		return result;
	}

	/**
	 * 删除文件
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean deleteFile(String fileName) {
		boolean result = true;
		try {
			// Null or empty names are skipped and report success.
			if (!Util.isEmptyString(fileName)) {
				File file = new File(fileName);
				deleteFile(file);
			}
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteFile fileName[" + fileName + "] e[" + e.toString() + "]");
			result = false;
		}
		return result;
	}

	/**
	 * 通过递归方式删除文件夹下所有文件
	 * 
	 * @param file
	 */
	public static boolean deleteFile(File file) {
		boolean result = true;
		try {
			// A path that is already gone counts as deleted.
			if (!file.exists()) {
				return true;
			}

			if (file.isFile()) {
				if (!file.delete()) {
					DebugBase.Log(TAG, "saveImageFile delete fail");
					return false;
				}
			} else if (file.isDirectory()) {
				// Children are removed depth-first so the directory is empty by the time its own
				// delete runs.
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}

			// Removes the now-empty directory; a directory delete fails while any entry remains
			// inside it.
			file.delete();
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "deleteFile e[" + e.toString() + "]");
			result = false;
		}
		return result;
	}

	/**
	 * 复制文件到目标地址
	 * 
	 * @param srcFileName
	 *            源文件地址
	 * @param destFileName
	 *            目标文件地址
	 * @return
	 */
	public static boolean copyFileTo(String srcFileName, String destFileName) {
		boolean result = false;
		try {
			DebugBase.Log(TAG, "copyFileTo srcFileName[" + srcFileName + "] destFileName[" + destFileName + "]");
			File src = new File(srcFileName);
			File dest = new File(destFileName);

			// Directories are refused on either side; an existing destination file is truncated
			// and overwritten by the FileOutputStream.
			if (src.isDirectory() || dest.isDirectory()) {
				return result;
			}

			FileInputStream fis = new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(dest);
			// Copies in 1 KB chunks; read returns -1 only at end of file, and len can be shorter
			// than the buffer on the last chunk.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}

			fos.flush();
			fos.close();
			fis.close();
			result = true;

		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "copyFileTo e[" + e.toString() + "]");
			result = false;
		}
		return result;
	}

	/**
	 * 创建新的文件名
	 * 
	 * @param folder
	 * @param suffix
	 * @return
	 */
	public synchronized static String getNewFileName(String folder, String suffix) {
		// Normalizes the suffix so "jpg" and ".jpg" both give ".jpg".
		String newSuffix = (suffix.startsWith(".")) ? suffix : "." + suffix;
		File dir = new File(folder);
		// Creates the folder, with any missing parents, so later writes under it have a directory
		// to go into.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = null;

		// The int and the long are added as numbers before the suffix is appended: nextInt() = -5
		// and time = 1000 give "995.jpg". The loop repeats until folder + name does not exist, so
		// folder must end with a separator for the check to look inside it; the method is
		// synchronized so callers in this process run the loop one at a time.
		do {
			long time = System.currentTimeMillis();
			Random ran = new Random(time);
			fileName = ran.nextInt() + time + newSuffix;
		} while (isFileExit(folder + fileName));

		DebugBase.Log(TAG, "getNewFileName fileName[" + fileName + "] newSuffix[" + newSuffix + "]");
		return fileName;
	}

	/**
	 * 文件是否在文件夹内
	 * @param file
	 * @param Folder
	 * @return
	 */
	public static boolean inFolder(String file, String Folder) {
		boolean result = false;
		// True only when a separator follows somewhere after the Folder prefix: "/a/c.txt" with
		// Folder "/a" is true, while "/ab.txt" with Folder "/a" starts with the prefix but has no
		// separator after it, so it is false.
		if (file.startsWith(Folder) && file.indexOf(File.separator, Folder.length()) >= 0) {
			result = true;
		}
		
		DebugBase.Log(TAG, "inFolder file[" + file + "] Folder[" + Folder + "]");
		return result;
	}

	/**
	 * 获取文件后缀
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getSuffix(String fileName) {
		String suffix = "";
		if (fileName == null) {
			return suffix;
		}

		// Takes the text after the last dot: "a.tar.gz" gives "gz", ".png" gives "png", and
		// "readme" gives "".
		int dix = fileName.lastIndexOf('.');
		if (dix >= 0) {
			suffix = fileName.substring(dix + 1);
		}

		return suffix;
	}

	/**
	 * 获取系统根目录
	 * 
	 * @return
	 */
	public static String getRootDir() {
		// Environment.getRootDirectory is the Android system directory, not external storage.
		return Environment.getRootDirectory().toString();
	}

	/**
	 * 是否存在外部存储卡
	 * 
	 * @return
	 */
	public static boolean hasExternalStorage() {
		boolean result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		DebugBase.Log(TAG, "hasExternalStorage [" + result + "]");
		return result;
	}

	/**
	 * 获取外部存储卡目录
	 * 
	 * @return
	 */
	public static String getExternalStorageDir() {
		String result = null;
		// Shared external storage is used only when its state is MEDIA_MOUNTED (mounted
		// read-write); otherwise the app's private cache directory is returned instead.
		if (hasExternalStorage()) {
			result = Environment.getExternalStorageDirectory().toString();
		} else {
			result = ApplicationBase.getContext().getCacheDir().getAbsolutePath().toString();
		}
		DebugBase.Log(TAG, "getExternalStorageDir result[" + result + "]");
		return result;
	}

	/**
	 * 获取文件类型 (0-4 图片, 16 音频, 32-34 视频, 49-52 文档, -1 未知)
	 * 
	 * @param fileName
	 * @return
	 */
	public static byte getFileType(String fileName) {
		// Matching is case-insensitive on the suffix alone, so "PHOTO.JPG" gives 0 and a name with
		// no dot gives -1. Images occupy 0-4, and saveFile relies on that range to pick the image
		// folder.
		byte fileType = -1;
		String suffix = getSuffix(fileName);

		if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg")) {
			fileType = 0;
		} else if (suffix.equalsIgnoreCase("png")) {
			fileType = 1;
		} else if (suffix.equalsIgnoreCase("gif")) {
			fileType = 2;
		} else if (suffix.equalsIgnoreCase("bmp")) {
			fileType = 3;
		} else if (suffix.equalsIgnoreCase("wbmp")) {
			fileType = 4;
		} else if (suffix.equalsIgnoreCase("mp3")) {
			fileType = 16;
		} else if (suffix.equalsIgnoreCase("mp4")) {
			fileType = 32;
		} else if (suffix.equalsIgnoreCase("3gp")) {
			fileType = 33;
		} else if (suffix.equalsIgnoreCase("avi")) {
			fileType = 34;
		} else if (suffix.equalsIgnoreCase("doc")) {
			fileType = 49;
		} else if (suffix.equalsIgnoreCase("docx")) {
			fileType = 50;
		} else if (suffix.equalsIgnoreCase("pdf")) {
			fileType = 51;
		} else if (suffix.equalsIgnoreCase("txt")) {
			fileType = 52;
		}

		return fileType;
	}

	/**
	 * 保存文件
	 * 
	 * @param data
	 * @param suffix
	 * @return
	 */
	public static String saveFile(byte data[], String suffix) {
		String path = "";
		try {
			String folder = null;

			// Called with the suffix alone; a dot is put in front before the type lookup, so "png"
			// and ".png" both match.
			switch (FileBase.getFileType("." + suffix)) {
			// 图片类型
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				// Type codes 0-4 are images and go to the image folder; every other suffix,
				// including unknown ones, goes to the app folder.
				folder = ApplicationBase.getImageFolder();
				break;
			default:
				folder = ApplicationBase.getAppFolder();
				break;
			}

			// getNewFileName has already checked this exact concatenated path, so the exists
			// branch below normally finds nothing.
			String fileName = getNewFileName(folder, suffix);
			path = folder + fileName;

			File file = new File(path);
			if (file.exists()) {
				if (!file.isFile()) {
					DebugBase.Log(TAG, "saveFile folder err");
					return path;
				}
				if (!file.delete()) {
					DebugBase.Log(TAG, "saveFile delete fail");
					return path;
				}
			}

			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			outStream.write(data, 0, data.length);
			outStream.flush();
			outStream.close();

		} catch (Throwable e) {
			// Resetting to "" lets callers detect failure by an empty path.
			DebugBase.Log_e(TAG, "saveFile e[" + e.toString() + "]");
			path = "";
		}

		return path;
	}

	/**
	 * 保存文件
	 * 
	 * @param inputStream
	 * @param suffix
	 * @return
	 */
	public static String saveFile(InputStream inputStream, String suffix) {
		String path = "";
		try {
			String folder = null;

			// Same folder choice and naming as the byte-array overload; only the write step
			// differs.
			switch (FileBase.getFileType("." + suffix)) {
			// 图片类型
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				folder = ApplicationBase.getImageFolder();
				break;
			default:
				folder = ApplicationBase.getAppFolder();
				break;
			}

			String fileName = getNewFileName(folder, suffix);
			path = folder + fileName;

			File file = new File(path);
			if (file.exists()) {
				if (!file.isFile()) {
					DebugBase.Log(TAG, "saveFile folder err");
					return path;
				}
				if (!file.delete()) {
					DebugBase.Log(TAG, "saveFile delete fail");
					return path;
				}
			}

			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);

			// Copies in 4 KB chunks until read returns -1; inputStream is not closed here, so the
			// caller keeps ownership of it.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}

			outStream.flush();
			outStream.close();

		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "saveFile e[" + e.toString() + "]");
			path = "";
		}

		return path;
	}

	/**
	 * 获取文件长度
	 * 
	 * @param fileName
	 * @return
	 */
	public static long getFileSize(String fileName) {
		// Returns 0 both for a missing file and on error, so an empty file and a failure look the
		// same.
		long result = 0;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				result = file.length();
			}
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getFileSize e[" + e.toString() + "]");
		}
		DebugBase.Log(TAG, "getFileSize result[" + result + "]");
		return result;
	}

	/**
	 * Picks a charset name from a byte order mark in the first three bytes and keeps GB2312 when
	 * none matches or the file cannot be read. A file shorter than three bytes leaves the unread
	 * bom bytes at zero, which matches no mark and keeps the default.
	 */
	public static String getTxtEncode(String fileName) {
		String encode = "GB2312";

		try {
			File file = new File(fileName);
			FileInputStream in = new FileInputStream(file);
			byte[] bom = new byte[3];
			in.read(bom, 0, bom.length);

			// The two-byte marks test only bom[0] and bom[1]; the third byte is then ordinary
			// text.
			if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
				// UTF-8
				encode = "UTF-8";
			} else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
				// UNICODE
				encode = "UNICODE";
			} else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
				// UTF-16BE
				encode = "UTF-16BE";
			} else if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFF) {
				// UTF-16LE
				encode = "UTF-16LE";
			}

			if (in != null) {
				in.close();
			}
		} catch (Throwable e) {
			DebugBase.Log_e(TAG, "getTxtEncode e[" + e.toString() + "]");
		}

		DebugBase.Log(TAG, "getTxtEncode result[" + encode + "]");
		return encode;
	}

}
