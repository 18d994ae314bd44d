/* Stand-in for the solveLin desktop host's tools-swing library: only the members the Online plug-in calls. */
package org.solvelin.tools.swing.api.windowmanager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.solvelin.tools.ToolsLocator;

/**
 * A window around some contents. One with action listeners has OK and Cancel: OK runs the
 * listeners, which close the window when they are done; Cancel closes it.
 */
public class Dialog {

    protected final JComponent contents;
    private final String title;
    private final List<ActionListener> listeners = new ArrayList<>();
    private String header;
    private String okLabel = "_Accept";
    private JDialog window;
    private boolean ok;

    public Dialog(JComponent contents, String title) {
        this.contents = contents;
        this.title = title;
    }

    /** A text above the contents. */
    public void setHeader(String header) {
        this.header = header;
    }

    public void setOkLabel(String okLabel) {
        this.okLabel = okLabel;
    }

    public void addActionListener(ActionListener listener) {
        this.listeners.add(listener);
    }

    /** A modal dialog returns when it is closed. */
    public void show(boolean modal) {
        window = new JDialog((java.awt.Frame) null, title, modal);
        window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        window.getContentPane().add(contents, BorderLayout.CENTER);
        if (header != null) {
            window.getContentPane().add(new JLabel(header), BorderLayout.NORTH);
        }
        if (!listeners.isEmpty()) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton okButton = new JButton(ToolsLocator.getI18nManager().getTranslation(okLabel));
            JButton cancelButton = new JButton(ToolsLocator.getI18nManager().getTranslation("_Cancel"));
            okButton.addActionListener(e -> ok());
            cancelButton.addActionListener(e -> close());
            buttons.add(okButton);
            buttons.add(cancelButton);
            window.getContentPane().add(buttons, BorderLayout.SOUTH);
        }
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    /** What the OK button does. */
    protected void ok() {
        this.ok = true;
        for (ActionListener listener : listeners) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ok"));
        }
    }

    public boolean isOk() {
        return ok;
    }

    public void close() {
        if (window != null) {
            window.dispose();
        }
    }
}
