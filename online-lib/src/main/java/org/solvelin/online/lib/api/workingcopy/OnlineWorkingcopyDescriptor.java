package org.solvelin.online.lib.api.workingcopy;

import org.solvelin.fmap.dal.store.jdbc.JDBCServerExplorerParameters;
import org.solvelin.tools.dispose.Disposable;
import org.solvelin.tools.persistence.Persistent;
import org.solvelin.tools.util.LabeledValue;

/**
 * A registered working copy, that can be saved and opened again.
 */
public interface OnlineWorkingcopyDescriptor extends LabeledValue<OnlineWorkingcopyDescriptor>, Disposable, Persistent {

    public String getCode();

    public OnlineWorkingcopy getWorkspace();

    /**
     * Kept so that a saved descriptor can open its working copy again.
     */
    public JDBCServerExplorerParameters getExplorerParameters();
}
