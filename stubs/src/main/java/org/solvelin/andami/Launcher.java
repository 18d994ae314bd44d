/* Stand-in for the solveLin desktop host (its plug-in framework and application): only the members the Online plug-in calls. */
package org.solvelin.andami;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

import org.solvelin.andami.plugins.Extension;
import org.solvelin.andami.preferences.IPreference;
import org.solvelin.andami.preferences.IPreferenceExtension;
import org.solvelin.app.ApplicationLocator;
import org.solvelin.app.extension.AddLayer;
import org.solvelin.app.gui.WizardPanel;
import org.solvelin.app.project.Project;
import org.solvelin.app.project.documents.view.ViewDocument;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.Feature;
import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.dal.swing.DALSwingLocator;
import org.solvelin.fmap.mapcontext.layers.FLayer;
import org.solvelin.fmap.mapcontext.layers.vectorial.VectorLayer;
import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dynobject.DynObject;
import org.solvelin.tools.library.Library;
import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.swing.api.windowmanager.Dialog;

/**
 * The host's start: the plug-in libraries, then the plug-in that /plugin-config.properties names
 * (its extension class, and action.NAME=menu label for each action), with the properties it had at
 * the last exit (~/.solvelin/NAME.json), and a new project with one view. main shows the window:
 * the view's layers (the selected ones are active) and what it shows, and the menus.
 */
public class Launcher {

    private final Properties config = new Properties();
    private final File propertiesFile;
    private final DynObject properties;
    private final Extension extension;
    private final ViewDocument view = new ViewDocument("View");

    @SuppressWarnings("unchecked")
    public Launcher() throws Exception {
        Library.initializeAll();
        PluginsLocator.reset();
        ApplicationLocator.reset();
        try (InputStream in = Launcher.class.getResourceAsStream("/plugin-config.properties")) {
            config.load(in);
        }
        propertiesFile = new File(System.getProperty("user.home"), ".solvelin/" + config.getProperty("name") + ".json");
        Map<String, Object> values = new LinkedHashMap<>();
        if (propertiesFile.exists()) {
            try (InputStream in = new FileInputStream(propertiesFile)) {
                values = (Map<String, Object>) ToolsLocator.getPersistenceManager().getObject(in);
            }
        }
        properties = new DynObject(values);
        extension = (Extension) Class.forName(config.getProperty("extension")).getConstructor().newInstance();
        extension.setPlugin(new PluginServices(properties));
        extension.initialize();
        extension.postInitialize();
        Project project = new Project();
        project.addDocument(view);
        ApplicationLocator.getManager().setActiveDocument(view);
        ApplicationLocator.getManager().getProjectManager().setCurrentProject(project);
    }

    public ViewDocument getView() {
        return view;
    }

    /** What the menu item of an action does. */
    public void runAction(String action) {
        if (extension.isEnabled(action)) {
            extension.execute(action);
        }
    }

    /** The pages of the extension's preferences; OK stores their values. */
    public void showPreferences() {
        JTabbedPane tabs = new JTabbedPane();
        List<IPreference> pages = new ArrayList<>();
        if (extension instanceof IPreferenceExtension) {
            pages.addAll(List.of(((IPreferenceExtension) extension).getPreferencesPages()));
        }
        for (IPreference page : pages) {
            page.initializeValues();
            tabs.addTab(page.getTitle(), page.getIcon(), page.getPanel());
        }
        showDialog(tabs, "Preferences", () -> {
            for (IPreference page : pages) {
                page.storeValues();
            }
        });
    }

    /** A page for each wizard (Add layer or Add table); OK executes the one shown. */
    public void showWizards(List<Class<? extends WizardPanel>> wizards, String title) throws Exception {
        JTabbedPane tabs = new JTabbedPane();
        for (Class<? extends WizardPanel> wizardClass : wizards) {
            WizardPanel wizard = wizardClass.getConstructor().newInstance();
            wizard.initWizard();
            tabs.addTab(wizard.getTabName(), wizard);
        }
        showDialog(tabs, title, () -> ((WizardPanel) tabs.getSelectedComponent()).executeWizard());
    }

    private interface Action {

        void run() throws Exception;
    }

