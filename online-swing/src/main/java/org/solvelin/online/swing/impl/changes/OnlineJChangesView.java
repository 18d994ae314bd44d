/*
 * Builds a Swing form for browsing a working copy's tables and the local and remote changes on
 * them, laid out entirely with JGoodies FormLayout grids. The constructor calls initializePanel,
 * which calls createPanel, and each create method lays out one grid, calls the builders of the
 * grids nested in it and places the returned panels in cells, so that one call assembles the whole
 * component tree. The leaf components and several container panels are package-private fields
 * created by their initializers, and the builders only give them names, texts, icons, borders,
 * enabled states and cells. Each builder calls addFillComponents just before returning, to drop
 * invisible 10-by-10 rigid areas into the row 1 and column 1 cells it lists. Icons come from
 * loadImage, which throws when an image resource cannot be found, so any unfound icon stops
 * construction of the whole view.
 */
package org.solvelin.online.swing.impl.changes;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

/**
 * The panel itself uses a BorderLayout whose center holds the grid from createPanel, so the grid
 * receives all the space this panel is given.
 */
public class OnlineJChangesView extends javax.swing.JPanel {

  /**
   * Field initializers run before this body, so every component the builders configure already
   * exists when initializePanel starts; an IllegalArgumentException from loadImage propagates out
   * of this constructor.
   */
  public OnlineJChangesView() {
    initializePanel();
  }

  /**
   * Places 10-by-10 rigid areas, which have equal minimum, preferred and maximum sizes, in row 1
   * at each listed column and in column 1 at each listed row, sharing cells with real components.
   * In a DEFAULT-sized column or row a filler sets a 10 pixel minimum; in a constant column or row
   * such as 4DLU or 2DLU the size is fixed and the filler changes nothing. Empty arrays are
   * allowed and add nothing.
   */
  void addFillComponents( Container panel, int[] cols, int[] rows ) {
    Dimension filler = new Dimension(10,10);
    
    // Records whether cell (1,1) already got its filler, so that neither loop below adds a second
    // one there.
    boolean filled_cell_11 = false;
    CellConstraints cc = new CellConstraints();
    // Both arrays must be non-empty for this check; creategridTabs passes two empty arrays and
    // createStatusPanel an empty row array, so for them the flag stays false.
    if ((cols.length > 0) && (rows.length > 0)) {
      // Only the first entries are tested: createWorkingAreaPanel passes columns {2,4,6,8}, so the
      // flag stays false and no filler goes to (1,1). If 1 appeared later in both arrays, the flag
      // would stay false and both loops would add a filler to (1,1).
      if ((cols[0] == 1) && (rows[0] == 1)) { /** add a rigid area  */
        panel.add( Box.createRigidArea( filler ), cc.xy(1,1) );
        filled_cell_11 = true;
      }
    }
    
    // For creategridChanges, columns {1,2,3} with rows {1,2} set the flag, so this loop skips
    // column 1 and adds fillers at (2,1) and (3,1).
    for( int index = 0; index < cols.length; index = index + 1 ) {
      if ((cols[index] == 1) && filled_cell_11) {
        continue;
      }
      // These fillers share row 1 with real components, such as the toolbar buttons in
      // createEntitiesToolbar. A DEFAULT-sized row 1 is therefore at least 10 pixels tall
      // whenever any column is listed.
      panel.add( Box.createRigidArea(filler), cc.xy(cols[index],1));
    }

    // Continuing that example, rows {1,2} skip row 1 and add one filler at (1,2), for four fillers
    // in all.
    for( int index = 0; index < rows.length; index = index + 1 ) {
      if ((rows[index] == 1) && filled_cell_11) { 
        continue; 
      }
      panel.add( Box.createRigidArea(filler), cc.xy(1,rows[index]));
    }
  }
  
