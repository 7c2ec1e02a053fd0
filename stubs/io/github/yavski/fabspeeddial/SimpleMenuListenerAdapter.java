// Stand-in for io.github.yavski:fab-speed-dial, which no registry here serves.
package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

/**
 * What a FabSpeedDial tells of its menu; it handles nothing unless overridden.
 */
public class SimpleMenuListenerAdapter {

    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }
}
