// Stand-in for io.github.yavski:fab-speed-dial, which no registry here serves.
package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.PopupMenu;

/**
 * A floating button that opens the menu named by its layout's app:fabMenu and hands the chosen
 * item to its menu listener.
 */
public class FabSpeedDial extends Button {
    private int menuRes;
    private SimpleMenuListenerAdapter menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeName(i).equals("fabMenu")) {
                menuRes = attrs.getAttributeResourceValue(i, 0);
            }
        }
        setOnClickListener(view -> openMenu());
    }

    public void setMenuListener(SimpleMenuListenerAdapter menuListener) {
        this.menuListener = menuListener;
    }

    private void openMenu() {
        // A plain popup here. The library fans out small action buttons.
        PopupMenu menu = new PopupMenu(getContext(), this);
        menu.inflate(menuRes);
        menu.setOnMenuItemClickListener(item -> menuListener != null && menuListener.onMenuItemSelected(item));
        menu.show();
    }
}