  /**
   * Resolves the name through the class loader, so it is read as a path from the classpath root
   * with no leading slash. Returns an icon only when a URL is found; in every other case,
   * including an exception during lookup, it throws IllegalArgumentException naming the image, and
   * every toolbar builder that sets an icon passes that exception on.
   */
  public ImageIcon loadImage(final String imageName) {
    try {
      // getClass() yields the runtime class, so for a subclass its loader, not necessarily this
      // class's, does the lookup.
      final ClassLoader classLoader = OnlineJChangesView.this.getClass().getClassLoader();
      URL url = classLoader.getResource(imageName);
      // A null URL means the resource was not found; control then falls past the try block to the
      // throw.
      if (url != null) {
          return new ImageIcon(url);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    throw new IllegalArgumentException("Unable to load image: " + imageName);
  }

  @Override
  public void applyComponentOrientation( final ComponentOrientation o ) {
    super.applyComponentOrientation(o);
  }

  /**
   * Builds the outer grid: row 2 holds the working copy label, combo and button, row 4 the
   * synchronization zone, row 6 the working area panel, row 8 the changes grid and row 10 the
   * status panel. Column 2 carries the labels and columns 4 to 6 the fields; rows and columns with
   * odd numbers are fixed gaps around and between them.
   */
  public JPanel createPanel() {
    JPanel panel = new JPanel();
    // Column 4 is the only growing column and row 8 the only growing row, so extra width widens
    // the combos and working area, and extra height goes entirely to the changes grid.
    FormLayout layout = new FormLayout(
      "FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:GROW(1.0),FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE", // columns
      "CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,FILL:DEFAULT:GROW(1.0),CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE"); // rows
    CellConstraints cc = new CellConstraints();
    panel.setLayout(layout);

    lblWorkspace.setName("lblWorkspace");
    lblWorkspace.setText("_Working_copy");
    panel.add(lblWorkspace,cc.xy(2,2));

    cboWorkspace.setName("cboWorkspace");
    panel.add(cboWorkspace,cc.xy(4,2));

    // The 2 pixel EmptyBorder replaces the look-and-feel border, so the button shows only its text
    // with a small margin.
    btnWorkspace.setActionCommand("...");
    btnWorkspace.setName("btnWorkspace");
    btnWorkspace.setOpaque(false);
    btnWorkspace.setRolloverEnabled(true);
    btnWorkspace.setText("...");
    javax.swing.border.EmptyBorder btnWorkspaceBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnWorkspace.setBorder(btnWorkspaceBorder);
    panel.add(btnWorkspace,cc.xy(6,2));

    lblSynchorizationZone.setName("lblSynchorizationZone");
    lblSynchorizationZone.setText("_Synchronization_zone");
    panel.add(lblSynchorizationZone,cc.xy(2,4));

    cboSynchorizationZone.setName("cboSynchorizationZone");
    cboSynchorizationZone.setToolTipText("_Synchronization_zone");
    // Spanning columns 4 to 6 makes the combo end at the right edge of btnWorkspace in the row
    // above. createWorkingAreaPanel uses the same span in row 6.
    panel.add(cboSynchorizationZone,cc.xywh(4,4,3,1));

    // Cell constraints, not the order of the add calls, decide positions: the status panel lies
    // under the changes grid even though it is added first. Columns 2 to 6 are spanned so it
    // matches the width of the rows above.
    panel.add(createStatusPanel(),cc.xywh(2,10,5,1));

    // Row 8 is FILL and growing, so this grid is stretched to the full remaining height.
    panel.add(creategridChanges(),cc.xywh(2,8,5,1));

    // Column 2 of row 6 stays empty, so the working area panel lines up under the two combos
    // without a label of its own.
    panel.add(createWorkingAreaPanel(),cc.xywh(4,6,3,1));

    // Every filler here lands in row 1 (2DLU) or column 1 (4DLU), both constant gaps, so none of
    // them changes the grid's measurements.
    addFillComponents(
      panel,
      new int[]{ 1,2,3,4,5,6,7 },
      new int[]{ 1,2,3,4,5,6,7,8,9,10,11 }
    );

    return panel;
  }

  /**
   * Builds a three-by-three grid: column 1, which grows, stacks the caption, the progress bar and
   * the messages label; column 2 holds blank spacers; column 3 holds the close button beside the
   * progress bar.
   */
  public JPanel createStatusPanel() {
    JPanel panel = new JPanel();
    // MIN(16PX;DEFAULT) makes rows 1 and 3 the smaller of 16 pixels and their default height, so
    // long caption or message text cannot make them taller than that.
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:GROW(1.0),FILL:DEFAULT:NONE,FILL:DEFAULT:NONE", // columns
      "CENTER:MIN(16PX;DEFAULT):NONE,CENTER:DEFAULT:NONE,CENTER:MIN(16PX;DEFAULT):NONE"); // rows
    CellConstraints cc = new CellConstraints();
    panel.setLayout(layout);

    lblStatusCaption.setName("lblStatusCaption");
    panel.add(lblStatusCaption,cc.xy(1,1));

    lblStatusMessages.setName("lblStatusMessages");
    panel.add(lblStatusMessages,cc.xy(1,3));

    pbStatus.setName("pbStatus");
    // JProgressBar's no-argument constructor gives a range of 0 to 100, so the bar starts a
    // quarter full.
    pbStatus.setValue(25);
    panel.add(pbStatus,cc.xy(1,2));

    // The single-space labels give rows 1 and 3 the height of a line of text even while the
    // caption and message labels have no text, so the layout does not jump when those labels are
    // filled.
    JLabel spacer1 = new JLabel();
    spacer1.setText(" ");
    panel.add(spacer1,cc.xy(2,1));

    JLabel spacer2 = new JLabel();
    spacer2.setText(" ");
    panel.add(spacer2,cc.xy(2,3));

    btnClose.setActionCommand("_Close");
    btnClose.setName("btnClose");
    btnClose.setText("_Close");
    // Row 2 centers its contents, so the button sits level with the progress bar in column 1.
    panel.add(btnClose,cc.xy(3,2));

    // Adds one filler at (3,1), above the close button, making column 3 at least 10 pixels wide;
    // the empty row array keeps the (1,1) check from firing.
    addFillComponents(
      panel,
      new int[]{ 3 },
      new int[]{  }
    );
    return panel;
  }

  /**
   * Uses the gridChanges field as its container instead of creating a panel, so each call sets a
   * new layout on, adds to and returns that same instance. The working copy list sits in column 1
   * and the local and remote tabs in column 3.
   */
  public JPanel creategridChanges() {

    gridChanges.setName("gridChanges");
    // Column 1 keeps the list at its preferred width while column 3 takes all extra width; row 1
    // holds nothing but fillers, so a 10 pixel strip stays above both parts.
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:GROW(1.0)", // columns
      "CENTER:DEFAULT:NONE,FILL:DEFAULT:GROW(1.0)"); // rows
    CellConstraints cc = new CellConstraints();
    gridChanges.setLayout(layout);
    gridChanges.add(creategridWorkingCopyList(),cc.xy(1,2));

    gridChanges.add(creategridTabs(),cc.xy(3,2));

    // Fillers go to (1,1), (2,1), (3,1) and (1,2); the ones in row 1 give that otherwise empty row
    // its height.
    addFillComponents(
      gridChanges,
      new int[]{ 1,2,3 },
      new int[]{ 1,2 }
    );
    return gridChanges;
  }

  /**
   * Like creategridChanges, configures and returns the gridWorkingCopyList field itself: the
   * entities toolbar in row 1 over the tables panel in row 3, with a 2DLU gap between.
   */
  public JPanel creategridWorkingCopyList() {

    gridWorkingCopyList.setName("gridWorkingCopyList");
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:GROW(1.0)", // columns
      "CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,FILL:DEFAULT:GROW(1.0)"); // rows
    CellConstraints cc = new CellConstraints();
    gridWorkingCopyList.setLayout(layout);
    gridWorkingCopyList.add(createEntitiesToolbar(),cc.xy(1,1));

    gridWorkingCopyList.add(createTablesPanel(),cc.xy(1,3));

