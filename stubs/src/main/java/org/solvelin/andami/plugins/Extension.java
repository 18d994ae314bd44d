/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.andami.plugins;

import org.solvelin.andami.PluginServices;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A plug-in's entry point: the host initializes it and runs its actions. */
public abstract class Extension {

    protected Logger logger = LoggerFactory.getLogger(getClass());
    private PluginServices plugin;

    public void setPlugin(PluginServices plugin) {
        this.plugin = plugin;
    }

    public PluginServices getPlugin() {
        return plugin;
    }

    public abstract void initialize();

    public void postInitialize() {
    }

    public abstract void execute(String actionCommand);

    public void execute(String actionCommand, Object[] args) {
        execute(actionCommand);
    }

    public abstract boolean isEnabled();

    public boolean isEnabled(String action) {
        return isEnabled();
    }

    public boolean canQueryByAction() {
        return false;
    }

    public abstract boolean isVisible();
}
