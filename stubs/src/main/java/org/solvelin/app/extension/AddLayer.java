/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.app.extension;

import java.util.ArrayList;
import java.util.List;

import org.solvelin.app.gui.WizardPanel;

/** The host's Add layer: the wizards it offers. */
public class AddLayer {

    private static final List<Class<? extends WizardPanel>> WIZARDS = new ArrayList<>();

    public static void addWizard(Class<? extends WizardPanel> wizard) {
        if (!WIZARDS.contains(wizard)) {
            WIZARDS.add(wizard);
        }
    }

    public static List<Class<? extends WizardPanel>> getWizards() {
        return WIZARDS;
    }
}