    // Columns {1} and rows {1,2,3} give (1,1) and then, from the row loop, (1,2) and (1,3); the
    // filler in the 2DLU row has no effect on its height.
    addFillComponents(
      gridWorkingCopyList,
      new int[]{ 1 },
      new int[]{ 1,2,3 }
    );
    return gridWorkingCopyList;
  }

  /**
   * Builds a one-row toolbar whose visual order follows the column numbers, not the order of the
   * add calls: recommended check, check all, uncheck all, collapse, expand, a growing gap,
   * synchronize, a 4DLU gap and reload.
   */
  public JPanel createEntitiesToolbar() {
    JPanel panel = new JPanel();
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:GROW(1.0),FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE", // columns
      "CENTER:DEFAULT:NONE"); // rows
    CellConstraints cc = new CellConstraints();
    panel.setLayout(layout);

    // The empty border of 1 pixel, narrower than the 2 pixel border of the other buttons here, is
    // shared by the four check, uncheck, recommended and collapse-expand style buttons of this
    // toolbar.
    btnLocalCheckAllEntities.setActionCommand("...");
    btnLocalCheckAllEntities.setIcon(this.loadImage("src/main/resources/org/solvelin/vcsgis/swing/impl/images/common-check-on.png"));
    btnLocalCheckAllEntities.setName("btnLocalCheckAllEntities");
    btnLocalCheckAllEntities.setOpaque(false);
    btnLocalCheckAllEntities.setRolloverEnabled(true);
    btnLocalCheckAllEntities.setToolTipText("_Select_all");
    javax.swing.border.EmptyBorder btnLocalCheckAllEntitiesBorder = new javax.swing.border.EmptyBorder(1, 1, 1, 1);
    btnLocalCheckAllEntities.setBorder(btnLocalCheckAllEntitiesBorder);
    panel.add(btnLocalCheckAllEntities,cc.xy(2,1));

    btnLocalUnCheckAllEntities.setActionCommand("...");
    btnLocalUnCheckAllEntities.setIcon(this.loadImage("src/main/resources/org/solvelin/vcsgis/swing/impl/images/common-check-off.png"));
    btnLocalUnCheckAllEntities.setName("btnLocalUnCheckAllEntities");
    btnLocalUnCheckAllEntities.setOpaque(false);
    btnLocalUnCheckAllEntities.setRolloverEnabled(true);
    btnLocalUnCheckAllEntities.setToolTipText("_Unselect_all");
    javax.swing.border.EmptyBorder btnLocalUnCheckAllEntitiesBorder = new javax.swing.border.EmptyBorder(1, 1, 1, 1);
    btnLocalUnCheckAllEntities.setBorder(btnLocalUnCheckAllEntitiesBorder);
    panel.add(btnLocalUnCheckAllEntities,cc.xy(3,1));

    btnLocalCheckRecomendedEntities.setActionCommand("...");
    btnLocalCheckRecomendedEntities.setIcon(this.loadImage("datos/devel/org.solvelin.vcsgis/org.solvelin.vcsgis.swing/org.solvelin.vcsgis.swing.impl/src/main/resources/org/solvelin/vcsgis/swing/impl/images/common-check-onsmart.png"));
    btnLocalCheckRecomendedEntities.setName("btnLocalCheckRecomendedEntities");
    btnLocalCheckRecomendedEntities.setOpaque(false);
    btnLocalCheckRecomendedEntities.setRolloverEnabled(true);
    btnLocalCheckRecomendedEntities.setToolTipText("_Select_recomended");
    javax.swing.border.EmptyBorder btnLocalCheckRecomendedEntitiesBorder = new javax.swing.border.EmptyBorder(1, 1, 1, 1);
    btnLocalCheckRecomendedEntities.setBorder(btnLocalCheckRecomendedEntitiesBorder);
    panel.add(btnLocalCheckRecomendedEntities,cc.xy(1,1));

    btnLocalCollapseAllEntities.setActionCommand("...");
    btnLocalCollapseAllEntities.setIcon(this.loadImage("addons/QuickDrawing/common-collapse-all.png"));
    btnLocalCollapseAllEntities.setName("btnLocalCollapseAllEntities");
    btnLocalCollapseAllEntities.setOpaque(false);
    btnLocalCollapseAllEntities.setRolloverEnabled(true);
    btnLocalCollapseAllEntities.setToolTipText("_Collapse_all");
    javax.swing.border.EmptyBorder btnLocalCollapseAllEntitiesBorder = new javax.swing.border.EmptyBorder(1, 1, 1, 1);
    btnLocalCollapseAllEntities.setBorder(btnLocalCollapseAllEntitiesBorder);
    panel.add(btnLocalCollapseAllEntities,cc.xy(4,1));

    btnLocalExpandAllEntities.setActionCommand("...");
    btnLocalExpandAllEntities.setIcon(this.loadImage("addons/QuickDrawing/common-expand-all.png"));
    btnLocalExpandAllEntities.setName("btnLocalExpandAllEntities");
    btnLocalExpandAllEntities.setOpaque(false);
    btnLocalExpandAllEntities.setRolloverEnabled(true);
    btnLocalExpandAllEntities.setToolTipText("_Expand_all");
    javax.swing.border.EmptyBorder btnLocalExpandAllEntitiesBorder = new javax.swing.border.EmptyBorder(1, 1, 1, 1);
    btnLocalExpandAllEntities.setBorder(btnLocalExpandAllEntitiesBorder);
    panel.add(btnLocalExpandAllEntities,cc.xy(5,1));

    btnEntitiesReload.setActionCommand("...");
    btnEntitiesReload.setIcon(this.loadImage("common-refresh.png"));
    btnEntitiesReload.setName("btnEntitiesReload");
    btnEntitiesReload.setOpaque(false);
    btnEntitiesReload.setRolloverEnabled(true);
    btnEntitiesReload.setToolTipText("_Refresh");
    javax.swing.border.EmptyBorder btnEntitiesReloadBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnEntitiesReload.setBorder(btnEntitiesReloadBorder);
    panel.add(btnEntitiesReload,cc.xy(9,1));

    btnSynchronize.setActionCommand("...");
    btnSynchronize.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-synchronize.png"));
    btnSynchronize.setName("btnSynchronize");
    btnSynchronize.setOpaque(false);
    btnSynchronize.setRolloverEnabled(true);
    btnSynchronize.setText("_Synchronize");
    btnSynchronize.setToolTipText("_Synchronize");
    javax.swing.border.EmptyBorder btnSynchronizeBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnSynchronize.setBorder(btnSynchronizeBorder);
    panel.add(btnSynchronize,cc.xy(7,1));

    // The filler in column 6 makes the growing gap at least 10 pixels wide; the one in column 8
    // sits in a constant 4DLU gap and only adds to the row height.
    addFillComponents(
      panel,
      new int[]{ 6,8 },
      new int[]{  }
    );
    return panel;
  }

  /**
   * Builds a filter field with a button to its right in row 1 and, in row 3, the tree of tables
   * spanning all three columns and taking all extra height.
   */
  public JPanel createTablesPanel() {
    JPanel panel = new JPanel();
    // MAX(200PX;DEFAULT) makes column 1 at least 200 pixels wide and wider if the filter field or
    // the tree prefers more.
    FormLayout layout = new FormLayout(
      "FILL:MAX(200PX;DEFAULT):GROW(1.0),FILL:4DLU:NONE,FILL:DEFAULT:NONE", // columns
      "CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,FILL:DEFAULT:GROW(1.0)"); // rows
    CellConstraints cc = new CellConstraints();
    panel.setLayout(layout);

    txtLocalTablesFilter.setName("txtLocalTablesFilter");
    panel.add(txtLocalTablesFilter,cc.xy(1,1));

    btnLocalTable.setActionCommand("...");
    btnLocalTable.setName("btnLocalTable");
    btnLocalTable.setOpaque(false);
    btnLocalTable.setRolloverEnabled(true);
    btnLocalTable.setText("...");
    javax.swing.border.EmptyBorder btnLocalTableBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnLocalTable.setBorder(btnLocalTableBorder);
    panel.add(btnLocalTable,cc.xy(3,1));

    // Hiding the root while showing root handles lets each top-level node be expanded and
    // collapsed directly.
    treeLocalTables.setForeground(new Color(239,240,241));
    treeLocalTables.setName("treeLocalTables");
    treeLocalTables.setRootVisible(false);
    treeLocalTables.setShowsRootHandles(true);
    // The tree is wrapped in a scroll pane so both scroll bars appear only when its content
    // exceeds the visible area.
    javax.swing.JScrollPane treeLocalTables_scrollPane = new javax.swing.JScrollPane();
    treeLocalTables_scrollPane.setViewportView(treeLocalTables);
    treeLocalTables_scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    treeLocalTables_scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    panel.add(treeLocalTables_scrollPane,cc.xywh(1,3,3,1));

    // Gives (2,1) in the constant gap column and (1,2) in the constant gap row; the first entries
    // are 2, so no (1,1) filler.
    addFillComponents(
      panel,
      new int[]{ 2 },
      new int[]{ 2 }
    );
    return panel;
  }

  /**
   * Configures and returns the gridTabs field, filling its single growing cell with a tabbed pane
   * whose two tab bodies are built while their tabs are added.
   */
  public JPanel creategridTabs() {

    gridTabs.setName("gridTabs");
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:GROW(1.0)", // columns
      "FILL:DEFAULT:GROW(1.0)"); // rows
    CellConstraints cc = new CellConstraints();
    gridTabs.setLayout(layout);

    tabLocalAndRemote.setName("tabLocalAndRemote");
    // Tabs take indexes in the order of the addTab calls, so local changes is tab 0 and remote
    // changes tab 1.
    tabLocalAndRemote.addTab("_Local_changes",this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-show-local-changes.png"),createLocalChangesPanel());
    tabLocalAndRemote.addTab("_Remote_changes",this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-show-remote-changes.png"),createRemoteChangesPanel());
    gridTabs.add(tabLocalAndRemote,cc.xy(1,1));

    // Both arrays are empty, so this call adds no filler.
    addFillComponents(
      gridTabs,
      new int[]{  },
      new int[]{  }
    );
    return gridTabs;
  }

  /**
   * Builds the local changes tab: the working copy grid in row 2, which takes all extra height,
   * and the right-aligned count label under it in row 3, with fixed gaps around both.
   */
  public JPanel createLocalChangesPanel() {
    JPanel panel = new JPanel();
    // Column 2 is the only growing column, so its weight of 0.2 still gives it all the extra
    // width.
    FormLayout layout = new FormLayout(
      "FILL:4DLU:NONE,FILL:DEFAULT:GROW(0.2),FILL:4DLU:NONE", // columns
      "CENTER:2DLU:NONE,FILL:DEFAULT:GROW(1.0),CENTER:DEFAULT:NONE,CENTER:2DLU:NONE"); // rows
    CellConstraints cc = new CellConstraints();
    panel.setLayout(layout);

    lblLocalChangesCount.setName("lblLocalChangesCount");
    // The count label starts at 0 and, being right-aligned in a filled column, hugs the right edge
    // under the table.
    lblLocalChangesCount.setText("0");
    lblLocalChangesCount.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    panel.add(lblLocalChangesCount,cc.xy(2,3));

    panel.add(creategridWorkingCopy(),cc.xy(2,2));

    // Fillers go to (1,1), (2,1), (3,1), (1,2), (1,3) and (1,4), all in constant gap cells, so the
    // measurements stay as declared.
    addFillComponents(
      panel,
      new int[]{ 1,2,3 },
      new int[]{ 1,2,3,4 }
    );
    return panel;
  }

  /**
   * Configures and returns the gridWorkingCopy field as a one-cell growing grid around the table
   * grid from creategridWokingCopyTable.
   */
  public JPanel creategridWorkingCopy() {

    gridWorkingCopy.setName("gridWorkingCopy");
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:GROW(1.0)", // columns
      "FILL:DEFAULT:GROW(1.0)"); // rows
    CellConstraints cc = new CellConstraints();
    gridWorkingCopy.setLayout(layout);

    gridWorkingCopy.add(creategridWokingCopyTable(),cc.xy(1,1));

    addFillComponents(
      gridWorkingCopy,
      new int[]{ 1 },
      new int[]{ 1 }
    );
    return gridWorkingCopy;
  }

  /**
   * Configures and returns the gridWokingCopyTable field, putting the scroll pane of the local
   * changes table under the toolbar from createLocalChangesToolbar.
   */
  public JPanel creategridWokingCopyTable() {

    gridWokingCopyTable.setName("gridWokingCopyTable");
    // The toolbar of createLocalChangesToolbar is in row 1 and the table in row 2, which takes
    // the extra height. creategridRepositoryTable follows the same pattern with
    // createRemoteChangesToolbar.
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:GROW(1.0)", // columns
      "CENTER:DEFAULT:NONE,FILL:DEFAULT:GROW(1.0)"); // rows
    CellConstraints cc = new CellConstraints();
    gridWokingCopyTable.setLayout(layout);

    tblLocalChanges.setName("tblLocalChanges");
    // The table is shown through a scroll pane so its header and rows scroll as needed instead of
    // widening the layout.
    javax.swing.JScrollPane tblLocalChanges_scrollPane = new javax.swing.JScrollPane();
    tblLocalChanges_scrollPane.setViewportView(tblLocalChanges);
    tblLocalChanges_scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    tblLocalChanges_scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    gridWokingCopyTable.add(tblLocalChanges_scrollPane,cc.xy(1,2));

    gridWokingCopyTable.add(createLocalChangesToolbar(),cc.xy(1,1));

    // One filler at (1,1) shares the cell with the toolbar, giving row 1 a 10 pixel minimum
    // height.
    addFillComponents(
      gridWokingCopyTable,
      new int[]{ 1 },
      new int[]{ 1 }
    );
    return gridWokingCopyTable;
  }

  /**
   * Builds an 18-column toolbar; by column number the visual order is check all, uncheck all, a
   * growing empty label, refresh, revert, upload, an 8DLU gap, highlight, center, zoom, clean
   * highlighted and show form, with 4DLU gaps between the last seven buttons.
   */
  public JPanel createLocalChangesToolbar() {
    JPanel panel = new JPanel();
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:GROW(1.0),FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:8DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE", // columns
      "CENTER:DEFAULT:NONE"); // rows
    CellConstraints cc = new CellConstraints();
    panel.setLayout(layout);

    btnLocalCheckAll.setActionCommand("...");
    // This button starts disabled, as do uncheck all, revert, zoom, center, clean highlighted and
    // highlight; nothing in this class enables them.
    btnLocalCheckAll.setEnabled(false);
    btnLocalCheckAll.setIcon(this.loadImage("src/main/resources/org/solvelin/vcsgis/swing/impl/images/common-check-on.png"));
    btnLocalCheckAll.setName("btnLocalCheckAll");
    btnLocalCheckAll.setOpaque(false);
    btnLocalCheckAll.setRolloverEnabled(true);
    btnLocalCheckAll.setToolTipText("_Select_all");
    javax.swing.border.EmptyBorder btnLocalCheckAllBorder = new javax.swing.border.EmptyBorder(1, 1, 1, 1);
    btnLocalCheckAll.setBorder(btnLocalCheckAllBorder);
    panel.add(btnLocalCheckAll,cc.xy(1,1));

    btnLocalUnCheckAll.setActionCommand("...");
    btnLocalUnCheckAll.setEnabled(false);
    btnLocalUnCheckAll.setIcon(this.loadImage("src/main/resources/org/solvelin/vcsgis/swing/impl/images/common-check-off.png"));
    btnLocalUnCheckAll.setName("btnLocalUnCheckAll");
    btnLocalUnCheckAll.setOpaque(false);
    btnLocalUnCheckAll.setRolloverEnabled(true);
    btnLocalUnCheckAll.setToolTipText("_Unselect_all");
    javax.swing.border.EmptyBorder btnLocalUnCheckAllBorder = new javax.swing.border.EmptyBorder(1, 1, 1, 1);
    btnLocalUnCheckAll.setBorder(btnLocalUnCheckAllBorder);
    panel.add(btnLocalUnCheckAll,cc.xy(2,1));

    btnLocalShowForm.setActionCommand("...");
    btnLocalShowForm.setIcon(this.loadImage("src/main/resources/org/solvelin/vcsgis/swing/impl/images/common-showform.png"));
    btnLocalShowForm.setName("btnLocalShowForm");
    btnLocalShowForm.setOpaque(false);
    btnLocalShowForm.setRolloverEnabled(true);
    btnLocalShowForm.setToolTipText("_Show_form");
    javax.swing.border.EmptyBorder btnLocalShowFormBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnLocalShowForm.setBorder(btnLocalShowFormBorder);
    panel.add(btnLocalShowForm,cc.xy(18,1));

    // The empty label is placed in the only growing column, so that column absorbs all extra width
    // and pushes refresh and the buttons after it to the right.
    JLabel spacer = new JLabel();
    panel.add(spacer,cc.xy(3,1));

    btnLocalRefresh.setActionCommand("...");
    btnLocalRefresh.setIcon(this.loadImage("common-refresh.png"));
    btnLocalRefresh.setName("btnLocalRefresh");
    btnLocalRefresh.setOpaque(false);
    btnLocalRefresh.setRolloverEnabled(true);
    btnLocalRefresh.setToolTipText("_Refresh");
    javax.swing.border.EmptyBorder btnLocalRefreshBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnLocalRefresh.setBorder(btnLocalRefreshBorder);
    panel.add(btnLocalRefresh,cc.xy(4,1));

    btnLocalUpload.setActionCommand("...");
    btnLocalUpload.setIcon(this.loadImage("datos/devel/org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-upload-all.png"));
    btnLocalUpload.setName("btnLocalUpload");
    btnLocalUpload.setOpaque(false);
    btnLocalUpload.setRolloverEnabled(true);
    btnLocalUpload.setToolTipText("_Upload");
    javax.swing.border.EmptyBorder btnLocalUploadBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnLocalUpload.setBorder(btnLocalUploadBorder);
    panel.add(btnLocalUpload,cc.xy(8,1));

    btnLocalRevert.setActionCommand("...");
    btnLocalRevert.setEnabled(false);
    btnLocalRevert.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-revert.png"));
    btnLocalRevert.setName("btnLocalRevert");
    btnLocalRevert.setOpaque(false);
    btnLocalRevert.setRolloverEnabled(true);
    btnLocalRevert.setToolTipText("_Revert");
    javax.swing.border.EmptyBorder btnLocalRevertBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnLocalRevert.setBorder(btnLocalRevertBorder);
    panel.add(btnLocalRevert,cc.xy(6,1));

    btnLocalZoom.setActionCommand("...");
    btnLocalZoom.setEnabled(false);
    btnLocalZoom.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-zoom-context.png"));
    btnLocalZoom.setName("btnLocalZoom");
    btnLocalZoom.setOpaque(false);
    btnLocalZoom.setRolloverEnabled(true);
    btnLocalZoom.setToolTipText("_Zoom");
    javax.swing.border.EmptyBorder btnLocalZoomBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnLocalZoom.setBorder(btnLocalZoomBorder);
    panel.add(btnLocalZoom,cc.xy(14,1));

    btnLocalCenter.setActionCommand("...");
    btnLocalCenter.setEnabled(false);
    btnLocalCenter.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-center-context.png"));
    btnLocalCenter.setName("btnLocalCenter");
    btnLocalCenter.setOpaque(false);
    btnLocalCenter.setRolloverEnabled(true);
    btnLocalCenter.setToolTipText("_Center");
    javax.swing.border.EmptyBorder btnLocalCenterBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnLocalCenter.setBorder(btnLocalCenterBorder);
    panel.add(btnLocalCenter,cc.xy(12,1));

    btnLocalCleanHighligthed.setActionCommand("...");
    btnLocalCleanHighligthed.setEnabled(false);
    btnLocalCleanHighligthed.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-clean-highlighted.png"));
    btnLocalCleanHighligthed.setName("btnLocalCleanHighligthed");
    btnLocalCleanHighligthed.setOpaque(false);
    btnLocalCleanHighligthed.setRolloverEnabled(true);
    btnLocalCleanHighligthed.setToolTipText("_Clean_highlighted");
    javax.swing.border.EmptyBorder btnLocalCleanHighligthedBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnLocalCleanHighligthed.setBorder(btnLocalCleanHighligthedBorder);
    panel.add(btnLocalCleanHighligthed,cc.xy(16,1));

    btnLocalHighlight.setActionCommand("...");
    btnLocalHighlight.setEnabled(false);
    btnLocalHighlight.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-highlight-context.png"));
    btnLocalHighlight.setName("btnLocalHighlight");
    btnLocalHighlight.setOpaque(false);
    btnLocalHighlight.setRolloverEnabled(true);
    btnLocalHighlight.setToolTipText("_Highlight");
    javax.swing.border.EmptyBorder btnLocalHighlightBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnLocalHighlight.setBorder(btnLocalHighlightBorder);
    panel.add(btnLocalHighlight,cc.xy(10,1));

    // Every listed column is a constant gap, so these fillers affect only the height of the single
    // row.
    addFillComponents(
      panel,
      new int[]{ 5,7,9,11,13,15,17 },
      new int[]{  }
    );
    return panel;
  }

  /**
   * Builds the remote changes tab: the repository grid in row 2, taking all extra height, and the
   * right-aligned count label starting at 0.
   */
  public JPanel createRemoteChangesPanel() {
    JPanel panel = new JPanel();
    // Unlike createLocalChangesPanel, a 2DLU row separates the grid from the count label. The
    // label is therefore in row 4, and the fillers cover rows 1 to 5.
    FormLayout layout = new FormLayout(
      "FILL:4DLU:NONE,FILL:DEFAULT:GROW(0.2),FILL:4DLU:NONE", // columns
      "CENTER:2DLU:NONE,FILL:DEFAULT:GROW(1.0),CENTER:2DLU:NONE,CENTER:DEFAULT:NONE,CENTER:2DLU:NONE"); // rows
    CellConstraints cc = new CellConstraints();
    panel.setLayout(layout);

    lblRemoteChangesCount.setName("lblRemoteChangesCount");
    lblRemoteChangesCount.setText("0");
    lblRemoteChangesCount.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    panel.add(lblRemoteChangesCount,cc.xy(2,4));

    panel.add(creategridRepository(),cc.xy(2,2));

    addFillComponents(
      panel,
      new int[]{ 1,2,3 },
      new int[]{ 1,2,3,4,5 }
    );
    return panel;
  }

  /**
   * Configures and returns the gridRepository field as a one-cell growing grid around the remote
   * table grid.
   */
  public JPanel creategridRepository() {

    gridRepository.setName("gridRepository");
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:GROW(1.0)", // columns
      "FILL:DEFAULT:GROW(1.0)"); // rows
    CellConstraints cc = new CellConstraints();
    gridRepository.setLayout(layout);

    gridRepository.add(creategridRepositoryTable(),cc.xy(1,1));

    addFillComponents(
      gridRepository,
      new int[]{ 1 },
      new int[]{ 1 }
    );
    return gridRepository;
  }

  /**
   * Configures and returns the gridRepositoryTable field: the remote changes toolbar in row 1 and
   * the scroll pane of the remote changes table in the growing row 2.
   */
  public JPanel creategridRepositoryTable() {

    gridRepositoryTable.setName("gridRepositoryTable");
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:GROW(1.0)", // columns
      "CENTER:DEFAULT:NONE,FILL:DEFAULT:GROW(1.0)"); // rows
    CellConstraints cc = new CellConstraints();
    gridRepositoryTable.setLayout(layout);

    tblRemoteChanges.setName("tblRemoteChanges");
    javax.swing.JScrollPane tblRemoteChanges_scrollPane = new javax.swing.JScrollPane();
    tblRemoteChanges_scrollPane.setViewportView(tblRemoteChanges);
    tblRemoteChanges_scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    tblRemoteChanges_scrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    gridRepositoryTable.add(tblRemoteChanges_scrollPane,cc.xy(1,2));

    gridRepositoryTable.add(createRemoteChangesToolbar(),cc.xy(1,1));

    addFillComponents(
      gridRepositoryTable,
      new int[]{ 1 },
      new int[]{ 1 }
    );
    return gridRepositoryTable;
  }

  /**
   * Builds a 23-column toolbar; by column number the visual order is check all, uncheck all, a
   * growing gap, reload, clean changes, an 8DLU gap, update, merge, highlight, center, zoom, clean
   * highlighted and show form.
   */
  public JPanel createRemoteChangesToolbar() {
    JPanel panel = new JPanel();
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:GROW(1.0),FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:8DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE", // columns
      "CENTER:DEFAULT:NONE"); // rows
    CellConstraints cc = new CellConstraints();
    panel.setLayout(layout);

    btnRemoteShowForm.setActionCommand("...");
    btnRemoteShowForm.setIcon(this.loadImage("src/main/resources/org/solvelin/vcsgis/swing/impl/images/common-showform.png"));
    btnRemoteShowForm.setName("btnRemoteShowForm");
    btnRemoteShowForm.setOpaque(false);
    btnRemoteShowForm.setRolloverEnabled(true);
    btnRemoteShowForm.setToolTipText("_Show_form");
    javax.swing.border.EmptyBorder btnRemoteShowFormBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnRemoteShowForm.setBorder(btnRemoteShowFormBorder);
    panel.add(btnRemoteShowForm,cc.xy(23,1));

    btnRemoteCheckAll.setActionCommand("...");
    // Check all, uncheck all, zoom, center, clean highlighted and highlight start disabled; show
    // form, clean changes, merge, update and reload start enabled.
    btnRemoteCheckAll.setEnabled(false);
    btnRemoteCheckAll.setIcon(this.loadImage("src/main/resources/org/solvelin/vcsgis/swing/impl/images/common-check-on.png"));
    btnRemoteCheckAll.setName("btnRemoteCheckAll");
    btnRemoteCheckAll.setOpaque(false);
    btnRemoteCheckAll.setRolloverEnabled(true);
    btnRemoteCheckAll.setToolTipText("_Select_all");
    javax.swing.border.EmptyBorder btnRemoteCheckAllBorder = new javax.swing.border.EmptyBorder(1, 1, 1, 1);
    btnRemoteCheckAll.setBorder(btnRemoteCheckAllBorder);
    panel.add(btnRemoteCheckAll,cc.xy(1,1));

    btnRemoteUncheckAll.setActionCommand("...");
    btnRemoteUncheckAll.setEnabled(false);
    btnRemoteUncheckAll.setIcon(this.loadImage("src/main/resources/org/solvelin/vcsgis/swing/impl/images/common-check-off.png"));
    btnRemoteUncheckAll.setName("btnRemoteUncheckAll");
    btnRemoteUncheckAll.setOpaque(false);
    btnRemoteUncheckAll.setRolloverEnabled(true);
    btnRemoteUncheckAll.setToolTipText("_Unselect_all");
    javax.swing.border.EmptyBorder btnRemoteUncheckAllBorder = new javax.swing.border.EmptyBorder(1, 1, 1, 1);
    btnRemoteUncheckAll.setBorder(btnRemoteUncheckAllBorder);
    panel.add(btnRemoteUncheckAll,cc.xy(2,1));

    btnRemoteCleanChanges.setActionCommand("...");
    btnRemoteCleanChanges.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/common-remove.png"));
    btnRemoteCleanChanges.setName("btnRemoteCleanChanges");
    btnRemoteCleanChanges.setOpaque(false);
    btnRemoteCleanChanges.setRolloverEnabled(true);
    btnRemoteCleanChanges.setToolTipText("_Clean_remote_changes");
    javax.swing.border.EmptyBorder btnRemoteCleanChangesBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnRemoteCleanChanges.setBorder(btnRemoteCleanChangesBorder);
    panel.add(btnRemoteCleanChanges,cc.xy(9,1));

    btnRemoteMerge.setActionCommand("...");
    btnRemoteMerge.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-merge.png"));
    btnRemoteMerge.setName("btnRemoteMerge");
    btnRemoteMerge.setOpaque(false);
    btnRemoteMerge.setRolloverEnabled(true);
    btnRemoteMerge.setToolTipText("_Merge_tables_with_remote_changes");
    javax.swing.border.EmptyBorder btnRemoteMergeBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnRemoteMerge.setBorder(btnRemoteMergeBorder);
    panel.add(btnRemoteMerge,cc.xy(13,1));

    btnRemoteUpdate.setActionCommand("...");
    btnRemoteUpdate.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-update-all.png"));
    btnRemoteUpdate.setName("btnRemoteUpdate");
    btnRemoteUpdate.setOpaque(false);
    btnRemoteUpdate.setRolloverEnabled(true);
    btnRemoteUpdate.setToolTipText("_Update_tables_with_remote_changes");
    javax.swing.border.EmptyBorder btnRemoteUpdateBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnRemoteUpdate.setBorder(btnRemoteUpdateBorder);
    panel.add(btnRemoteUpdate,cc.xy(11,1));

    btnRemoteZoom.setActionCommand("...");
    btnRemoteZoom.setEnabled(false);
    btnRemoteZoom.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-zoom-context.png"));
    btnRemoteZoom.setName("btnRemoteZoom");
    btnRemoteZoom.setOpaque(false);
    btnRemoteZoom.setRolloverEnabled(true);
    btnRemoteZoom.setToolTipText("_Zoom");
    javax.swing.border.EmptyBorder btnRemoteZoomBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnRemoteZoom.setBorder(btnRemoteZoomBorder);
    panel.add(btnRemoteZoom,cc.xy(19,1));

    btnRemoteCenter.setActionCommand("...");
    btnRemoteCenter.setEnabled(false);
    btnRemoteCenter.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-center-context.png"));
    btnRemoteCenter.setName("btnRemoteCenter");
    btnRemoteCenter.setOpaque(false);
    btnRemoteCenter.setRolloverEnabled(true);
    btnRemoteCenter.setToolTipText("_Center");
    javax.swing.border.EmptyBorder btnRemoteCenterBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnRemoteCenter.setBorder(btnRemoteCenterBorder);
    panel.add(btnRemoteCenter,cc.xy(17,1));

    btnRemoteCleanHighligthed.setActionCommand("...");
    btnRemoteCleanHighligthed.setEnabled(false);
    btnRemoteCleanHighligthed.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-clean-highlighted.png"));
    btnRemoteCleanHighligthed.setName("btnRemoteCleanHighligthed");
    btnRemoteCleanHighligthed.setOpaque(false);
    btnRemoteCleanHighligthed.setRolloverEnabled(true);
    btnRemoteCleanHighligthed.setToolTipText("_Clean_highlighted");
    javax.swing.border.EmptyBorder btnRemoteCleanHighligthedBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnRemoteCleanHighligthed.setBorder(btnRemoteCleanHighligthedBorder);
    panel.add(btnRemoteCleanHighligthed,cc.xy(21,1));

    btnRemoteHighlight.setActionCommand("...");
    btnRemoteHighlight.setEnabled(false);
    btnRemoteHighlight.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/online-highlight-context.png"));
    btnRemoteHighlight.setName("btnRemoteHighlight");
    btnRemoteHighlight.setOpaque(false);
    btnRemoteHighlight.setRolloverEnabled(true);
    btnRemoteHighlight.setToolTipText("_Highlight");
    javax.swing.border.EmptyBorder btnRemoteHighlightBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnRemoteHighlight.setBorder(btnRemoteHighlightBorder);
    panel.add(btnRemoteHighlight,cc.xy(15,1));

    btnRemoteReloadChanges.setActionCommand("...");
    btnRemoteReloadChanges.setIcon(this.loadImage("common-refresh.png"));
    btnRemoteReloadChanges.setName("btnRemoteReloadChanges");
    btnRemoteReloadChanges.setOpaque(false);
    btnRemoteReloadChanges.setRolloverEnabled(true);
    btnRemoteReloadChanges.setToolTipText("_Refresh");
    javax.swing.border.EmptyBorder btnRemoteReloadChangesBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnRemoteReloadChanges.setBorder(btnRemoteReloadChangesBorder);
    panel.add(btnRemoteReloadChanges,cc.xy(7,1));

    // Columns 3, 4, 5 and 14 are DEFAULT-sized, so their fillers make them at least 10 pixels
    // wide: two 10 pixel strips around the growing column 4, and a 10 pixel gap between merge and
    // highlight where other buttons are 4DLU apart. The rest are constant gaps.
    addFillComponents(
      panel,
      new int[]{ 3,4,5,6,8,10,12,14,16,18,20,22 },
      new int[]{  }
    );
    return panel;
  }

  /**
   * Builds a two-row panel: row 1 has a label field in the growing column 1 and four buttons in
   * columns 3, 5, 7 and 9 separated by 4DLU gaps, and row 3 has the working area text field across
   * all nine columns.
   */
  public JPanel createWorkingAreaPanel() {
    JPanel panel = new JPanel();
    FormLayout layout = new FormLayout(
      "FILL:DEFAULT:GROW(1.0),FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE,FILL:4DLU:NONE,FILL:DEFAULT:NONE", // columns
      "CENTER:DEFAULT:NONE,CENTER:2DLU:NONE,CENTER:DEFAULT:NONE"); // rows
    CellConstraints cc = new CellConstraints();
    panel.setLayout(layout);

    txtWorkingAreaLabel.setName("txtWorkingAreaLabel");
    panel.add(txtWorkingAreaLabel,cc.xy(1,1));

    txtWorkingArea.setName("txtWorkingArea");
    // Spanning columns 1 to 9 makes the text field as wide as the label field plus the four
    // buttons above it.
    panel.add(txtWorkingArea,cc.xywh(1,3,9,1));

    btnWorkingAreaBookmarks.setActionCommand("...");
    btnWorkingAreaBookmarks.setName("btnWorkingAreaBookmarks");
    btnWorkingAreaBookmarks.setText("...");
    javax.swing.border.EmptyBorder btnWorkingAreaBookmarksBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnWorkingAreaBookmarks.setBorder(btnWorkingAreaBookmarksBorder);
    panel.add(btnWorkingAreaBookmarks,cc.xy(9,1));

    btnWorkingAreaHistory.setActionCommand("...");
    btnWorkingAreaHistory.setName("btnWorkingAreaHistory");
    btnWorkingAreaHistory.setText("...");
    javax.swing.border.EmptyBorder btnWorkingAreaHistoryBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnWorkingAreaHistory.setBorder(btnWorkingAreaHistoryBorder);
    panel.add(btnWorkingAreaHistory,cc.xy(7,1));

    // Unlike most buttons in this class, this button and btnWorkingAreaFromView keep their default
    // opacity and rollover settings.
    btnWorkingAreaDialog.setActionCommand("...");
    btnWorkingAreaDialog.setIcon(this.loadImage("addons/onlinecaptures/images/picker-envelope-from-mapcontrol.png"));
    btnWorkingAreaDialog.setName("btnWorkingAreaDialog");
    javax.swing.border.EmptyBorder btnWorkingAreaDialogBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnWorkingAreaDialog.setBorder(btnWorkingAreaDialogBorder);
    panel.add(btnWorkingAreaDialog,cc.xy(5,1));

    btnWorkingAreaFromView.setActionCommand("...");
    btnWorkingAreaFromView.setIcon(this.loadImage("org.solvelin.online/org.solvelin.online.swing/org.solvelin.online.swing.impl/src/main/resources/org/solvelin/online/swing/impl/images/picker-envelope-from-mapcontrol.png"));
    btnWorkingAreaFromView.setName("btnWorkingAreaFromView");
    javax.swing.border.EmptyBorder btnWorkingAreaFromViewBorder = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
    btnWorkingAreaFromView.setBorder(btnWorkingAreaFromViewBorder);
    panel.add(btnWorkingAreaFromView,cc.xy(3,1));

    // Fillers go to the gap columns of row 1 and to (1,2); the first column entry is 2, so (1,1)
    // gets none.
    addFillComponents(
      panel,
      new int[]{ 2,4,6,8 },
      new int[]{ 2 }
    );
    return panel;
  }



  /**
   * These components are created once per view by their initializers and shared by the builders,
   * so calling a builder again re-adds the same instances to a new panel, which takes them out of
   * the panel that held them before.
   */
  JLabel lblWorkspace = new JLabel();
  JComboBox cboWorkspace = new JComboBox();
  JButton btnWorkspace = new JButton();
  JLabel lblSynchorizationZone = new JLabel();
  JComboBox cboSynchorizationZone = new JComboBox();
  JLabel lblStatusCaption = new JLabel();
  JLabel lblStatusMessages = new JLabel();
  JProgressBar pbStatus = new JProgressBar();
  JButton btnClose = new JButton();
  /**
   * This and the other JPanel fields (gridWorkingCopyList, gridTabs, gridWorkingCopy,
   * gridWokingCopyTable, gridRepository, gridRepositoryTable) are containers their builders fill
   * and return, unlike the builders that create a new JPanel per call.
   */
  JPanel gridChanges = new JPanel();
  JPanel gridWorkingCopyList = new JPanel();
  JButton btnLocalCheckAllEntities = new JButton();
  JButton btnLocalUnCheckAllEntities = new JButton();
  JButton btnLocalCheckRecomendedEntities = new JButton();
  JButton btnLocalCollapseAllEntities = new JButton();
  JButton btnLocalExpandAllEntities = new JButton();
  JButton btnEntitiesReload = new JButton();
  JButton btnSynchronize = new JButton();
  JTextField txtLocalTablesFilter = new JTextField();
  JButton btnLocalTable = new JButton();
  JTree treeLocalTables = new JTree();
  JPanel gridTabs = new JPanel();
  JTabbedPane tabLocalAndRemote = new JTabbedPane();
  JLabel lblLocalChangesCount = new JLabel();
  JPanel gridWorkingCopy = new JPanel();
  JPanel gridWokingCopyTable = new JPanel();
  JTable tblLocalChanges = new JTable();
  JButton btnLocalCheckAll = new JButton();
  JButton btnLocalUnCheckAll = new JButton();
  JButton btnLocalShowForm = new JButton();
  JButton btnLocalRefresh = new JButton();
  JButton btnLocalUpload = new JButton();
  JButton btnLocalRevert = new JButton();
  JButton btnLocalZoom = new JButton();
  JButton btnLocalCenter = new JButton();
  JButton btnLocalCleanHighligthed = new JButton();
  JButton btnLocalHighlight = new JButton();
  JLabel lblRemoteChangesCount = new JLabel();
  JPanel gridRepository = new JPanel();
  JPanel gridRepositoryTable = new JPanel();
  JTable tblRemoteChanges = new JTable();
  JButton btnRemoteShowForm = new JButton();
  JButton btnRemoteCheckAll = new JButton();
  JButton btnRemoteUncheckAll = new JButton();
  JButton btnRemoteCleanChanges = new JButton();
  JButton btnRemoteMerge = new JButton();
  JButton btnRemoteUpdate = new JButton();
  JButton btnRemoteZoom = new JButton();
  JButton btnRemoteCenter = new JButton();
  JButton btnRemoteCleanHighligthed = new JButton();
  JButton btnRemoteHighlight = new JButton();
  JButton btnRemoteReloadChanges = new JButton();
  JTextField txtWorkingAreaLabel = new JTextField();
  JTextField txtWorkingArea = new JTextField();
  JButton btnWorkingAreaBookmarks = new JButton();
  JButton btnWorkingAreaHistory = new JButton();
  JButton btnWorkingAreaDialog = new JButton();
  JButton btnWorkingAreaFromView = new JButton();

  /** Initialize the panel and its subpanels. */
  protected void initializePanel() {
    // The layout is set before the grid is added so that the BorderLayout.CENTER constraint is
    // handled by BorderLayout.
    this.setLayout(new BorderLayout());
    this.add(createPanel(), BorderLayout.CENTER);
  }
}
