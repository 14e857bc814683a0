// Stand-in for droid-fu's BetterActivity (library not in any registry): the marker interface the app's activities share.
package com.github.droidfu.activities;

public interface BetterActivity {
}
