/* Stand-in for the solveLin desktop host's tools-swing library: only the members the Online plug-in calls. */
package org.solvelin.tools.swing.api;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.i18n.I18nManager;

public class ToolsSwingManager {

    /** Translates the texts, tool tips and tab titles of a component and of all it holds. */
    public void translate(JComponent component) {
        I18nManager i18n = ToolsLocator.getI18nManager();
        if (component.getToolTipText() != null) {
            component.setToolTipText(i18n.getTranslation(component.getToolTipText()));
        }
        if (component instanceof JLabel) {
            ((JLabel) component).setText(i18n.getTranslation(((JLabel) component).getText()));
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).setText(i18n.getTranslation(((AbstractButton) component).getText()));
        } else if (component instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) component;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                tabs.setTitleAt(i, i18n.getTranslation(tabs.getTitleAt(i)));
            }
        }
        for (java.awt.Component child : ((Container) component).getComponents()) {
            if (child instanceof JComponent) {
                translate((JComponent) child);
            }
        }
    }
}
