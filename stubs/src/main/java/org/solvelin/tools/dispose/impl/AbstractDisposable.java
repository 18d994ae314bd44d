/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.dispose.impl;

import org.solvelin.tools.ToolsLocator;
import org.solvelin.tools.dispose.Disposable;
import org.solvelin.tools.exception.BaseException;

/** A new object holds one reference; dispose at zero references runs doDispose once. */
public abstract class AbstractDisposable implements Disposable {

    private boolean disposed = false;

    protected AbstractDisposable() {
        ToolsLocator.getDisposableManager().bind(this);
    }

    @Override
    public final void dispose() {
        synchronized (this) {
            if (this.disposed || ToolsLocator.getDisposableManager().release(this) > 0) {
                return;
            }
            this.disposed = true;
        }
        try {
            doDispose();
        } catch (BaseException ex) {
            throw new RuntimeException(ex);
        }
    }

    protected abstract void doDispose() throws BaseException;
}
