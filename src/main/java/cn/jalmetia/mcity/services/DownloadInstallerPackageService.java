package cn.jalmetia.mcity.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import cn.bj.jalmetia.android.client.data.http.HttpDataAccessOperation;
import cn.bj.jalmetia.android.client.dataservice.RemoteFileDownloadDataService;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.utils.Mcity;

import java.io.File;

/**
 * Started-only service that downloads the new installer package to external storage, then opens
 * the installer. Storage problems, network errors and the end are reported by broadcast;
 * stopService cancels a download in flight.
 */
public class DownloadInstallerPackageService extends Service {
	private static final String TAG = "DownloadInstallerPackageService";
	private DownloadTask downloadTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String newVersionUrl = intent.getStringExtra("newVersionUrl");
		int tip = sdcardTip(Environment.getExternalStorageState());
		if (tip != 0) {
			// WelcomeActivity shows dialog "tip", which offers to continue once the card is fixed.
			Intent sdcardIntent = new Intent(Constants.SDCARD_STATUS_BROADCAST_RECEIVER_ACTION);
			sdcardIntent.putExtra("tip", tip);
			sendBroadcast(sdcardIntent);
			stopSelf();
			return;
		}
		if (downloadTask == null) {
			downloadTask = new DownloadTask();
			downloadTask.execute(newVersionUrl);
		}
	}

	/**
	 * The dialog id of WelcomeActivity for a storage state: 3 to 8 for the strings sdcard1 and
	 * sdcard3 to sdcard7, 0 when the card is mounted and writable.
	 */
	private int sdcardTip(String state) {
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return 0;
		} else if (Environment.MEDIA_REMOVED.equals(state) || Environment.MEDIA_BAD_REMOVAL.equals(state)) {
			return 3; // sdcard1: 没有SD卡
		} else if (Environment.MEDIA_SHARED.equals(state)) {
			return 4; // sdcard3: USB共享中
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return 5; // sdcard4: 只读
		} else if (Environment.MEDIA_CHECKING.equals(state)) {
			return 7; // sdcard6: 正在检查
		} else if (Environment.MEDIA_NOFS.equals(state) || Environment.MEDIA_UNMOUNTABLE.equals(state)) {
			return 8; // sdcard7: 已损坏或无法识别
		}
		return 6; // sdcard5: 未挂载
	}

	@Override
	public void onDestroy() {
		if (downloadTask != null) {
			downloadTask.cancelDownload();
			downloadTask = null;
		}
		super.onDestroy();
	}

	public class DownloadTask extends AsyncTask<String, Void, File> {
		private volatile RemoteFileDownloadDataService dataService;

		@Override
		protected File doInBackground(String... urls) {
			File apk = new File(Environment.getExternalStorageDirectory(), Constants.APPLICATION_INSTALL_PACKAGE_NAME + "." + Constants.APPLICATION_INSTALL_PACKAGE_EXTENSION_NAME);
			// An old package must not pass for a new one when the download fails.
			apk.delete();
			try {
				dataService = new RemoteFileDownloadDataService(urls[0]);
				File file = dataService.getFile(Constants.APPLICATION_INSTALL_PACKAGE_NAME, Constants.APPLICATION_INSTALL_PACKAGE_EXTENSION_NAME);
				return file.exists() ? file : null;
			} catch (Exception e) {
				Mcity.loge(TAG, "安装包下载错误" + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			downloadTask = null;
			if (file == null) {
				sendBroadcast(new Intent(Constants.VERSION_EXCEPTION_BROADCAST_RECEIVER_ACTION));
			} else {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				// WelcomeActivity closes the app on this broadcast.
				sendBroadcast(new Intent(Constants.DOWNLOAD_OVER_BROADCAST_RECEIVER_ACTION));
			}
			stopSelf();
		}

		/**
		 * Shutting the client down breaks the transfer; onPostExecute is then skipped.
		 */
		void cancelDownload() {
			cancel(true);
			if (dataService != null) {
				((HttpDataAccessOperation) dataService.httpUtil).getClient().getConnectionManager().shutdown();
			}
		}
	}
}
