/*
 * End-to-end tests of the Online plug-in inside a launched host. They cover working copies kept
 * across a restart, the menu actions, the preferences page, the add-table and add-layer wizards
 * with the read-only editing guard, and working copies resolved when a project becomes current.
 * Each test starts from a cleaned manager, with message dialogs captured into messages. Dialogs
 * shown through the window manager go to the callback given to answerDialogs, which receives their
 * contents. After each test, new managers are registered again.
 */
package org.solvelin.online.app.mainplugin;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.solvelin.andami.Launcher;
import org.solvelin.app.ApplicationLocator;
import org.solvelin.app.extension.AddLayer;
import org.solvelin.app.project.Project;
import org.solvelin.app.project.documents.table.TableDocument;
import org.solvelin.app.project.documents.view.ViewDocument;
import org.solvelin.fmap.dal.feature.EditableFeature;
import org.solvelin.fmap.dal.feature.FeatureStore;
import org.solvelin.fmap.mapcontext.layers.FLayer;
import org.solvelin.fmap.mapcontext.layers.vectorial.VectorLayer;
import org.solvelin.online.lib.impl.OnlineTestSupport;
import org.solvelin.online.lib.impl.workspace.OnlineWorkspaceImpl;
import org.solvelin.online.lib.impl.workspace.StoreProperties;
import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.swing.api.threadsafedialogs.ThreadSafeDialogsManager;
import org.solvelin.tools.swing.api.windowmanager.WindowManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.solvelin.online.swing.impl.AnsweringWindowManager.answerDialogs;

public class OnlineExtensionTest extends OnlineTestSupport {

    /**
     * Texts of message dialogs, in the order they were asked for.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Filled by shown::add with the contents of each dialog, so its size counts the dialogs
     * opened.
     */
    private final List<JComponent> shown = new ArrayList<>();

    @Before
    public void keepMessages() {
        manager().clean();
        ToolsSwingLocator.registerThreadSafeDialogsManager(new ThreadSafeDialogsManager() {
            @Override
            public void messageDialog(String message, String title, int type) {
                messages.add(message);
            }
        });
    }

    @After
    public void showDialogs() {
        // New managers replace the capturing ones so they don't carry over into other tests.
        ToolsSwingLocator.registerWindowManager(new WindowManager());
        ToolsSwingLocator.registerThreadSafeDialogsManager(new ThreadSafeDialogsManager());
    }

