package org.solvelin.online.app.mainplugin;

import java.util.HashMap;
import java.util.Map;

import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.i18n.I18nManager;
import org.solvelin.tools.swing.api.Component;
import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.swing.api.windowmanager.Dialog;

/**
 * The plug-in's dialogs by name, each around a panel; a dialog made with an action has OK and
 * Cancel, and its OK runs the action.
 */
public class OnlineDialogsHelper {

    /**
     * Settings for one shown dialog. autoclose starts false, so OK leaves the dialog open unless
     * setAutoclose(true) is called.
     */
    public class OnlineDialogInfo {

        private final String name;
        private final Component panel;
        private final String title;
        private final String header;
        private final String okLabel;
        private final Runnable action;
        private boolean autoclose;

        private OnlineDialogInfo(String name, Component panel, String title, String header, String okLabel, Runnable action) {
            this.name = name;
            this.panel = panel;
            this.title = title;
            this.header = header;
            this.okLabel = okLabel;
            this.action = action;
        }

        public Component getPanel() {
            return this.panel;
        }

        /**
         * Whether OK closes the dialog once the action has run.
         */
        public void setAutoclose(boolean autoclose) {
            this.autoclose = autoclose;
        }

        /**
         * Shows the dialog until it is closed, and then forgets it. The options are hints for
         * where the window goes ("align"), that the host may take.
         */
        public void show(Map<String, Object> options) {
            I18nManager i18n = ToolsLocator.getI18nManager();
            Dialog dialog = ToolsSwingLocator.getWindowManager().createDialog(this.panel.asJComponent(), i18n.getTranslation(this.title));
            // Without an action the dialog gets no header, no OK label and no listener.
            if (this.action != null) {
                dialog.setHeader(i18n.getTranslation(this.header));
                dialog.setOkLabel(this.okLabel);
                dialog.addActionListener(e -> {
                    this.action.run();
                    if (this.autoclose) {
                        dialog.close();
                    }
                });
            }
            // show(true) returns only once the dialog is closed. Removing the name afterwards,
            // even on an exception, lets the next getOrCreateDialog build a new dialog.
            try {
                dialog.show(true);
            } finally {
                dialogs.remove(this.name);
            }
        }
    }

    /**
     * Keyed by dialog name. An entry exists only while its dialog is being shown.
     */
    private final Map<String, OnlineDialogInfo> dialogs = new HashMap<>();

    /**
     * The dialog of that name while it is shown, else a new one.
     */
    public OnlineDialogInfo getOrCreateDialog(String name, Component panel, String title, String header, String okLabel, Runnable action) {
        // While a dialog of that name is registered, the other arguments are ignored and the
        // existing dialog is returned.
        return this.dialogs.computeIfAbsent(name, key -> new OnlineDialogInfo(name, panel, title, header, okLabel, action));
    }

    public OnlineDialogInfo getOrCreateDialog(String name, Component panel, String title) {
        // A null action gives a dialog with no OK handling.
        return this.getOrCreateDialog(name, panel, title, null, null, null);
    }

    public OnlineDialogInfo getDialog(String name) {
        return this.dialogs.get(name);
    }
}
