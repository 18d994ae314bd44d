/*
 * Serves the Online panels from the host. A working area can come from the active view's envelope
 * or from a dialog pre-filled with it. A most-recent-first history and a bookmark list are kept in
 * memory. Zooming, centering and highlighting act on the active view's map through withActiveMap,
 * and a feature's values can be shown in a read-only table. projectLoaded looks up the working
 * copy of every vector layer in the project's views.
 */
package org.solvelin.online.app.mainplugin;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.solvelin.app.ApplicationLocator;
import org.solvelin.app.project.Project;
import org.solvelin.app.project.documents.Document;
import org.solvelin.app.project.documents.view.ViewDocument;
import org.solvelin.app.project.documents.view.ViewManager;
import org.solvelin.fmap.mapcontext.MapContext;
import org.solvelin.fmap.mapcontext.layers.FLayer;
import org.solvelin.fmap.mapcontext.layers.vectorial.VectorLayer;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.workingcopy.WorkingArea;
import org.solvelin.online.swing.api.OnlineSwingServices;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dispose.DisposeUtils;
import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.swing.api.windowmanager.Dialog;

/**
 * The Online panels' services on the host: the active view, and the working areas used in this
 * session.
 */
public class OnlineSwingServicesImpl implements OnlineSwingServices {

    /**
     * Most recent first, with no entry twice as judged by equals; it lives only as long as this
     * object.
     */
    private final List<WorkingArea> history = new ArrayList<>();
    /**
     * Kept in the order added; the same area may be added more than once.
     */
    private final List<WorkingArea> bookmarks = new ArrayList<>();

    private static ViewDocument getActiveView() {
        return (ViewDocument) ApplicationLocator.getManager().getActiveDocument(ViewManager.TYPENAME);
    }

    /**
     * Runs the action on the active view's map and does nothing at all when no view is active,
     * which is how every map method here copes with that case.
     */
    private static void withActiveMap(Consumer<MapContext> action) {
        ViewDocument view = getActiveView();
        if (view != null) {
            action.accept(view.getMapContext());
        }
    }

    @Override
    public WorkingArea getWorkingAreaFromView() {
        ViewDocument view = getActiveView();
        if (view == null) {
            return null;
        }
        // Index 0 to 3 are passed as the four envelope values, the same order the dialog labels
        // xmin, ymin, xmax, ymax.
        double[] envelope = view.getMapContext().getEnvelope();
        return OnlineLocator.getOnlineManager().createWorkingArea(view.getName(), envelope[0], envelope[1], envelope[2], envelope[3]);
    }

    /**
     * A label and the envelope's coordinates, those of the active view at first.
     */
    @Override
    public WorkingArea getWorkingAreaFromDialog() {
        WorkingArea view = this.getWorkingAreaFromView();
        JTextField label = new JTextField(view == null ? "" : view.getLabel(), 20);
        List<JTextField> coordinates = new ArrayList<>();
        // Three columns (label, a 4dlu gap, a growing field) and five rows: the label row and one
        // row per coordinate.
        JPanel panel = new JPanel(new FormLayout("FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:GROW(1.0)", "CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE"));
        CellConstraints cc = new CellConstraints();
        panel.add(new JLabel(ToolsLocator.getI18nManager().getTranslation("_Label")), cc.xy(1, 1));
        panel.add(label, cc.xy(3, 1));
        String[] names = {"xmin", "ymin", "xmax", "ymax"};
        for (int i = 0; i < names.length; i++) {
            // Each field starts with the view's value at the same index as its name, or empty when
            // no view is active.
            coordinates.add(new JTextField(view == null ? "" : String.valueOf(view.getEnvelope()[i])));
            panel.add(new JLabel(names[i]), cc.xy(1, 2 + i));
            panel.add(coordinates.get(i), cc.xy(3, 2 + i));
        }
        // A one-element array lets the listener lambda store the result; it stays null if the
        // dialog closes without its action running.
        WorkingArea[] area = new WorkingArea[1];
        Dialog dialog = ToolsSwingLocator.getWindowManager().createDialog(panel, ToolsLocator.getI18nManager().getTranslation("_Working_area"));
        dialog.addActionListener(e -> {
            // A field that isn't a number makes parseDouble throw, so no area is set and close is
            // not reached.
            double[] envelope = coordinates.stream().mapToDouble(field -> Double.parseDouble(field.getText())).toArray();
            area[0] = OnlineLocator.getOnlineManager().createWorkingArea(label.getText(), envelope[0], envelope[1], envelope[2], envelope[3]);
            dialog.close();
        });
        dialog.show(true);
        return area[0];
    }

