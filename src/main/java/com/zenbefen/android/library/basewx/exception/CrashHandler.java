/*
 * A singleton uncaught-exception handler. When Variable.CRASH_2_FILE is set, it writes the stack
 * trace to a timestamped file under Variable.LOG_PATH; it then passes the exception to the handler
 * that was the default when init ran. init only records that earlier handler, so it must run
 * before this instance is installed as the default.
 */
package com.zenbefen.android.library.basewx.exception;

import android.content.Context;

import com.zenbefen.android.library.basewx.common.Variable;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的处理：Variable.CRASH_2_FILE时把异常写入Variable.LOG_PATH下的文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mInstance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return mInstance;
	}

	/**
	 * 记下当前的默认处理器（已经是本处理器时不记，免得交给自己）
	 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// If this handler is already the default, recording it here would make uncaughtException
		// call itself without end, so the handler recorded earlier is kept.
		if (handler != this) {
			mDefaultHandler = handler;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (Variable.CRASH_2_FILE) {
			saveCrashInfo(ex);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 写入LOG_PATH/crash-yyyyMMdd-HHmmss.log */
	private void saveCrashInfo(Throwable ex) {
		PrintWriter pw = null;
		try {
			File dir = new File(Variable.LOG_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Names have one-second resolution, so two crashes in the same second go to the same
			// file and the later one replaces the earlier.
			String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".log";
			pw = new PrintWriter(new FileWriter(new File(dir, name)));
			ex.printStackTrace(pw);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}

}
