/*
 * Preferences page for the online plugin, shown beneath the general preferences page. Construction
 * loads the page icon, translates the inherited tab pane and label, places a workspace
 * registration panel into the inherited grid and fills the editor-mode combo with three labelled
 * integer modes. On store, the integer of the chosen mode is passed to the online manager; no
 * other setting is saved from this page.
 */
package org.solvelin.online.app.mainplugin.preferencespages;

import com.jgoodies.forms.layout.CellConstraints;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.solvelin.andami.IconThemeHelper;
import org.solvelin.andami.preferences.IPreference;
import org.solvelin.andami.preferences.StoreException;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.swing.api.OnlineJRegisterWorkspace;
import org.solvelin.online.swing.api.OnlineSwingLocator;
import org.solvelin.online.swing.api.OnlineSwingManager;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.i18n.I18nManager;
import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.swing.api.ToolsSwingManager;
import org.solvelin.tools.util.LabeledValue;
import org.solvelin.tools.util.LabeledValueImpl;

public class OnlinePage extends OnlinePageView implements IPreference {

	private ImageIcon icon;

	/**
	 * Identifier returned by getID, equal to the fully qualified class name.
	 */
	public static String id = OnlinePage.class.getName();

	public OnlinePage() {
		super();
		// Nests this page under the general preferences page.
		this.setParentID("org.solvelin.coreplugin.preferences.general.GeneralPage");
		icon = IconThemeHelper.getImageIcon("online-preferences"); //$NON-NLS-1$
		initComponents();
	}

	private void initComponents() {
		OnlineSwingManager swingManager = OnlineSwingLocator
				.getOnlineSwingManager();

        translateAll();

        OnlineJRegisterWorkspace workspacesPanel = swingManager.createRegisterWorkspacePanel();
        CellConstraints cc = new CellConstraints();
        // The workspace panel fills cell column 1, row 1 of the inherited grid.
        this.gridWorkspaces.add(workspacesPanel.asJComponent(), cc.xy(1, 1));
        
        // Editor modes: 0 = edit only metadata, 1 = edit all, 2 = show only
        DefaultComboBoxModel<LabeledValue<Integer>> model = new DefaultComboBoxModel<>();
        // An empty DefaultComboBoxModel selects its first added element, so the combo starts on
        // mode 0 until the user picks another.
        model.addElement(new LabeledValueImpl("Edit only metadata", 0));
        model.addElement(new LabeledValueImpl("Edit all", 1));
        model.addElement(new LabeledValueImpl("Show only", 2));
        cboRemoteEntityFeatureTypeEditorMode.setModel(model);
	}

	private void translateAll() {
		ToolsSwingManager manager = ToolsSwingLocator.getToolsSwingManager();
        manager.translate(this.tabPreferences);
        manager.translate(this.lblRemoteEntityFeatureTypeEditorMode);
	}

	@Override
	public void storeValues() throws StoreException {
		OnlineManager manager = OnlineLocator.getOnlineManager();
		// The item is read back as the LabeledValue added in initComponents; its value is the mode
		// number 0, 1 or 2.
		LabeledValue<Integer> selectedMode = (LabeledValue) cboRemoteEntityFeatureTypeEditorMode.getSelectedItem();
		// With no selection the manager keeps its current mode.
		if (selectedMode != null) {
			manager.setRemoteEntityFeatureTypeEditorMode(selectedMode.getValue());
		}
	}

	@Override
	public void setChangesApplied() {

	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getTitle() {
		I18nManager i18nManager = ToolsLocator.getI18nManager();
		return i18nManager.getTranslation("_Online"); //$NON-NLS-1$
	}

	@Override
	public JPanel getPanel() {
		return this;
	}

	@Override
	public void initializeValues() {
	}

	@Override
	public void initializeDefaults() {

	}

	@Override
	public ImageIcon getIcon() {
		return icon;
	}

	@Override
	public boolean isValueChanged() {
		// Reports a change every time, whatever the user did.
		return true;
	}

	@Override
	public boolean isResizeable() {
		return true;
	}
}
