/*
 * Replaces real dialogs in tests. answerDialogs registers an instance globally through
 * ToolsSwingLocator. Each Dialog it creates answers show by passing its contents to the predicate
 * instead of displaying anything, and marks itself OK when the predicate returns true. Tests put
 * back a plain WindowManager afterwards.
 */
package org.solvelin.online.swing.impl;

import java.util.function.Predicate;

import javax.swing.JComponent;

import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.swing.api.windowmanager.Dialog;
import org.solvelin.tools.swing.api.windowmanager.WindowManager;

/**
 * Answers each dialog instead of showing it: the answer gets the contents and says whether to
 * press OK.
 */
public class AnsweringWindowManager extends WindowManager {

    private final Predicate<JComponent> answer;

    private AnsweringWindowManager(Predicate<JComponent> answer) {
        this.answer = answer;
    }

    public static void answerDialogs(Predicate<JComponent> answer) {
        ToolsSwingLocator.registerWindowManager(new AnsweringWindowManager(answer));
    }

    @Override
    public Dialog createDialog(JComponent contents, String title) {
        return new Dialog(contents, title) {
            @Override
            public void show(boolean modal) {
                // Returns at once without blocking. A false answer leaves the dialog not OK, so a
                // caller such as LogginDialog.showDialog gets false.
                if (answer.test(contents)) {
                    this.ok();
                }
            }
        };
    }
}
