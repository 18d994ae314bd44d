/*
 * Backs a Swing table listing online layers, one row each, with a leading checkbox column whose
 * state lives in a boolean array kept parallel to the layer list by index. The other columns read
 * id, name, label, CRS and an access mode straight from each layer. Callers read the user's choice
 * back through isSelectionEmpty and getSelectedLayers. The no-argument constructor gives a model
 * with zero rows.
 */
package org.solvelin.online.swing.impl.initworkspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.BooleanUtils;
import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.i18n.I18nManager;

public class LayersTableModel extends AbstractTableModel {

    private List<OnlineLayer> layers;
    /**
     * One flag per layer at the same index; null until a list is supplied.
     */
    private boolean[] selected;

    private final String[] columnNames; 
    private final Class[] columnTypes;
    
    public LayersTableModel(List<OnlineLayer> layers) {
        this();
        
        this.layers = layers;
        // The array is sized once from the list, so flags and rows stay matched only while the
        // list keeps this size.
        this.selected = new boolean[this.layers.size()];
    }

    public LayersTableModel() {
        I18nManager i18n = ToolsLocator.getI18nManager();

        // The checkbox column has an empty header; the other headers are translated once, here.
        this.columnNames = new String[]{
            "", "id", i18n.getTranslation("_Name"), i18n.getTranslation("_Label"), i18n.getTranslation("_CRS"), i18n.getTranslation("_Mode")
        };

        this.columnTypes = new Class[]{
            Boolean.class, Integer.class, String.class, String.class, String.class, String.class
        };
        
        this.layers = null;
        this.selected = null;
    }

    public boolean isSelected(int rowIndex) {
        return this.selected[rowIndex];
    }

    @Override
    public int getRowCount() {
        if( this.layers == null ) {
            return 0;
        }
        return this.layers.size();
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return this.columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return this.columnTypes[columnIndex];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the checkbox column is editable, which is the only column setValueAt acts on.
        return columnIndex == 0;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if( this.layers == null ) {
            return null;
        }
        try {
            OnlineLayer layer = this.layers.get(rowIndex);
            switch(columnIndex) {
                case 0: return this.selected[rowIndex];
                case 1: return layer.getId();
                case 2: return layer.getName();
                case 3: return layer.getLabel();
                case 4: return layer.getSRS();
                // Read-only layers show "R", all others "RW".
                case 5: return layer.isReadOnly() ? "R" : "RW";
            }
        } catch(Exception ex) {
            // If reading the layer fails, String columns (2 to 5) show "???", while the checkbox
            // and id columns get null.
            if( this.getColumnClass(columnIndex).isAssignableFrom(String.class) ) {
                return "???";
            }
            return null;
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if( this.selected == null ) {
            return;
        }
        if( columnIndex == 0 ) {
            // The value is turned into text and parsed, so Boolean.TRUE or "yes" checks the row,
            // and null becomes "null", which unchecks it.
            this.selected[rowIndex] = BooleanUtils.toBoolean(Objects.toString(aValue));
            this.fireTableDataChanged();
        }
    }

    private OnlineLayer get(int rowIndex) {
        return this.layers.get(rowIndex);
    }

    public boolean isSelectionEmpty() {
        if  ( this.selected == null ) {
            return true;
        }
        // Stops at the first checked flag.
        for( boolean b: this.selected ) {
            if( b ) {
                return false;
            }
        }
        return true;
    }

    public List<OnlineLayer> getSelectedLayers() {
        if( this.layers == null ) {
            // With no list there is nothing to choose, so an empty list is returned.
            return Collections.EMPTY_LIST;
        }
        List<OnlineLayer> r = new ArrayList<>();
        for(int i=0; i<this.layers.size(); i++) {
            if( this.isSelected(i)) {
                r.add(this.layers.get(i));
            }
        }
        return r;
    }
}