    private static void run(Action action) {
        try {
            action.run();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void showDialog(javax.swing.JComponent contents, String title, Action ok) {
        Dialog dialog = ToolsSwingLocator.getWindowManager().createDialog(contents, title);
        dialog.addActionListener(e -> {
            run(ok);
            dialog.close();
        });
        dialog.show(true);
    }

    /** Starts editing a layer unless an observer refuses it. */
    public boolean startEditing(VectorLayer layer) {
        FeatureStore store = layer.getFeatureStore();
        if (DALSwingLocator.getEditingNotificationManager().notifyObservers("BEFORE_ENTER_EDITING_STORE", store, null).isCanceled()) {
            return false;
        }
        store.edit(FeatureStore.MODE_FULLEDIT);
        return true;
    }

    /** The features of a layer; while it is in editing, their values can be changed. */
    private void showTable(VectorLayer layer) {
        FeatureStore store = layer.getFeatureStore();
        List<Feature> features = store.getFeatures(null);
        List<String> names = new ArrayList<>();
        for (FeatureAttributeDescriptor attribute : store.getDefaultFeatureTypeQuietly().getAttributeDescriptors()) {
            names.add(attribute.getName());
        }
        JTable table = new JTable(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return features.size();
            }

            @Override
            public int getColumnCount() {
                return names.size();
            }

            @Override
            public String getColumnName(int column) {
                return names.get(column);
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                return store.isEditing();
            }

            @Override
            public Object getValueAt(int row, int column) {
                return features.get(row).get(names.get(column));
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                EditableFeature feature = features.get(row).getEditable();
                feature.set(names.get(column), value);
                store.update(feature);
                features.set(row, feature);
            }
        });
        ToolsSwingLocator.getWindowManager().createDialog(new JScrollPane(table), layer.getName()).show(true);
    }

    /** Exit: the shutdown tasks, then the plug-in's properties to disk. */
    public void exit() throws Exception {
        PluginsLocator.getPluginsManager().runShutdownTasks();
        propertiesFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(propertiesFile)) {
            ToolsLocator.getPersistenceManager().putObject(out, properties.getValues());
        }
    }

    private JMenuItem item(String label, Action action) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(e -> run(action));
        return item;
    }

    private void showWindow() {
        JFrame frame = new JFrame("solveLin");
        JList<FLayer> layers = new JList<>();
        layers.setFixedCellWidth(200);
        JTextArea shown = new JTextArea(20, 60);
        shown.setEditable(false);
        layers.addListSelectionListener(e -> view.getMapContext().getLayers().forEach(layer -> layer.setActive(layers.getSelectedValuesList().contains(layer))));
        new Timer(500, e -> {
            if (view.getMapContext().getLayers().size() != layers.getModel().getSize()) {
                layers.setListData(view.getMapContext().getLayers().toArray(new FLayer[0]));
            }
            shown.setText("Envelope: " + java.util.Arrays.toString(view.getMapContext().getEnvelope())
                + "\nHighlighted: " + view.getMapContext().getHighlighted());
        }).start();

        JMenu file = new JMenu("File");
        file.add(item("Preferences...", this::showPreferences));
        file.add(item("Add layer...", () -> showWizards(AddLayer.getWizards(), "Add layer")));
        file.add(item("Add table...", () -> showWizards(ApplicationLocator.getManager().getAddTableWizards(), "Add table")));
        file.add(item("Exit", () -> {
            exit();
            System.exit(0);
        }));
        JMenu tools = new JMenu("Tools");
        for (String key : new TreeSet<>(config.stringPropertyNames())) {
            if (key.startsWith("action.")) {
                tools.add(item(config.getProperty(key), () -> runAction(key.substring(7))));
            }
        }
        JMenu layer = new JMenu("Layer");
        layer.add(item("Start editing", () -> startEditing((VectorLayer) layers.getSelectedValue())));
        layer.add(item("Table...", () -> showTable((VectorLayer) layers.getSelectedValue())));
        layer.add(item("Finish editing", () -> ((VectorLayer) layers.getSelectedValue()).getFeatureStore().finishEditing()));
        JMenuBar menus = new JMenuBar();
        menus.add(file);
        menus.add(tools);
        menus.add(layer);
        frame.setJMenuBar(menus);
        frame.getContentPane().add(new JScrollPane(layers), BorderLayout.WEST);
        frame.getContentPane().add(new JScrollPane(shown), BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e) {
                file.getItem(file.getItemCount() - 1).doClick();
            }
        });
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args) throws Exception {
        Launcher launcher = new Launcher();
        SwingUtilities.invokeLater(launcher::showWindow);
    }
}
