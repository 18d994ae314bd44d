package org.solvelin.online.lib.api;

import java.util.List;

/**
 * A project published by an Online site, with its layers.
 */
public interface OnlineProject {

    public int getId();

    public String getName();

    public String getLabel();

    public OnlineSite getSite();

    public List<OnlineLayer> getLayers();
}
