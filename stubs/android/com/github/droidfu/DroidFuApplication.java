// Stand-in for droid-fu's DroidFuApplication (library not in any registry): the app's Application base class.
package com.github.droidfu;

import android.app.Application;

public class DroidFuApplication extends Application {
}
