/*
 * Connects the online working-copy library to the host application and opens its dialogs from
 * action commands. At startup it restores the working copies saved in the plugin properties and
 * registers a shutdown task that writes them back under the same "workspaces" key. It also
 * registers an add-table wizard, an add-layer wizard, a project listener and an editing observer.
 * Each dialog is obtained from a shared helper under a string key, and its action callback looks
 * the panel up again under that same key. The helper is created in initialize, so any action must
 * come after that call.
 */
package org.solvelin.online.app.mainplugin;

import java.awt.Dimension;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.solvelin.andami.PluginsLocator;
import org.solvelin.andami.plugins.Extension;
import org.solvelin.andami.preferences.IPreference;
import org.solvelin.andami.preferences.IPreferenceExtension;
import org.solvelin.app.ApplicationLocator;
import org.solvelin.app.ApplicationManager;
import org.solvelin.app.extension.AddLayer;
import org.solvelin.app.project.ProjectManager;
import org.solvelin.app.project.documents.view.ViewDocument;
import org.solvelin.app.project.documents.view.ViewManager;
import org.solvelin.fmap.dal.EditingNotificationManager;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.dal.swing.DALSwingLocator;
import org.solvelin.fmap.mapcontext.layers.FLayer;
import org.solvelin.fmap.mapcontext.layers.FLayers;
import org.solvelin.fmap.mapcontext.layers.vectorial.VectorLayer;
import org.solvelin.online.app.mainplugin.addlayer.WizardOnlineTabular;
import org.solvelin.online.app.mainplugin.addlayer.WizardOnlineVectorial;
import org.solvelin.online.app.mainplugin.preferencespages.OnlinePage;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopyDescriptor;
import org.solvelin.online.swing.api.OnlineJDownload;
import org.solvelin.online.swing.api.OnlineJInitWorkingcopy;
import org.solvelin.online.swing.api.OnlineSwingLocator;
import org.solvelin.online.swing.api.OnlineSwingManager;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.arguments.Arguments;
import org.solvelin.tools.dispose.DisposeUtils;
import org.solvelin.tools.dynobject.DynObject;
import org.solvelin.tools.i18n.I18nManager;
import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.swing.api.ToolsSwingUtils;
import org.solvelin.tools.swing.api.threadsafedialogs.ThreadSafeDialogsManager;

