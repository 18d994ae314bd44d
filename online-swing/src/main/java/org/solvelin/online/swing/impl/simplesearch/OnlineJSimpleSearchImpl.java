/*
 * Offers a text search over every feature of one FeatureStore. Pressing Enter in the text field or
 * clicking Search runs search. search takes the column names from the store's default feature
 * type, reads all of each feature's values, and keeps a feature when any value, as a string,
 * contains the text regardless of case. Every run builds a fresh table model and installs it,
 * replacing the previous results.
 */
package org.solvelin.online.swing.impl.simplesearch;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.tools.swing.api.Component;
import org.solvelin.tools.swing.api.ToolsSwingLocator;

/**
 * The features of a store with a value that contains a text, whatever its case.
 */
public class OnlineJSimpleSearchImpl extends JPanel implements Component {

    final JTextField txtText = new JTextField();
    final JButton btnSearch = new JButton("_Search");
    final JTable tblFeatures = new JTable();
    /**
     * Fixed at construction; every search reads from this store.
     */
    private final FeatureStore store;

    public OnlineJSimpleSearchImpl(FeatureStore store) {
        this.store = store;
        this.setLayout(new FormLayout(
            "FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:GROW(1.0),FILL:4DLU:NONE,FILL:DEFAULT:NONE", // columns
            "CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,FILL:DEFAULT:GROW(1.0)")); // rows
        CellConstraints cc = new CellConstraints();
        this.add(new JLabel("_Text"), cc.xy(1, 1));
        this.add(txtText, cc.xy(3, 1));
        this.add(btnSearch, cc.xy(5, 1));
        this.add(new JScrollPane(tblFeatures), cc.xywh(1, 3, 5, 1));
        ToolsSwingLocator.getToolsSwingManager().translate(this);

        // Enter in the field and the button run the same search.
        txtText.addActionListener(e -> this.search());
        btnSearch.addActionListener(e -> this.search());
    }

    private void search() {
        // Columns are recomputed on every search, so the table follows the current default type.
        List<String> names = new ArrayList<>();
        for (FeatureAttributeDescriptor attribute : store.getDefaultFeatureTypeQuietly().getAttributeDescriptors()) {
            names.add(attribute.getName());
        }
        DefaultTableModel model = new DefaultTableModel(names.toArray(), 0);
        // null is passed as the query to getFeatures.
        for (Feature feature : store.getFeatures(null)) {
            // The values follow the column order in names, so each row lines up with its headers.
            Object[] values = names.stream().map(feature::get).toArray();
            for (Object value : values) {
                // null values become "", and an empty search text is contained in every string, so
                // an empty search lists every feature. The break adds a feature at most once, even
                // when several of its values match.
                if (StringUtils.containsIgnoreCase(Objects.toString(value, ""), txtText.getText())) {
                    model.addRow(values);
                    break;
                }
            }
        }
        tblFeatures.setModel(model);
    }

    @Override
    public JComponent asJComponent() {
        return this;
    }
}
