/*
 * Runs the startup version check. It counts the launch, registers one receiver for the version, SD
 * card, download-finished and network-error broadcasts, and starts the version information service
 * when the network is connected. A result with no download URL moves on to the tab host screen. A
 * result with a URL offers an update, and its confirm button starts the installer download service
 * behind a progress dialog. Dialogs are built by id in onCreateDialog, and the broadcasts and
 * CommonActivity's network hooks decide which one shows. A finished download, or pressing back,
 * ends the whole process through exit.
 */
package cn.jalmetia.mcity.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.bj.jalmetia.android.client.view.common.CommonActivity;
import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.utils.Mcity;

import java.io.File;

/**
 * welcome page of this app
 */
public class WelcomeActivity extends CommonActivity {

    private static final CharSequence TAG = "WelcomeActivity";
    /**
     * Built by the update dialog's confirm button. The SD card dialog and the network-error retry
     * reuse it, so they depend on that button having been pressed first.
     */
    Intent checkVersionIntent;
    Intent downloadInstallerPackageIntent;
    VersionBroadcastReceiver versionBroadcastReceiver;
    /**
     * Ids passed to showDialog. The receiver passes the broadcast's "tip" value straight through
     * as an id, so values 3 to 8 select the SD card messages and any other value falls to
     * super.onCreateDialog.
     */
    final int haveNewVersionDialogId = 2;
    final int sdcardStatus1 = 3;
    final int sdcardStatus3 = 4;
    final int sdcardStatus4 = 5;
    final int sdcardStatus5 = 6;
    final int sdcardStatus6 = 7;
    final int sdcardStatus7 = 8;
    final int noNewVersionDialogId = 9;
    final int downloadprogress = 10;
    final int settingDialogId = 11;
    /**
     * Request code for the wireless settings screen, matched in onActivityResult.
     */
    final int getNetworkSetting = 1;
    /**
     * Set from the version broadcast after trimming. An empty value means no update is offered.
     */
    String newVersionUrl = "";
    /**
     * Turns true the first time the progress dialog is built and is never reset here. From then
     * on, networkErrorOperation treats every network error as a download failure rather than a
     * failed version check.
     */
    Boolean isCreateProgressDialog = false;
    public String changeLog;
    private McityApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        app = ((McityApplication) getApplication());
        // Runs before mainActivityInit, so the installNum that checkNetwork sends is the value
        // after this call.
        app.addInstallNum();
        Mcity.logv("-------InstallNum-----", " " + app.getInstallNum());
        mainActivityInit();
    }

    public void mainActivityInit() {
        // setPackage limits the service intent to this app's own package.
        checkVersionIntent = new Intent("cn.jalmetia.mcity.model.service.versioninformationservice.action").setPackage(getPackageName());
        versionBroadcastReceiver = new VersionBroadcastReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("cn.jalmetia.mcity.versioncodebroadcastreceiver.action");
        intentfilter.addAction("cn.jalmetia.mcity.versioninformationservice.networkerror.action");
        intentfilter.addAction("cn.jalmetia.mcity.sdcard.receiver.action");
        intentfilter.addAction("cn.jalmetia.mcity.downloadover.action");
        intentfilter.addCategory("android.intent.category.DEFAULT");
        // Registered here and unregistered in onDestroy. The one receiver handles all four actions
        // itself.
        registerReceiver(versionBroadcastReceiver, intentfilter);

        checkNetwork();
    }

    /**
     * starts the version check if the network is connected, otherwise reports that there is no network
     */
    private void checkNetwork() {
        // Refreshed first so that a check repeated after the settings screen sees the current
        // connection.
        networkInfo.refresh();
        if (networkInfo.isConnected()) {
            Bundle bundle = new Bundle();
            bundle.putInt("installNum", app.getInstallNum());
            checkVersionIntent.putExtras(bundle);
            // VersionBroadcastReceiver stops this service whenever it receives any broadcast.
            startService(checkVersionIntent);

        } else {

            // Without a connection, the "nonetwork" message goes to networkHandler, which is
            // inherited from CommonActivity.
            Message msg = new Message();
            msg.obj = "nonetwork";
            networkHandler.sendMessage(msg);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case haveNewVersionDialogId:
                dialog = newVersionDialog();
                break;

            case sdcardStatus1:
                dialog = createSDCARDDialog(getString(R.string.sdcard1));
                break;

            case sdcardStatus3:
                dialog = createSDCARDDialog(getString(R.string.sdcard3));
                break;

            case sdcardStatus4:
                dialog = createSDCARDDialog(getString(R.string.sdcard4));
                break;

            case sdcardStatus5:
                dialog = createSDCARDDialog(getString(R.string.sdcard5));
                break;

            case sdcardStatus6:
                dialog = createSDCARDDialog(getString(R.string.sdcard6));
                break;

            case sdcardStatus7:
                dialog = createSDCARDDialog(getString(R.string.sdcard7));
                break;

            case noNewVersionDialogId:
                dialog = noNewVersionDialog();
                break;

            case downloadprogress:
                dialog = createProgressDialog();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;

    }

    public Dialog newVersionDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        String versionName = null;
        try {
            // Reads the installed app's own version name for the tip message, not the version
            // being offered.
            versionName = getPackageManager().getPackageInfo("cn.jalmetia.mcity", PackageManager.GET_INSTRUMENTATION).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        View changlogView = inflater.inflate(R.layout.updatesdlg, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(changlogView).setIcon(android.R.drawable.ic_dialog_info).setTitle(
                getString(R.string.version_update)).setMessage(String.format(getString(R.string.hava_new_version_tip), versionName))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the stored newVersionUrl to the installer download service, then
                        // shows the progress dialog, which also sets isCreateProgressDialog.
                        downloadInstallerPackageIntent = new Intent("cn.jalmetia.mcity.model.service.downloadinstallerpackagenservice.action").setPackage(getPackageName());
                        Bundle downloadUrlBundler = new Bundle();
                        downloadUrlBundler.putString("newVersionUrl", WelcomeActivity.this.newVersionUrl);
                        downloadInstallerPackageIntent.putExtras(downloadUrlBundler);
                        startService(downloadInstallerPackageIntent);
                        showDialog(downloadprogress);
                        File cacheFile = WelcomeActivity.this.getCacheDir();
                        if (cacheFile != null) {
                            // A directory is deleted only once it is empty, so its files go first.
                            for (File cached : cacheFile.listFiles()) {
                                cached.delete();
                            }
                            // Removes the now empty cache directory itself. The result is only
                            // logged.
                            boolean isSuccess = cacheFile.delete();
                            Mcity.logi("Version", "--delete cache isSuccess=" + isSuccess);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining the update continues to the tab host screen by implicit action
                        // and closes this one.
                        Intent intent = new Intent("cn.jalmetia.mcity.view.tabhost.action");
                        startActivity(intent);
                        finish();
                    }
                });
        // The change log goes into the inflated custom view, while the dialog message holds the
        // version tip.
        TextView text = (TextView) changlogView.findViewById(R.id.changeLog);
        text.setText(changeLog);
        return builder.create();
    }

    /**
     * tells the user that there is no new version
     */
    public Dialog noNewVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(
                getString(R.string.version_update)).setMessage(getString(R.string.no_new_version_tip)).setPositiveButton(
                getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();

    }

    /**
     * Shown for an SD card status broadcast. Continue restarts the download service behind the
     * progress dialog, and cancel stops the service. Because it is not cancelable, the user must
     * press one of the two buttons.
     */
    public Dialog createSDCARDDialog(String message) {
        return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(getString(R.string.tip))
                .setMessage(message)
                .setPositiveButton(getString(R.string.continue_download), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        showDialog(downloadprogress);
                        startService(downloadInstallerPackageIntent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopService(downloadInstallerPackageIntent);
                        dialog.dismiss();
                    }
                }).setCancelable(false).create();
    }

    public Dialog createProgressDialog() {
        ProgressDialog myprogressDialog = new ProgressDialog(this);
        myprogressDialog.setTitle(getString(R.string.tip));
        myprogressDialog.setMessage(getString(R.string.downloading));
        // Indeterminate and not cancelable, so it stays up until a broadcast or the network-error
        // handling dismisses it.
        myprogressDialog.setIndeterminate(true);
        myprogressDialog.setCancelable(false);
        isCreateProgressDialog = true;
        return myprogressDialog;
    }

    public class VersionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the version service on every broadcast, including the SD card and download
            // ones, before checking the action. The four checks are independent ifs, each matching
            // one action.
            stopService(checkVersionIntent);
            if (intent.getAction().equals(Constants.VERSION_CODE_BROADCAST_RECEIVER_ACTION)) {
                Bundle bundle;
                bundle = intent.getExtras();
                newVersionUrl = bundle.getString("newVersionUrl").trim();
                Mcity.logi("---------newVersionUrl----------", "  " + newVersionUrl);
                // An empty URL means there is no update, so the app goes straight to the tab host
                // screen.
                if (newVersionUrl.equals("")) {
                    Intent intent2 = new Intent("cn.jalmetia.mcity.view.tabhost.action");
                    startActivity(intent2);
                    finish();

                } else {
                    // changeLog must be set before showDialog, because newVersionDialog reads it
                    // while building.
                    changeLog = bundle.getString("changeLog").trim();
                    showDialog(haveNewVersionDialogId);

                }
            }
            if (intent.getAction().equals(Constants.SDCARD_STATUS_BROADCAST_RECEIVER_ACTION)) {
                // The progress dialog is dismissed before the SD card message appears. That
                // message's continue button shows it again.
                dismissDialog(downloadprogress);
                int tip;
                tip = intent.getExtras().getInt("tip");
                showDialog(tip);
            }
            if (intent.getAction().equals(Constants.DOWNLOAD_OVER_BROADCAST_RECEIVER_ACTION)) {
                Mcity.logi("ActivityMain", "..........................downloadover");
                dismissDialog(downloadprogress);
                // When the download finishes, the process ends through exit.
                exit();
            }
            if (intent.getAction().equals(Constants.VERSION_EXCEPTION_BROADCAST_RECEIVER_ACTION)) {

                // A version-check failure reaches networkHandler as "networkerror", the same
                // message that networkErrorOperation posts when a download cannot resume.
                Message msg = new Message();
                msg.obj = "networkerror";
                networkHandler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in mainActivityInit.
        unregisterReceiver(versionBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void networkSettingOperation() {
        super.networkSettingOperation();
        // Opens the wireless settings screen. On return, onActivityResult runs checkNetwork again.
        startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), getNetworkSetting);
    }

    @Override
    public void networkSettingCancel() {
        super.networkSettingCancel();
        // Declining network settings closes the welcome screen.
        finish();
    }

    @Override
    public void networkErrorOperation() {
        // While a download is underway, this stops the service and dismisses the dialog, then
        // restarts both if the network is back or posts another "networkerror". Before any
        // download has started, it simply reruns the version check.
        if (isCreateProgressDialog) {
            stopService(downloadInstallerPackageIntent);
            dismissDialog(downloadprogress);
            networkInfo.refresh();
            if (networkInfo.isConnected()) {
                startService(downloadInstallerPackageIntent);
                showDialog(downloadprogress);
            } else {

                Message msg = new Message();
                msg.obj = "networkerror";
                networkHandler.sendMessage(msg);
            }
        } else {
            checkNetwork();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case getNetworkSetting:
                // Rechecks whatever the result code is, so returning from settings by back also
                // triggers a new check.
                checkNetwork();
                break;

            default:
                break;
        }
    }

    /**
     * the back key exits the application
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of the back key exits. Repeat events fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * finishes the activity and kills the process
     */
    private void exit() {
        // finish closes the screen before the app's own process is killed.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }
}
