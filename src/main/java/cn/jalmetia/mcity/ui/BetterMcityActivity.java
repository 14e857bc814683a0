/*
 * Extends droid-fu's BetterActivity with what the app's screens expose: a Context, the user id, a
 * running-task flag and error reporting.
 */
package cn.jalmetia.mcity.ui;

import android.content.Context;

import cn.jalmetia.mcity.exceptions.McityException;

import com.github.droidfu.activities.BetterActivity;

public interface BetterMcityActivity extends BetterActivity {
	Context getContext();

	int getUserId();

	void hasRunningTask(boolean hasRunningTask);

	boolean hasRunningTask();

	void reportError(McityException tpe);
}
