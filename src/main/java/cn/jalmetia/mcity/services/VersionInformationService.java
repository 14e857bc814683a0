/*
 * Checks the server for a newer build of the app and reports the outcome as a broadcast. Each
 * start reads the installed version name and the device ID and hands them to a background task.
 * The task asks the server and keeps the change log in the service's shared changeLog field. Back
 * on the main thread it passes either a download URL or the server's message to notifyView, which
 * picks the broadcast action by whether the check failed. The service then stops itself, so one
 * start gives at most one broadcast.
 */
package cn.jalmetia.mcity.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.exceptions.NetworkException;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.Version;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.utils.Mcity;

public class VersionInformationService extends Service {
    /**
     * Written by the background task only when the server reports a new version, and read by
     * notifyView; until then it holds null or a log from an earlier check on this instance.
     */
    private String changeLog;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // If the starter sends no "installNum" extra, or the system restarts the service with no
        // intent, 0 is used.
        int installNum = intent == null ? 0 : intent.getIntExtra("installNum", 0);
        PackageManager manager = this.getPackageManager();
        try {
            // If the package name is not installed, the exception is only printed: no task starts,
            // no broadcast is sent and stopSelf is not called.
            PackageInfo info = manager.getPackageInfo(Constants.APPLICATION_PACKAGE_NAME, PackageManager.GET_INSTRUMENTATION);
            int versionCode = info.versionCode;
            String versionName = info.versionName;
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);;
            String myIMEIStr = tm.getDeviceId();
            // The argument order must match the casts in doInBackground: name, then the int boxed
            // to Integer, then the ID string.
            new GetServerVersionInformationTask().execute(versionName,installNum,myIMEIStr);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public class GetServerVersionInformationTask extends AsyncTask<Object, Void, Void> {
        private static final String TAG = "VersionInformationService";
        boolean isHaveNewVersion = false;
        boolean isHasNetworkError = false;
        String backMessage = "";
        private Version version;

        @Override
        protected Void doInBackground(Object... objects) {
            String versionName = objects[0].toString();
            int installNum = (Integer) objects[1];
            String imei = (String) objects[2];
            try {
                Response response = McityApi.getClient().checkVersion(VersionInformationService.this, versionName, installNum,imei);
                if (response != null) {
                    isHaveNewVersion = response.getResult();
                    if (isHaveNewVersion) {
                        version = (Version) response.getResultEntry();
                        changeLog = version.getChangeLog();
                    }
                    backMessage = response.getResultMessage();
                    backMessage = backMessage == null ? "" : backMessage;
                }
            } catch (NetworkException e) {
                 isHasNetworkError = true;
                Mcity.loge(TAG,"版本检测错误"+e);
            } catch (Exception e) {
                 isHasNetworkError = true;
                Mcity.loge(TAG,"版本检测错误"+e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only a reported new version with an entry sends a download URL; otherwise the
            // server's message, or "" if none arrived, goes out under the same newVersionUrl key.
            if (isHaveNewVersion && version != null)
                notifyView(McityApi.getClient().downloadPackage(version.getName(), String.valueOf(version.getId())),isHasNetworkError);
            else
                notifyView(backMessage,isHasNetworkError);
            stopSelf();
        }
    }

    public void notifyView(String newVersionUrl, Boolean isHasNetworkError) {
        // A failed check sends a broadcast with no extras.
        if (isHasNetworkError){
            Intent intent = new Intent(Constants.VERSION_EXCEPTION_BROADCAST_RECEIVER_ACTION);
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent(Constants.VERSION_CODE_BROADCAST_RECEIVER_ACTION);
            Bundle urlBundle = new Bundle();
            urlBundle.putString("newVersionUrl",newVersionUrl);
            urlBundle.putString("changeLog",changeLog);
            intent.putExtras(urlBundle);
            sendBroadcast(intent);
        }
    }
}
