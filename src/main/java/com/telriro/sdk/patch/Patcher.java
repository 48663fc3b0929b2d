/*
 * Performs an in-app incremental update. It checks the installed build and its signing certificate
 * against a PatchInfo and asks the user to confirm. It then copies the installed APK, downloads a
 * patch, verifies the patch's MD5, applies it through a native library and launches the package
 * installer. run does the synchronous checks and calls initEnv, which sets the shared path fields
 * that every later step reads. After confirmation, the flow is driven by messages to handler: each
 * stage's worker thread or download callback posts the next message code. Because handler uses the
 * no-argument constructor, it binds to the Looper of the thread that constructs Patcher, so all
 * dialog work runs on that thread.
 */
package com.telriro.sdk.patch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.telriro.sdk.network.DownloadCallback;
import com.telriro.sdk.network.HttpUtil;
import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Patcher {

	private final String TAG = Patcher.class.getSimpleName();

	// 增量更新流程各阶段的消息类型
	private final int READY = 0x00;
	/**
	 * Message codes for handler's msg.what; each success code triggers the next stage, and each
	 * failure code ends the flow with an alert.
	 */
	private final int BACKUP_SUCCESS = 0x01;
	private final int BACKUP_FAILURE = 0xffffffff;
	private final int DOWNLOAD_START = 0x02;
	private final int DOWNLOADING = 0x03;
	private final int DOWNLOAD_SUCCESS = 0x04;
	private final int DOWNLOAD_FAILURE = 0xfffffffc;
	private final int COMPARE_SUCCESS = 0x05;
	private final int COMPARE_FAILURE = 0xfffffffb;
	private final int PATCH_SUCCESS = 0x06;
	private final int PATCH_FAILURE = 0xfffffffa;

	/**
	 * ProgressDialog样式 <br />
	 * None:不对话框 <br />
	 * Default:加载对话框 <br />
	 * WithProgress:加载百分比进度对话框
	 * 
	 */
	private enum ProgressDialogStyle {
		None, Default, WithProgress
	};

	private Context context;
	private PatchInfo patchInfo;

	/**
	 * Style of the dialog currently shown; the showProgress overloads compare against it to decide
	 * whether the existing dialog can be reused.
	 */
	private ProgressDialogStyle progressDialogStyle = ProgressDialogStyle.None;
	private ProgressDialog progressDialog;

	/**
	 * 消息机制,处理增量更新流程各阶段的UI操作.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the Looper thread, so dialog calls are made here, while the file copy and
			// the patching are handed to new threads.
			switch (msg.what) {
			case READY:
				showProgress("提示", "正在处理中，请稍等···");
				// Copying the installed APK happens off this thread; BackupRunnable reports back
				// with BACKUP_SUCCESS or BACKUP_FAILURE.
				new Thread(new BackupRunnable(baseApkPath, backupApkPath)).start();
				break;
			case BACKUP_SUCCESS:
				downloadPatchFile();
				break;
			case BACKUP_FAILURE:
				dismissProgress();
				showAlertDialog("备份Apk失败，" + msg.obj);
				break;
			case DOWNLOAD_START:
				showProgress("开始下载", patchInfo.getReleaseNotes(), 0);
				break;
			case DOWNLOADING:
				// msg.obj is the percentage string built in onDownloading, parsed back to an int
				// for the progress bar.
				showProgress("正在下载", patchInfo.getReleaseNotes(), Integer.parseInt((String) msg.obj));
				break;
			case DOWNLOAD_SUCCESS:
				showProgress(null, "正在处理中，请稍等···");
				// comparePatchFileMd5 reads the whole patch file on this thread before posting
				// COMPARE_SUCCESS or COMPARE_FAILURE.
				comparePatchFileMd5();
				break;
			case DOWNLOAD_FAILURE:
				dismissProgress();
				showAlertDialog("下载增量更新文件失败，" + msg.obj);
				break;
			case COMPARE_SUCCESS:
				showProgress(null, "正在处理中，请稍等···");
				// The patch is applied to the backup copy rather than the installed APK path, and
				// the result is written to new.apk in the workspace.
				new Thread(new PatchRunnable(backupApkPath, newApkPath, patchApkPath)).start();
				break;
			case COMPARE_FAILURE:
				dismissProgress();
				showAlertDialog("下载增量更新文件损坏");
				break;
			case PATCH_SUCCESS:
				dismissProgress();
				// Only the backup and patch files are removed; new.apk must stay because the
				// installer reads it after this step.
				String[] filePaths = new String[] { backupApkPath, patchApkPath };
				for (String filePath : filePaths) {
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
				installApk(newApkPath);
				break;
			case PATCH_FAILURE:
				dismissProgress();
				showAlertDialog((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private String workspaceDirPath;
	private String backupApkPath; // 原始Apk备份地址
	private String newApkPath; // 生成新的Apk地址
	private String patchApkPath; // Apk补丁文件下载地址
	private String baseApkPath;

	public Patcher(Context context) {
		this.context = context;

		// The workspace is <external storage>/<package name>/patch; all temporary files live
		// directly inside it.
		workspaceDirPath = String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), this.context.getPackageName(), "patch");
		File workspaceDirFile = new File(workspaceDirPath);
		// File.delete removes a directory only when it is empty, so files left in it keep the
		// directory in place.
		if (workspaceDirFile.exists()) {
			workspaceDirFile.delete();
		}
	}

	/**
	 * 运行增量更新
	 */
	public void run(PatchInfo patchInfo) {
		this.patchInfo = patchInfo;
		PackageInfo packageInfo = getPackageInfo();
		// Stops when the installed version code already reaches the target; for example, installed
		// 12 and target 12 stops, while target 13 continues. If package info cannot be read, this
		// check is skipped.
		if (packageInfo != null && packageInfo.versionCode >= this.patchInfo.getNewVersionCode()) {
			Log.e(TAG, "已经是最新版本");
			return;
		}

		baseApkPath = getBaseApkPath();
		if (baseApkPath == null) {
			Log.e(TAG, baseApkPath + "文件不存在");
			return;
		}

		String signatureMD5 = SecurityUtil.getSignature(context, "MD5");
		// Certificate digests are compared after removing colons and lowercasing, so "AB:CD:EF"
		// matches "abcdef"; any mismatch stops the update before anything is downloaded.
		if (signatureMD5 == null || !signatureMD5.replace(":", "").toLowerCase().equals(this.patchInfo.getKeystoreMd5().toLowerCase())) {
			Log.e(TAG, "MD5不一致");
			return;
		}

		String signatureSHA1 = SecurityUtil.getSignature(context, "SHA1");
		if (signatureSHA1 == null || !signatureSHA1.replace(":", "").toLowerCase().equals(this.patchInfo.getKeystoreSha1().toLowerCase())) {
			Log.e(TAG, "SHA1不一致");
			return;
		}

		// initEnv must run before the path check and before any handler message, since it sets the
		// paths they use.
		initEnv();
		// The patch file name comes from the MD5 in the JSON, so a value such as "../x" would
		// resolve outside the workspace; the canonical parent must equal the workspace directory
		// itself.
		if (!isInWorkspace(patchApkPath)) {
			Log.e(TAG, "补丁文件路径无效");
			return;
		}
		showAskAlertDialog();
	}

	private boolean isInWorkspace(String path) {
		try {
			String basePath = new File(workspaceDirPath).getCanonicalPath();
			File parentFile = new File(path).getCanonicalFile().getParentFile();
			return parentFile != null && parentFile.getPath().equals(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private String getBaseApkPath() {
		// sourceDir is the installed APK's path; null is returned when no file exists there.
		String path = context.getApplicationInfo().sourceDir;
		File file = new File(path);
		if (!file.exists()) {
			path = null;
		}
		return path;
	}

	private PackageInfo getPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	/**
	 * 初始化增量发布相关参数
	 */
	private void initEnv() {
		File workspaceDirFile = new File(workspaceDirPath);
		if (!workspaceDirFile.exists()) {
			workspaceDirFile.mkdirs();
		}
		backupApkPath = workspaceDirPath + File.separator + "old.apk";
		newApkPath = workspaceDirPath + File.separator + "new.apk";
		// Naming the download after its expected MD5 ties the file to this particular patch.
		patchApkPath = String.format("%s/%s.apk", workspaceDirPath, patchInfo.getPatchFileMd5());
		// Loads the native library that provides patch(); this must happen before PatchRunnable
		// calls it.
		System.loadLibrary("SPatch");
	}

	/**
	 * 备份Apk
	 * 
	 * @param fromPath
	 *            源文件路径
	 * @param toPath
	 *            目标文件路径
	 */
	private String backupApk(String fromPath, String toPath) {

		// Returns null on success, or a Chinese message naming the step that failed; an existing
		// destination is deleted and missing parent directories are created first.
		File toFile = new File(toPath);
		if (toFile.exists()) {
			toFile.delete();
		}

		String parentPath = toFile.getParent();
		if (parentPath != null) {
			File parentFile = new File(parentPath);
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
		}

		FileInputStream is = null;
		try {
			File file = new File(fromPath);
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "读取文件流异常，" + e.getMessage();
		}
		byte[] buffer = new byte[1024];
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(toPath);
			while (true) {
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				int count = is.read(buffer, 0, buffer.length);
				if (count == -1)
					break;
				os.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "拷贝文件失败，" + e.getMessage();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure while closing replaces the result with its own message, even after a
				// complete copy.
				return "关闭文件流异常，" + e.getMessage();
			}
		}
		return null;
	}

	/**
	 * 创建一个备份当前Apk的线程
	 * 
	 */
	class BackupRunnable implements Runnable {

		private String fromApkPath;
		private String toApkPath;

		public BackupRunnable(String fromApkPath, String toApkPath) {
			this.fromApkPath = fromApkPath;
			this.toApkPath = toApkPath;
		}

		@Override
		public void run() {
			// Runs on a worker thread and reaches the UI only by sending messages; the error text
			// travels in obj for the alert.
			String errMsg = backupApk(fromApkPath, toApkPath);
			if (errMsg != null) {
				Message message = new Message();
				message.what = BACKUP_FAILURE;
				message.obj = errMsg;
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(BACKUP_SUCCESS);
			}
		}
	}

	/**
	 * 下载Apk补丁文件
	 */
	private void downloadPatchFile() {
		// HttpUtil.download reports through the callback below, and each callback turns its event
		// into a handler message so the UI is updated on the Looper thread.
		HttpUtil.download(patchInfo.getPatchDownloadUrl(), patchApkPath, new DownloadCallback() {
			@Override
			public void onDownloadStart() {
				handler.sendEmptyMessage(DOWNLOAD_START);
			}

			@Override
			public void onDownloading(long currentBytes, long totalBytes) {
				// 回调后，通知UI线程更新
				Message message = new Message();
				message.what = DOWNLOADING;
				// The percentage is truncated toward zero; for example, 512 of 2048 bytes gives
				// 25. It is sent as a String because the DOWNLOADING case casts obj to String.
				String progress = String.valueOf((int) ((float) currentBytes / (float) totalBytes * 100));
				message.obj = progress;
				handler.sendMessage(message);
			}

			@Override
			public void onDownloadSuccess(String filePath) {
				handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
			}

			@Override
			public void onDownloadFailure(String errorMsg) {
				Message message = new Message();
				message.what = DOWNLOAD_FAILURE;
				message.obj = errorMsg;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 比较补丁Md5
	 */
	private void comparePatchFileMd5() {
		String patchFileMd5 = SecurityUtil.getFileMD5(new File(patchApkPath));
		// The comparison ignores letter case, and a null digest counts as a failure.
		if (patchFileMd5 == null || !patchFileMd5.toLowerCase().equals(patchInfo.getPatchFileMd5().toLowerCase())) {
			handler.sendEmptyMessage(COMPARE_FAILURE);
		} else {
			handler.sendEmptyMessage(COMPARE_SUCCESS);
		}
	}

	/**
	 * native方法,生成新的APK文件
	 */
	public native static int patch(String oldApkPath, String newApkPath, String patchPath);

	/**
	 * 创建一个APK补丁的线程
	 * 
	 */
	class PatchRunnable implements Runnable {

		private String oldApkPath;
		private String newApkPath;
		private String patchApkPath;

		public PatchRunnable(String oldApkPath, String newApkPath, String patchApkPath) {
			this.oldApkPath = oldApkPath;
			this.newApkPath = newApkPath;
			this.patchApkPath = patchApkPath;
		}

		@Override
		public void run() {
			// Only a return value of zero from the native patch() is treated as success.
			if (patch(oldApkPath, newApkPath, patchApkPath) != 0) {
				Message message = new Message();
				message.what = PATCH_FAILURE;
				message.obj = "Patch Apk失败";
				handler.sendMessage(message);
			} else {
				handler.sendEmptyMessage(PATCH_SUCCESS);
			}
		}
	}

	/**
	 * 安装Apk
	 */
	private void installApk(String apkFilePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required to start an activity when context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(apkFilePath);
		try {
			// A file URI is handed to the installer; any exception while building or launching the
			// intent falls back to an error dialog.
			Uri fileUri = Uri.fromFile(file);
			intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle("安装失败");
			ad.setMessage("更新文件不存在或者已经损坏！");
			ad.show();
		}
	}

	/**
	 * 显示进度加载对话框
	 */
	private void showProgress(String title, String message) {
		// Coming from the percentage style, the old dialog is dismissed and recreated; calls with
		// the same style reuse the existing dialog and only change its texts.
		if (ProgressDialogStyle.Default != progressDialogStyle) {
			dismissProgress();
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);// 不可以用“返回键”取消
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialogStyle = ProgressDialogStyle.Default;
	}

	/**
	 * 进度百分比显示对话框
	 */
	@SuppressWarnings("deprecation")
	private void showProgress(String title, String message, int progress) {
		// A dialog of any other style is discarded so a fresh one is built in horizontal style;
		// repeated DOWNLOADING updates reuse it and only move the bar.
		if (ProgressDialogStyle.WithProgress != progressDialogStyle) {
			dismissProgress();
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);// 不可以用“返回键”取消
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgress(progress);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
		progressDialogStyle = ProgressDialogStyle.WithProgress;
	}

	/**
	 * 结束进度加载对话框
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the reference makes the next showProgress build a new dialog even when the
			// style field still matches.
			progressDialog = null;
		}
	}

	/**
	 * 显示一个普通提示对话框
	 */
	private void showAlertDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提示");
		dialog.setMessage(message);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 显示是否更新的提示框
	 */
	private void showAskAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(this.patchInfo.getMsgBoxTitle());
		dialog.setMessage(this.patchInfo.getReleaseNotes());
		// Not cancelable, so the user has to pick a button.
		dialog.setCancelable(false);
		dialog.setPositiveButton(this.patchInfo.getConfirmButtonText(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming starts the flow: READY shows progress and begins the backup.
				handler.sendEmptyMessage(READY);
			}
		});
		// For compulsive updates no cancel button is added, leaving confirm as the only way out of
		// the dialog.
		if (PatchInfo.UPDATE_TYPE_COMPULSIVE != this.patchInfo.getUpdateType()) {
			dialog.setNegativeButton(this.patchInfo.getCancelButtonText(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Log.e(TAG, "用户取消更新");
				}
			});
		}
		dialog.show();
	}
}
