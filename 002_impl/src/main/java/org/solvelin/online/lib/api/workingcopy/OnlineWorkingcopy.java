package org.solvelin.online.lib.api.workingcopy;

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
}
