/*
 * Collects what a new working copy needs: a site URL to connect to, one of the site's projects,
 * layers of that project to download, and a file and name. Connecting fills the project combo, and
 * choosing a project reloads the layer table. actionPerformed creates the working copy from the
 * file, project and name, opens it again from the same file and downloads each checked layer. It
 * returns the first non-zero code.
 */
package org.solvelin.online.swing.impl.initworkspace;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.solvelin.fmap.dal.store.h2.H2SpatialUtils;
import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.OnlineProject;
import org.solvelin.online.lib.api.workingcopy.OnlineWorkingcopy;
import org.solvelin.online.swing.api.OnlineJInitWorkingcopy;
import org.solvelin.online.swing.impl.DefaultOnlineSwingManager;
import org.solvelin.tools.swing.api.ToolsSwingLocator;

/**
 * The site, its projects, the chosen project's layers to download, and the file and name of the
 * new working copy.
 */
public class OnlineJInitWorkingcopyImpl extends JPanel implements OnlineJInitWorkingcopy {

    final JTextField txtSiteURL = new JTextField();
    final JButton btnConnect = new JButton("_Connect");
    final JLabel lblMessage = new JLabel();
    final JComboBox<OnlineProject> cboProjects = new JComboBox<>();
    /**
     * Holds an empty model until a project is chosen.
     */
    final JTable tblLayers = new JTable(new LayersTableModel());
    final JTextField txtFile = new JTextField();
    final JButton btnFile = new JButton("...");
    final JTextField txtName = new JTextField();

    public OnlineJInitWorkingcopyImpl() {
        // Five columns (label, gap, field, gap, button), with rows for the site, message, project,
        // layers, file and name and gaps between them. Only the layers row grows.
        this.setLayout(new FormLayout(
            "FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:GROW(1.0),FILL:4DLU:NONE,FILL:DEFAULT:NONE", // columns
            "CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,"
                + "FILL:DEFAULT:GROW(1.0),CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,CENTER:DEFAULT:NONE")); // rows
        CellConstraints cc = new CellConstraints();
        this.add(new JLabel("_Site_URL"), cc.xy(1, 1));
        this.add(txtSiteURL, cc.xy(3, 1));
        this.add(btnConnect, cc.xy(5, 1));
        this.add(lblMessage, cc.xywh(3, 3, 3, 1));
        this.add(new JLabel("_Project"), cc.xy(1, 5));
        this.add(cboProjects, cc.xywh(3, 5, 3, 1));
        this.add(new JScrollPane(tblLayers), cc.xywh(1, 7, 5, 1));
        this.add(new JLabel("_File"), cc.xy(1, 9));
        this.add(txtFile, cc.xy(3, 9));
        this.add(btnFile, cc.xy(5, 9));
        this.add(new JLabel("_Name"), cc.xy(1, 11));
        this.add(txtName, cc.xywh(3, 11, 3, 1));
        ToolsSwingLocator.getToolsSwingManager().translate(this);

        btnConnect.addActionListener(e -> this.connect());
        cboProjects.addActionListener(e -> {
            OnlineProject project = (OnlineProject) cboProjects.getSelectedItem();
            // No selected project gives an empty layer table.
            tblLayers.setModel(project == null ? new LayersTableModel() : new LayersTableModel(project.getLayers()));
        });
        btnFile.addActionListener(e -> DefaultOnlineSwingManager.chooseFile(txtFile));
    }

    /**
     * Lists the projects of the site; when that fails, the reason shows under the site.
     */
    private void connect() {
        // Cleared first, so a failed connection leaves no projects from an earlier site.
        cboProjects.removeAllItems();
        lblMessage.setText("");
        try {
            // A malformed URL and any failure while connecting or listing both end in the catch,
            // whose message is shown.
            OnlineLocator.getOnlineManager().connectSite(new URL(txtSiteURL.getText())).getProjects().forEach(cboProjects::addItem);
        } catch (Exception ex) {
            lblMessage.setText(ex.getMessage());
        }
    }

    private File getFile() {
        // A blank field gives no file. Otherwise the H2 file extension is removed, so the path
        // names the database itself.
        return StringUtils.isBlank(txtFile.getText()) ? null : new File(H2SpatialUtils.removeH2FileNameExtension(txtFile.getText()));
    }

    @Override
    public int actionPerformed() {
        OnlineManager manager = OnlineLocator.getOnlineManager();
        int r = manager.initWorkingcopy(this.getFile(), (OnlineProject) cboProjects.getSelectedItem(), txtName.getText(), null);
        // A failed creation returns before anything is opened.
        if (r != 0) {
            return r;
        }
        // Reopened from the path given to initWorkingcopy; getFile builds a new File from the
        // field on each call.
        OnlineWorkingcopy workspace = manager.openWorkingcopy(this.getFile());
        for (OnlineLayer layer : ((LayersTableModel) tblLayers.getModel()).getSelectedLayers()) {
            // Downloads each checked layer in turn. The first failure returns its code, and layers
            // downloaded before it stay downloaded.
            r = workspace.download(layer.getName(), null);
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    /**
     * The name given, else the file's, as the working copy gets it.
     */
    @Override
    public String getWorkspaceName() {
        // With a blank name and a file given, the file's name is used, for example "/data/roads"
        // gives "roads".
        if (StringUtils.isBlank(txtName.getText()) && this.getFile() != null) {
            return this.getFile().getName();
        }
        // Otherwise the typed name is returned, which may be blank when no file is given.
        return txtName.getText();
    }

    @Override
    public JComponent asJComponent() {
        return this;
    }
}
