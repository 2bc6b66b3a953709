/*
 * Appends timestamped lines to a log file through static methods backed by one shared instance,
 * and echoes each line to logcat. On class load, a directory under external storage is created and
 * the file is named from today's date as yyyyMMdd.log. Writing happens only after setEnable(true).
 * Each log call opens the file in append mode, writes a header, the message and a newline, then
 * closes it.
 */
package pe.kr.junyoung.alarm.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileLogger {

	String logfilepath;
	String filename;
	boolean isEnabled = false;

	private static final SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd HHmmss");
	/**
	 * This is declared before the static block, so the instance already exists when the block
	 * calls setFilePath; reversing that order would leave logger null there.
	 */
	private static FileLogger logger = new FileLogger();

	static {
		setFilePath(Environment.getExternalStorageDirectory().getPath() + "/alarm/");
		createNewFile();
	}

	public static void setEnable(boolean isEnabled) {
		logger.isEnabled = isEnabled;
	}

	public static void setFilePath(String path) {
		makeDirectory(path);
		logger.logfilepath = path;
	}

	public static void createNewFile() {
		Calendar cal = Calendar.getInstance();
		// The name is fixed when this is called, so a long-running process keeps writing to the
		// same day's file until it is called again.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
		logger.filename = formatter.format(cal.getTime()) + ".log";
	}

	public static void createNewFile(String filename) {
		logger.filename = filename;
	}

	public static void log(String TAG, String log) {

		if(logger.isEnabled) {
			FileOutputStream fos = null;
			try {
				File file = new File(logger.logfilepath + "/" + logger.filename);
				fos = new FileOutputStream(file, true);

				StackTraceElement[] lists = Thread.currentThread().getStackTrace();
				String lastStack = "";

				// the frame right after this class is the caller
				for (int i = 0; i < lists.length; i++) {
					if (lists[i].getClassName().equalsIgnoreCase(FileLogger.class.getName())) {
						if (i + 1 < lists.length) { lastStack = lists[i + 1].getMethodName(); }
						break;
					}
				}

				// The header reads [yyyyMMdd HHmmss][TAG] [caller] followed by two spaces, and the
				// message is written right after it.
				String newTag = "[" + formatter.format(new Date()) + "]" + "[" + TAG + "] [" + lastStack + "]  ";
				Log.d(TAG, "[" + lastStack + "]" + "[" + log + "]");

				fos.write(newTag.getBytes());
				fos.write(log.getBytes());
				fos.write("\n".getBytes());
				fos.flush();
			} catch (IOException e) {  
				Log.d(TAG,e.getMessage());  
			} finally {
				// Closed here whether or not the write failed.
				try { if (fos != null) fos.close(); } catch (IOException e) { }
			}
		}
	}

	/**
	 * Walks the path one segment at a time and creates each missing level with mkdir, so '/a/b/'
	 * yields '/a' and then '/a/b'. Empty segments from leading, trailing or doubled slashes are
	 * skipped, and the returned path has no trailing separator.
	 */
	protected static String makeDirectory(String path) {
		String[] tmpDirs = path.split("/");
		String makedDir = "";
		for(int i=0; i < tmpDirs.length; i++) {
			if(tmpDirs[i].length() > 0) {
				makedDir += File.separator + tmpDirs[i];
				File tmpFile = new File(makedDir);
				if(!tmpFile.exists()) { tmpFile.mkdir(); }
				else {
					if(tmpFile.isDirectory()) {
						; //is directory
					}
					else { ; } //is not directory
				}
			}
		}
		return makedDir;
	}
}
