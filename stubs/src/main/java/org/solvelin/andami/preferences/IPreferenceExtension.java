/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.andami.preferences;

/** An extension that adds pages to the host's preferences. */
public interface IPreferenceExtension {

    IPreference[] getPreferencesPages();
}
