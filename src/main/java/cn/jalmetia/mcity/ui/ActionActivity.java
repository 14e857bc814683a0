/*
 * Displays the R.layout.action screen, relying on BetterMcityDefaultActivity for shared behaviour
 * and adding no logic of its own.
 */
package cn.jalmetia.mcity.ui;

import android.os.Bundle;

import cn.jalmetia.mcity.R;

/**
 * 应用活动Activity
 */
public class ActionActivity extends BetterMcityDefaultActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action);
    }
}
