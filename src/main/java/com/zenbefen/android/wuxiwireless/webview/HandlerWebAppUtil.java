/*
 * Helpers for managing companion apps on the device: checking whether a package is installed,
 * launching it, installing an APK file, uninstalling, and downloading an APK by URL. The download
 * path derives a file name from the URL, puts it under a directory, and passes it to
 * DataRequestUtil. Results are reported through its listeners as toasts. downloadAndInstall shares
 * the static isLoading flag with its progress and error listeners. That flag stops a second
 * download from starting while one is still in progress.
 */
package com.zenbefen.android.wuxiwireless.webview;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbefen.android.library.basewx.utils.DataRequestUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 插件应用处理Util
 * 
 */
public class HandlerWebAppUtil {

	/**
	 * Shared across all callers. It becomes true while reported progress is below 100 and false at
	 * 100 or on error. downloadAndInstall starts nothing while it is true.
	 */
	static boolean isLoading = false;

	/**
	 * Builds a list of package names for every installed package whose FLAG_SYSTEM bit is clear.
	 */
	private static List<String> getInstalledPackages(final Context mContext) {
		List<String> temp = new ArrayList<String>();
		PackageManager manager = mContext.getPackageManager();
		List<PackageInfo> infos = manager.getInstalledPackages(0);
		for (int i = 0; i < infos.size(); i++) {
			PackageInfo info = infos.get(i);
			// 过滤系统安装的app
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				temp.add(info.packageName);
			}
		}
		return temp;
	}

	/**
	 * 检测应用, 返回true安装,false未安装
	 * 
	 * @return
	 */
	public static boolean getAppState(final String packagename, final Context mContext) {
		// Scans the non-system package list and stops at the first exact name match. An empty list
		// leaves the result false.
		boolean b = false;
		List<String> packageslist = getInstalledPackages(mContext);
		for (String packageName : packageslist) {
			if (TextUtils.equals(packagename, packageName)) {
				b = true;
				break;
			} else {
				b = false;
			}
		}
		return b;
	}

	/**
	 * 启动应用
	 * 
	 * @param mContext
	 * @param packageName
	 * @param className
	 */
	public static void openApp(final Context mContext, final String packageName, final String className) {
		try {
			// A non-empty className starts that exact component. Otherwise the package's launcher
			// intent is used.
			if (!TextUtils.isEmpty(className)) {
				Intent i = new Intent();
				i.setComponent(new ComponentName(packageName, className));
				mContext.startActivity(i);
			} else {
				Intent i = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
				mContext.startActivity(i);
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "\u65e0\u6cd5\u542f\u52a8\u7a0b\u5e8f", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 安装插件应用
	 * 
	 * @param mContext
	 * @param downLoadPath
	 */
	public static void InstallApp(final Context mContext, final String downLoadPath) {
		// Asks the system to view the file as an APK, which hands it to the package installer. The
		// path must point at an existing file.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(downLoadPath)), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/**
	 * 卸载应用
	 * 
	 * @param packageName
	 */
	public static void uninstallApp(final Context mContext, final String packageName) {
		// Builds a "package:" URI so ACTION_DELETE targets that package.
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		mContext.startActivity(uninstallIntent);
	}

	public static String getApkName(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		int start = url.lastIndexOf("/") + 1;
		int end = url.lastIndexOf(".");
		if (end < start) {
			end = url.length();
		}
		String apkname = url.substring(start, end);
		return apkname;
	}

	public static String download(final Context mContext, String url, String downLoadDir) {
		final String apkname = getApkName(url);
		// downLoadDir is joined without a separator, so it must end with one for the file to land
		// inside it.
		final String filepath = downLoadDir + apkname;

		if (!new File(downLoadDir).exists()) {
			new File(downLoadDir).mkdirs();
		}

		File f = new File(filepath);
		if (f.exists()) {
			Toast.makeText(mContext, "\u6587\u4ef6\u5df2\u5b58\u5728", Toast.LENGTH_LONG).show();
		} else {
			DataRequestUtil.getInstance(mContext).downLoad(url, downLoadDir, apkname, new DataRequestUtil.FileResponseListener() {
				@Override
				public void successResponse(File file) {
					Toast.makeText(mContext, "\u4e0b\u8f7d\u5b8c\u6210", Toast.LENGTH_SHORT).show();
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String err) {
					Toast.makeText(mContext, "\u4e0b\u8f7d\u51fa\u9519", Toast.LENGTH_SHORT).show();
					System.out.println("strMsg:" + err);
				}
			}, null);
		}
		// The computed path is returned whether the file already existed or a download was just
		// requested.
		return filepath;
	}

	/**
	 * 下载应用并安装
	 * 
	 * @param mContext
	 * @param url
	 * @param downLoadDir
	 */
	public static void downloadAndInstall(final Context mContext, String url, String downLoadDir) {
		if (TextUtils.isEmpty(downLoadDir)) {
			// An empty directory falls back to a fixed external-storage path that ends with a
			// separator.
			downLoadDir = "/sdcard/";
		}
		int nameStart = url.lastIndexOf("/") + 1;
		int nameEnd = url.lastIndexOf(".");
		if (nameEnd < nameStart) {
			nameEnd = url.length();
		}
		// Same name rule as getApkName, so "…/app.apk" yields "app" and the extension is added
		// back below.
		final String apkname = url.substring(nameStart, nameEnd);// 取得文件名（不含扩展名）
		final String filepath = downLoadDir + apkname;

		if (!new File(downLoadDir).exists()) {
			new File(downLoadDir).mkdirs();
		}
		// 防止多点下载，同时下载
		if (!isLoading) {
			// A leftover partial file from an earlier attempt is removed before a new download
			// starts.
			File f0 = new File(filepath + ".tmp");
			if(f0.exists()){
				f0.delete();
			}
			// A finished APK from an earlier download is installed directly, without fetching
			// again.
			File f = new File(filepath + ".apk");
			if (f.exists()) {
				Toast.makeText(mContext, "\u6587\u4ef6\u5df2\u5b58\u5728", Toast.LENGTH_LONG).show();
				InstallApp(mContext, filepath + ".apk");
			} else {
				DataRequestUtil.getInstance(mContext).downLoad(url, downLoadDir, filepath + ".tmp",
						new DataRequestUtil.FileResponseListener() {
							@Override
							public void successResponse(File file) {
								// On success the partial ".tmp" file is renamed to ".apk" before
								// install. The installer only ever sees the final name.
								Toast.makeText(mContext, "\u4e0b\u8f7d\u5b8c\u6210", Toast.LENGTH_SHORT).show();
								// 更名
								file.renameTo(new File(filepath + ".apk"));

								// 下载完成提示安装
								InstallApp(mContext, filepath + ".apk");
							}
						}, new DataRequestUtil.ErrorResponseListener() {
							@Override
							public void errorResponse(String err) {
								Toast.makeText(mContext, "\u4e0b\u8f7d\u51fa\u9519", Toast.LENGTH_SHORT).show();
								// Clears the guard so a failed download can be retried.
								isLoading = false;
								System.out.println("strMsg:" + err);
							}
						}, new DataRequestUtil.ProgressResponseListener() {
							@Override
							public void progressResponse(int progress) {
								if (progress < 100) {
									isLoading = true;
								} else {
									isLoading = false;
								}
							}
						});
			}
		}
	}

}
