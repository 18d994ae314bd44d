/*
 * Wraps the site's JSON of a project and reads its id, name, label and layers from it on demand.
 * It keeps the site the project came from, so callers can reach that site through the project.
 */
package org.solvelin.online.lib.impl;

import java.util.ArrayList;
import java.util.List;

import javax.json.JsonObject;

import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.online.lib.api.OnlineProject;
import org.solvelin.online.lib.api.OnlineSite;

/**
 * A project as the site describes it.
 */
public class OnlineProjectImpl implements OnlineProject {

    private final OnlineSite site;
    private final JsonObject json;

    public OnlineProjectImpl(OnlineSite site, JsonObject json) {
        this.site = site;
        this.json = json;
    }

    @Override
    public int getId() {
        return this.json.getInt("id");
    }

    @Override
    public String getName() {
        return this.json.getString("name");
    }

    @Override
    public String getLabel() {
        // Without a label the name is shown.
        return this.json.getString("label", this.getName());
    }

    @Override
    public OnlineSite getSite() {
        return this.site;
    }

    @Override
    public List<OnlineLayer> getLayers() {
        List<OnlineLayer> layers = new ArrayList<>();
        // Builds a new list, with a new OnlineLayerImpl over each entry of "layers", on every
        // call; the layers share the project's JSON objects.
        for (JsonObject layer : this.json.getJsonArray("layers").getValuesAs(JsonObject.class)) {
            layers.add(new OnlineLayerImpl(layer));
        }
        return layers;
    }

    @Override
    public String toString() {
        return this.getLabel();
    }
}
