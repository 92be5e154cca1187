/*
 * Stand-in for the JGoodies UIF Lite split pane, which no package registry serves. Written on
 * plain Swing from what the configuration tool (007_config) calls: the no-arg constructor and
 * setDividerBorderVisible; everything else is JSplitPane's own.
 */
package com.jgoodies.uif_lite.component;

import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A horizontal split pane whose divider border can be hidden.
 */
public class UIFSplitPane extends JSplitPane {

    private boolean dividerBorderVisible = true;

    public UIFSplitPane() {
        super(JSplitPane.HORIZONTAL_SPLIT);
    }

    /**
     * Shows or hides the border that the look and feel draws around the divider.
     */
    public void setDividerBorderVisible(boolean visible) {
        dividerBorderVisible = visible;
        applyDividerBorder();
    }

    public boolean isDividerBorderVisible() {
        return dividerBorderVisible;
    }

    /**
     * A new look and feel installs a new divider, so the setting is applied again.
     */
    public void updateUI() {
        super.updateUI();
        applyDividerBorder();
    }

    private void applyDividerBorder() {
        if (!dividerBorderVisible && getUI() instanceof BasicSplitPaneUI) {
            BasicSplitPaneDivider divider = ((BasicSplitPaneUI) getUI()).getDivider();
            if (divider != null) {
                divider.setBorder((Border) null);
            }
        }
    }
}
