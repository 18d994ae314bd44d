/*
 * Collects a user id and a password in a small form panel and shows it as a modal dialog through
 * the tools window manager. The constructors build the layout and can prefill both fields.
 * showDialog wraps the panel in a Dialog and replays every action event that dialog fires to the
 * listeners added with addActionListener, then closes it. After showDialog returns, getUserId and
 * getPassword read whatever the fields hold.
 */
package org.solvelin.online.swing.impl.loggin;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.swing.api.windowmanager.Dialog;

/**
 * Asks for the user and password of an Online site; the action listeners run on OK.
 */
public class LogginDialog extends JPanel {

    /**
     * Package-private so code in this package, such as the login test, can fill the fields
     * directly.
     */
    final JTextField txtUserId = new JTextField(20);
    final JPasswordField txtPassword = new JPasswordField(20);
    private final List<ActionListener> listeners = new ArrayList<>();

    public LogginDialog() {
        // Columns and rows 1, 3 and 5 are fixed gaps, so the labels sit in column 2 and the fields
        // in column 4, which alone grows with the width.
        this.setLayout(new FormLayout(
            "FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:GROW(1.0),FILL:4DLU:NONE", // columns
            "CENTER:4DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:4DLU:NONE")); // rows
        CellConstraints cc = new CellConstraints();
        txtUserId.setName("txtUserId");
        txtPassword.setName("txtPassword");
        this.add(new JLabel("_User"), cc.xy(2, 2));
        this.add(txtUserId, cc.xy(4, 2));
        this.add(new JLabel("_Password"), cc.xy(2, 4));
        this.add(txtPassword, cc.xy(4, 4));
        // Called after all children are added so that the translation pass reaches the "_User" and
        // "_Password" labels.
        ToolsSwingLocator.getToolsSwingManager().translate(this);
    }

    public LogginDialog(String userId, String password) {
        this();
        txtUserId.setText(userId);
        txtPassword.setText(password);
    }

    public void addActionListener(ActionListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Shows the dialog until OK or Cancel; true on OK.
     */
    public boolean showDialog() {
        Dialog dialog = ToolsSwingLocator.getWindowManager().createDialog(this, ToolsLocator.getI18nManager().getTranslation("_Online_login"));
        // Each registered listener runs before the dialog is closed, in the order the listeners
        // were added.
        dialog.addActionListener(e -> {
            this.listeners.forEach(listener -> listener.actionPerformed(e));
            dialog.close();
        });
        dialog.show(true);
        // Read only after show(true) returns, so the result reflects how the dialog ended; it is
        // false unless the dialog was marked OK.
        return dialog.isOk();
    }

    public String getUserId() {
        return txtUserId.getText();
    }

    public String getPassword() {
        // JPasswordField hands back a char array, which is turned into a String here.
        return new String(txtPassword.getPassword());
    }
}
