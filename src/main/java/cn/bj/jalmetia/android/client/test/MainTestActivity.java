/*
 * An empty Activity that adds nothing to what it inherits.
 */
package cn.bj.jalmetia.android.client.test;

import android.app.Activity;

public class MainTestActivity extends Activity {

}
