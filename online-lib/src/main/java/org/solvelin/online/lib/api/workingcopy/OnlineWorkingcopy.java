package org.solvelin.online.lib.api.workingcopy;

import java.sql.Timestamp;
import java.util.List;

import org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters;
import org.solvelin.fmap.dal.store.jdbc2.JDBCServerExplorer;
import org.solvelin.tools.dispose.Disposable;
import org.solvelin.tools.task.SimpleTaskStatus;

/**
 * A local working copy of the layers of an Online project.
 */
public interface OnlineWorkingcopy extends Disposable {

    public String getCode();

    public String getLabel();

    public JDBCServerExplorer getExplorer();

    public JDBCServerExplorerParameters getExplorerParameters();

    /**
     * Downloads a layer into its local table. Returns 0 on success, otherwise an error code.
     */
    public int download(String entityName, SimpleTaskStatus status);

    public List<OnlineEntity> getEntities();

    /**
     * The changes of the given tables, of all for null.
     */
    public List<OnlineChange> getLocalChanges(List<String> tableNames);

    /**
     * Same null rule as getLocalChanges; the list holds what the last fetchRemoteChanges left for
     * these tables.
     */
    public List<OnlineChange> getRemoteChanges(List<String> tableNames);

    /**
     * The flag decides which changes upload, revert and updateRemoteChanges act on.
     */
    public void setSelected(OnlineChange change, boolean selected);

    /**
     * Sends the selected local changes of the tables to the site. Returns 0 or an error code, as
     * the calls below do.
     */
    public int upload(List<String> tableNames, Timestamp efectivedate, String comment, SimpleTaskStatus status);

    /**
     * Gives back the features of the selected local changes as the site has them.
     */
    public int revert(List<String> tableNames, SimpleTaskStatus status);

    /**
     * Replaces the remote changes of the tables with those made on the site since the tables were
     * last downloaded or updated, inside the working area unless it is null.
     */
    public int fetchRemoteChanges(List<String> tableNames, WorkingArea workingArea, SimpleTaskStatus status);

    /**
     * Applies the selected remote changes; a merge leaves the features with local changes as
     * they are.
     */
    public int updateRemoteChanges(List<String> tableNames, boolean merge, SimpleTaskStatus status);

    /**
     * Returns 0 or an error code, which the manager's getErrorMessage turns into text.
     */
    public int cleanRemoteChanges(List<String> tableNames, SimpleTaskStatus status);
}