public class OnlineExtension extends Extension implements
		IPreferenceExtension {

	/**
	 * Created in initialize and used by every show method; an action run before initialize would
	 * hit a null helper.
	 */
	private OnlineDialogsHelper dialogsHelper;

	@Override
	public void initialize() {
		// Registers the icons for three of the commands handled in execute, all under the "online"
		// subgroup.
		ToolsSwingUtils.registerIcons(
				this.getClass(),
				"/images/action",
				"online",
				new String[][] {
						new String[] {"action", "tools-online-init-workspace", "online" },
						new String[] {"action", "tools-online-download", "online" },
						new String[] {"action", "tools-online-showchanges", "online" },
				}
		);
		ToolsSwingUtils.registerSubgroupIconDescription(
				"action",
				"online",
				"Acciones asociadas al complemento de Online.\n"
						+ "Se encuentran en el menu 'Heramientas/Online'"
		);
		dialogsHelper = new OnlineDialogsHelper();
	}

	@Override
	public void postInitialize() {
		super.postInitialize();
		ToolsSwingUtils.registerIcons(
				this.getClass(),
				"/images/preferences",
				"online",
				new String[][] {
						new String[] {"preferences", "online-preferences", "online" },
				}
		);

		ApplicationManager application = ApplicationLocator.getApplicationManager();
		OnlineManager manager = OnlineLocator.getOnlineManager();
		OnlineSwingManager swingManager = OnlineSwingLocator.getOnlineSwingManager();
		// Must run before the project listener below fires, because that listener casts the
		// default services back to OnlineSwingServicesImpl.
		swingManager.setDefaultServices(
				new OnlineSwingServicesImpl()
		);

		DynObject pluginProperties= getPlugin().getPluginProperties();
		// The unchecked cast assumes the property holds a map from name to descriptor, which is
		// the shape the shutdown task below stores.
		@SuppressWarnings("unchecked")
		Map<String,OnlineWorkingcopyDescriptor> workspaces = 
				(Map<String, OnlineWorkingcopyDescriptor>) pluginProperties
				.getDynValue("workspaces");
		manager.restoreWorkingcopy(workspaces);
		// At shutdown the manager's current working copies replace the "workspaces" property, so
		// the next postInitialize restores them.
		PluginsLocator.getPluginsManager().addShutdownTask("OnlineSave", 
					() -> {
						DynObject shutdownProperties= getPlugin().getPluginProperties();
						shutdownProperties.setDynValue("workspaces", manager.getWorkingcopy());
					},
					false,
					100
				);

		ApplicationLocator.getManager().registerAddTableWizard(
				"Online", 
				"Online", 
				WizardOnlineTabular.class
		);
		AddLayer.addWizard(WizardOnlineVectorial.class);
		// Only ProjectEvent instances with id 14 are acted on; every other event is ignored.
		application.getProjectManager().addProjectListener(
				e -> {
					if( e instanceof ProjectManager.ProjectEvent ) {
						ProjectManager.ProjectEvent pe = ((ProjectManager.ProjectEvent) e);
						switch(pe.getId() ) {
						case 14:
							// The cast holds only while the default services are still the
							// instance installed above.
							OnlineSwingServicesImpl services = (OnlineSwingServicesImpl) OnlineSwingLocator.getOnlineSwingManager().getDefaultServices();
							services.projectLoaded(pe.getProject());
							break;
						}
					}
				}
		);

		EditingNotificationManager editingNotificationManager = DALSwingLocator.getEditingNotificationManager();
		editingNotificationManager.addObserver(new EditingNotificationObserver());		

	}

	@Override
	public void execute(String actionCommand) {
		// Delegates with no arguments, so each value read in the other overload falls back to its
		// default.
		this.execute(actionCommand, null);
	}

	@Override
	public void execute(String actionCommand, Object[] args) {
		// Unknown commands reach the default branch and do nothing.
		Arguments arguments = Arguments.create(args); 
		switch (actionCommand) {
		case "tools-online-showchanges":
			// Missing "workspace", "efectivedate" and "comment" values arrive as null.
			this.showChangesDialog(
					arguments.get("workspace", OnlineWorkingcopy.class, null),
					arguments.getListOf("tablenames", String.class),
					arguments.get("efectivedate", java.sql.Timestamp.class, null),
					arguments.get("comment", String.class, null)
			);
			break;
		case "tools-online-init-workspace":
			this.showInitWorkspaceDialog();
			break;
		case "tools-online-download":
			this.showDownloadDialog(
					arguments.get("workspace", OnlineWorkingcopy.class, null),					
					arguments.getListOf("tablenames", String.class),
					arguments.get("overwrite", Boolean.class, null)
			);
			break;
		case "tools-online-simple-search":
			// Without a given store, the active view's online store is used. getActiveOnlineStore
			// binds an extra reference to it, so that reference is released here after the dialog
			// is shown. A store passed by the caller is not disposed here, so the caller keeps it.
			FeatureStore store = arguments.get("store", FeatureStore.class, null);
			if( store==null ) {
				store  = this.getActiveOnlineStore();
				this.showSimpleSearchDialog(store, arguments);
				DisposeUtils.dispose(store);
			} else {
				this.showSimpleSearchDialog(store, arguments);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(String action) {
		// The simple search is enabled only when getActiveOnlineStore finds a store. Any Throwable
		// is logged and disables the action. The finally block releases the bound reference, even
		// when the store is null or the check failed.
		if( StringUtils.equals(action,"tools-online-simple-search") ) {
			FeatureStore store = null;
			try {
				store  = this.getActiveOnlineStore();
				return store != null;
			} catch(Throwable th) {
				logger.warn("Can't check if is enabled online action '"+action+"'",th);
				return false;
			} finally {
				DisposeUtils.disposeQuietly(store);
			}
		}
		// Every other action is always enabled.
		return isEnabled();
	}

	@Override
	public boolean canQueryByAction() {
		return true;
	}

	@Override
	public boolean isVisible() {
		return true;
	}
	
    private void showInitWorkspaceDialog() {
	    OnlineSwingManager swingManager = OnlineSwingLocator.getOnlineSwingManager();
    	I18nManager i18n = ToolsLocator.getI18nManager();
		// The panel's action is run by the callback. A non-zero result counts as failure and shows
		// a warning naming the workspace.
		OnlineDialogsHelper.OnlineDialogInfo dialog = this.dialogsHelper.getOrCreateDialog(
				"InitializeWorkingCopy", 
				swingManager.createInitWorkspacePanel(), 
				i18n.getTranslation("_Online_Initialize_workingcopy"),
				i18n.getTranslation("_Initialize_workingcopy"),
				i18n.getTranslation("_Initialize_workingcopy"),
				() -> {
					ThreadSafeDialogsManager dialogsManager = ToolsSwingLocator.getThreadSafeDialogsManager();
					OnlineJInitWorkingcopy panelInitWorkspace = 
							(OnlineJInitWorkingcopy) this.dialogsHelper.getDialog("InitializeWorkingCopy").getPanel();
					int r = panelInitWorkspace.actionPerformed();
					if( r != 0 ) {
						dialogsManager.messageDialog(
								i18n.getTranslation("_Cant_initialize_workingcopy_{0}", new String[] {
										panelInitWorkspace.getWorkspaceName()
								}), 
								i18n.getTranslation("_Online_Initialize_workingcopy"), 
								JOptionPane.WARNING_MESSAGE);
					}					
				}
		);
		// With autoclose set, the dialog is meant to close after its action runs.
		dialog.setAutoclose(true);
		dialog.show(Collections.singletonMap("align", Integer.valueOf(10)));
    }

    private void showDownloadDialog(
    		OnlineWorkingcopy workspace,
    		List<String> tableNames,
    		Boolean overwrite
    	) {
	    OnlineSwingManager swingManager = OnlineSwingLocator.getOnlineSwingManager();
		// The download panel starts from the given workspace, table names and overwrite flag, any
		// of which may be null.
		OnlineDialogsHelper.OnlineDialogInfo dialog = this.dialogsHelper.getOrCreateDialog(
				"Download", 
				swingManager.createDownloadPanel(
						workspace, tableNames, overwrite
				), 
				"_Online_Download",
				"_Download",
				"_Download",
				() -> {
					I18nManager i18n = ToolsLocator.getI18nManager();
					ThreadSafeDialogsManager dialogsManager = ToolsSwingLocator.getThreadSafeDialogsManager();
					OnlineJDownload downloadPanel = 
							(OnlineJDownload) this.dialogsHelper.getDialog("Download").getPanel();
					// On a non-zero result the warning lists the selected layers, joined by single
					// spaces.
					int r = downloadPanel.actionPerformed();
					if( r != 0 ) {
						List<String> layerNames = downloadPanel.getSelectedLayers();
						dialogsManager.messageDialog(
								i18n.getTranslation(
										"_Failed_download_of_{0}", 
										new String[] {
												StringUtils.join(layerNames, " ")
										}
								),
								i18n.getTranslation("_Online_Download"), 
								JOptionPane.WARNING_MESSAGE
						);
					}										
				}
		);
		// Sizes the panel from the application's internal area, dividing before multiplying. For a
		// 1000x800 area, height/4 is 200 and width/4 is 250. The call then receives height
		// max(600, preferred) and width max(500, preferred), followed by 700 and 750.
		Dimension screensize = ApplicationLocator.getApplicationManager().getUIManager().getInternalSize();
		Dimension panelsize = dialog.getPanel().asJComponent().getPreferredSize();
		ToolsSwingUtils.ensureHeightWitdh(
				dialog.getPanel().asJComponent(), 
				Math.max(3*(screensize.height/4), panelsize.height), 
				Math.max(2*(screensize.width/4), panelsize.width),
				(7*(screensize.height/8)), 
				(3*(screensize.width/4))
		);
		dialog.show(Collections.singletonMap("align", Integer.valueOf(10)));
	}

	private void showChangesDialog(
			OnlineWorkingcopy workspace,
			List<String> tableNames,
			java.sql.Timestamp efectivedate,
			String comment
		) {
	    OnlineSwingManager swingManager = OnlineSwingLocator.getOnlineSwingManager();
		// This overload passes only a title and no action callback, unlike the init and download
		// dialogs.
		OnlineDialogsHelper.OnlineDialogInfo dialog = this.dialogsHelper.getOrCreateDialog(
				"Changes", 
				swingManager.createChangesPanel(workspace,tableNames,efectivedate,comment), 
				"_Online_Changes"
		);
		Dimension screensize = ApplicationLocator.getApplicationManager().getUIManager().getInternalSize();
		Dimension panelsize = dialog.getPanel().asJComponent().getPreferredSize();
		ToolsSwingUtils.ensureHeightWitdh(
				dialog.getPanel().asJComponent(), 
				Math.max(3*(screensize.height/4), panelsize.height), 
				Math.max(2*(screensize.width/4), panelsize.width),
				(7*(screensize.height/8)), 
				(3*(screensize.width/4))
		);
		dialog.show(Collections.singletonMap("align", Integer.valueOf(10)));
	}

	@Override
	public IPreference[] getPreferencesPages() {
		// Supplies the plugin's single preferences page.
		List<IPreference> prefs = new ArrayList<>();
		prefs.add(new OnlinePage());
		return prefs.toArray(new IPreference[prefs.size()]);
	}

	/**
	 * Returns a store only when there is an active view with layers and exactly one active layer.
	 * That layer must be a vector layer with a feature store, and the manager must find a working
	 * copy for it. Otherwise it returns null.
	 */
	private FeatureStore getActiveOnlineStore() {
		ViewDocument view = (ViewDocument) ApplicationLocator.getManager().getActiveDocument(
									ViewManager.TYPENAME
								);
		if( view == null ) {
			return null;
		}
		FLayers layers = view.getMapContext().getLayers();
		if( CollectionUtils.isEmpty(layers) ) {
			return null;
		}
		FLayer[] activeLayers = layers.getActives();
		if( activeLayers==null || activeLayers.length != 1 ) {
			return null;
		}
		OnlineManager onlineManager = OnlineLocator.getOnlineManager();
		FLayer activeLayer = activeLayers[0];
		if( activeLayer instanceof VectorLayer ) {
			FeatureStore store = ((VectorLayer) activeLayer).getFeatureStore();
			if( store == null ) {
				return null;
			}
			OnlineWorkingcopy wc = null;
			try {
				// The working copy is needed only as a test, so the finally block disposes it
				// whether or not the store is returned.
				wc = onlineManager.getWorkingcopy(store);
				if( wc != null ) {
					// Binding adds a reference that the caller owns and must dispose; the layer
					// keeps its own reference.
					DisposeUtils.bind(store);
					return store;
				}
			} finally {
				DisposeUtils.dispose(wc);
			}
		}
		return null;
	}
	
	private void showSimpleSearchDialog(
			FeatureStore store,
			Arguments arguments 
		) {
	    OnlineSwingManager swingManager = OnlineSwingLocator.getOnlineSwingManager();
		// The dialog key here is "_Simple_search", and the panel is built from the store and the
		// full argument set.
		OnlineDialogsHelper.OnlineDialogInfo dialog = this.dialogsHelper.getOrCreateDialog(
				"_Simple_search", 
				swingManager.createSimpleSearchPanel(store, arguments), 
				"_Online_Simple_search"
		);
		// Uses the same sizing rule as the download and changes dialogs.
		Dimension screensize = ApplicationLocator.getApplicationManager().getUIManager().getInternalSize();
		Dimension panelsize = dialog.getPanel().asJComponent().getPreferredSize();
		ToolsSwingUtils.ensureHeightWitdh(
				dialog.getPanel().asJComponent(), 
				Math.max(3*(screensize.height/4), panelsize.height), 
				Math.max(2*(screensize.width/4), panelsize.width),
				(7*(screensize.height/8)), 
				(3*(screensize.width/4))
		);
		dialog.show(Collections.singletonMap("align", Integer.valueOf(10)));
	}

}