    @Override
    public List<WorkingArea> getWorkingAreaHistory() {
        return this.history;
    }

    @Override
    public void addWorkingAreaToHistory(WorkingArea workingArea) {
        // Removing first moves an area already listed to the front: with [A, B, C], adding B gives
        // [B, A, C].
        this.history.remove(workingArea);
        this.history.add(0, workingArea);
    }

    @Override
    public List<WorkingArea> getWorkingAreaBookmarks() {
        return this.bookmarks;
    }

    @Override
    public void addWorkingAreaBookmark(WorkingArea workingArea) {
        this.bookmarks.add(workingArea);
    }

    @Override
    public void zoomTo(String geometry) {
        withActiveMap(map -> map.setEnvelope(MapContext.envelopeOf(geometry)));
    }

    /**
     * Moves the view's envelope, keeping its size, so that the geometry is at its center.
     */
    @Override
    public void centerOn(String geometry) {
        withActiveMap(map -> {
            double[] bounds = MapContext.envelopeOf(geometry);
            double[] envelope = map.getEnvelope();
            // Shifts by the difference of the two centers. With the view at 0,0,10,10 and the
            // geometry at 20,20,22,22, dx = (20+22-0-10)/2 = 16. The view becomes 16,16,26,26,
            // centered on 21,21 like the geometry.
            double dx = (bounds[0] + bounds[2] - envelope[0] - envelope[2]) / 2;
            double dy = (bounds[1] + bounds[3] - envelope[1] - envelope[3]) / 2;
            map.setEnvelope(new double[] {envelope[0] + dx, envelope[1] + dy, envelope[2] + dx, envelope[3] + dy});
        });
    }

    @Override
    public void highlight(String geometry) {
        withActiveMap(map -> map.getHighlighted().add(geometry));
    }

    @Override
    public void cleanHighlighted() {
        withActiveMap(map -> map.getHighlighted().clear());
    }

    /**
     * The feature's values by name, in a table.
     */
    @Override
    public void showForm(String title, Map<String, Object> feature) {
        Object[][] values = feature.entrySet().stream().map(value -> new Object[] {value.getKey(), value.getValue()}).toArray(Object[][]::new);
        // Two columns, name and value, with blank headers, and one row per entry in the map's
        // iteration order.
        JTable table = new JTable(values, new Object[] {"", ""});
        // Disabling the table keeps the values from being edited.
        table.setEnabled(false);
        ToolsSwingLocator.getWindowManager().createDialog(new JScrollPane(table), title).show(true);
    }

    /**
     * Resolves the working copy of each vector layer of the project's views, so that their
     * stores are known as online ones from then on.
     */
    public void projectLoaded(Project project) {
        for (Document document : project.getDocuments(ViewManager.TYPENAME)) {
            for (FLayer layer : ((ViewDocument) document).getMapContext().getLayers()) {
                if (layer instanceof VectorLayer) {
                    // The working copy is only looked up and then disposed at once; layers that
                    // aren't vector layers are skipped.
                    DisposeUtils.disposeQuietly(OnlineLocator.getOnlineManager().getWorkingcopy(((VectorLayer) layer).getFeatureStore()));
                }
            }
        }
    }
}