    /** The components of a type in a container, in the order they were added. */
    private static <T> List<T> all(Container container, Class<T> type) {
        // Depth-first: a match comes before the components inside it, and a child container's
        // matches come before its later siblings. Fields A, then a sub-panel holding B, then C
        // give [A, B, C].
        List<T> found = new ArrayList<>();
        for (java.awt.Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }

    private static JButton button(Container container, String name) {
        // findFirst().get() throws NoSuchElementException when no button has that name.
        return all(container, JButton.class).stream().filter(button -> name.equals(button.getName())).findFirst().get();
    }

    @Test
    public void theWorkingcopiesSavedAtExitAreRegisteredAtTheNextStart() throws Exception {
        Launcher launcher = new Launcher();
        // The vector wizard must already be registered with the host after startup.
        assertTrue(AddLayer.getWizards().contains(org.solvelin.online.app.mainplugin.addlayer.WizardOnlineVectorial.class));
        OnlineWorkspaceImpl ws = newWorkingcopy("kept");
        launcher.exit();
        // The manager is cleaned after exit, so the lookup below only passes if the second start
        // registers the working copy again.
        manager().clean();

        new Launcher();
        assertEquals("kept", manager().getWorkingcopyDescriptor(ws.getCode()).getLabel());
    }

    @Test
    public void eachActionWorksFromItsMenu() throws Exception {
        Launcher launcher = new Launcher();
        answerDialogs(contents -> true);
        launcher.runAction("tools-online-init-workspace");
        // Answered without filling any field, the init fails and exactly one message is expected.
        assertEquals(List.of("Cant initialize workingcopy "), messages);

        // Works by position in the order all returns. The first text field gets the site URL
        // before the first button is clicked. Then row 0 of the first table is checked, and the
        // second and third fields get the folder and label.
        answerDialogs(contents -> {
            List<JTextField> fields = all(contents, JTextField.class);
            fields.get(0).setText(siteUrl);
            all(contents, JButton.class).get(0).doClick();
            all(contents, JTable.class).get(0).setValueAt(true, 0, 0);
            fields.get(1).setText(new File(folder.getRoot(), "menu").getPath());
            fields.get(2).setText("From the menu");
            return true;
        });
        launcher.runAction("tools-online-init-workspace");
        OnlineWorkspaceImpl ws = (OnlineWorkspaceImpl) manager().getWorkingcopyDescriptor("From the menu").getWorkspace();
        // The new working copy is found by its label and must already hold three roads.
        assertEquals(3, ws.getFeatures("roads", null).size());

        answerDialogs(contents -> {
            all(contents, JTable.class).get(0).setValueAt(true, 1, 0);
            return true;
        });
        // Checking row 1 in the download dialog must bring down the two towns.
        launcher.runAction("tools-online-download");
        assertEquals(2, ws.getFeatures("towns", null).size());

        edit(ws, "R1", "First");
        answerDialogs(contents -> {
            button(contents, "btnLocalCheckRecomendedEntities").doClick();
            all(contents, JTable.class).get(0).setRowSelectionInterval(0, 0);
            button(contents, "btnLocalZoom").doClick();
            return false;
        });
        launcher.runAction("tools-online-showchanges");
        // The local-changes zoom button must leave the view at exactly 0,0,1,1 (delta 0).
        assertArrayEquals(new double[] {0, 0, 1, 1}, launcher.getView().getMapContext().getEnvelope(), 0);

        answerDialogs(shown::add);
        launcher.runAction("tools-online-simple-search");
        // No layer is active yet, so simple search must open no dialog.
        assertTrue("no active online layer", shown.isEmpty());
        VectorLayer roads = new VectorLayer("Roads", ws.openStore("roads"));
        roads.setActive(true);
        launcher.getView().getMapContext().getLayers().add(roads);
        launcher.runAction("tools-online-simple-search");
        assertEquals(1, shown.size());
        VectorLayer towns = new VectorLayer("Towns", ws.openStore("towns"));
        towns.setActive(true);
        launcher.getView().getMapContext().getLayers().add(towns);
        launcher.runAction("tools-online-simple-search");
        // With a second active layer no further dialog opens, so the count stays at one.
        assertEquals("two active layers", 1, shown.size());
    }

    @Test
    public void thePreferencesShowTheWorkingcopiesAndStoreTheEditorMode() throws Exception {
        Launcher launcher = new Launcher();
        OnlineWorkspaceImpl ws = downloaded("preferences");
        answerDialogs(contents -> {
            // The preferences list must show one working copy, the one just downloaded.
            assertEquals(1, all(contents, JList.class).get(0).getModel().getSize());
            all(contents, JComboBox.class).get(0).setSelectedIndex(2);
            return true;
        });
        try {
            launcher.showPreferences();
            // Choosing index 2 in the combo box must end up as the DAL.featureTypeEditMode
            // property of a store opened afterwards.
            assertEquals(2, ws.openStore("roads").getProperty("DAL.featureTypeEditMode"));
        } finally {
            // Sets the mode back to 0 even when an assertion fails, so later tests don't start
            // with mode 2.
            manager().setRemoteEntityFeatureTypeEditorMode(0);
        }
    }

    /** Chooses the table of that label in the wizard's list. */
    private static boolean choose(JComponent contents, String label) {
        JList<?> tables = all(contents, JList.class).get(0);
        for (int i = 0; i < tables.getModel().getSize(); i++) {
            // Matches the end of the "working copy: entity" text. When several entries match, the
            // last one wins, since setSelectedIndex replaces the selection.
            if (tables.getModel().getElementAt(i).toString().endsWith(label)) {
                tables.setSelectedIndex(i);
            }
        }
        return true;
    }

    @Test
    public void tablesAndLayersAreAddedFromAWorkingcopyAndOnlyTheWritableOnesEdited() throws Exception {
        Launcher launcher = new Launcher();
        OnlineWorkspaceImpl ws = downloaded("wizards");
        assertEquals(0, ws.download("towns", null));
        // The same answer serves the add-table wizard and the first add-layer wizard, so Towns
        // becomes both a table document and layer 0.
        answerDialogs(contents -> choose(contents, "Towns"));
        launcher.showWizards(ApplicationLocator.getManager().getAddTableWizards(), "Add table");
        Project project = ApplicationLocator.getManager().getProjectManager().getCurrentProject();
        assertEquals("Towns", project.getDocuments(TableDocument.TYPENAME).get(0).getName());
        launcher.showWizards(AddLayer.getWizards(), "Add layer");
        // Only the second add-layer run picks Roads, which becomes layer 1.
        answerDialogs(contents -> choose(contents, "Roads"));
        launcher.showWizards(AddLayer.getWizards(), "Add layer");
        List<FLayer> layers = launcher.getView().getMapContext().getLayers();
        assertEquals("Towns", layers.get(0).getName());

        // Towns is read-only, so editing is refused and the observer's warning is the first
        // message.
        assertFalse(launcher.startEditing((VectorLayer) layers.get(0)));
        assertEquals("The layer Towns is read only and cant be edited", messages.get(0));
        FeatureStore roads = ((VectorLayer) layers.get(1)).getFeatureStore();
        assertTrue(launcher.startEditing((VectorLayer) layers.get(1)));
        EditableFeature road = roads.getFeatures("\"code\"='R1'").get(0).getEditable();
        road.set("name", "Edited");
        roads.update(road);
        roads.finishEditing();
        // The saved edit of R1 must show up as the working copy's first local change.
        assertEquals("R1", ws.getLocalChanges(null).get(0).getFeatureCode());
    }

    @Test
    public void aProjectStartedInTheHostHasTheWorkingcopiesOfItsLayersResolved() throws Exception {
        new Launcher();
        OnlineWorkspaceImpl ws = downloaded("project");
        FeatureStore roads = new FeatureStore(ws.getExplorer().get("roads"));
        ViewDocument view = new ViewDocument("Other view");
        view.getMapContext().getLayers().add(new VectorLayer("Roads", roads));
        Project project = new Project();
        project.addDocument(view);
        // The store was opened straight from the explorer's parameters, so its Online mode stays
        // unknown until the project becomes current.
        assertEquals(StoreProperties.MODE_UNKNOWN, StoreProperties.getOnlineMode(roads));
        ApplicationLocator.getManager().getProjectManager().setCurrentProject(project);
        assertEquals(StoreProperties.MODE_ONLINE, StoreProperties.getOnlineMode(roads));
    }
}
