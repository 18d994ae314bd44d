/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.dispose;

import org.solvelin.tools.ToolsLocator;

public class DisposeUtils {

    public static void bind(Disposable disposable) {
        if (disposable != null) {
            ToolsLocator.getDisposableManager().bind(disposable);
        }
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public static void disposeQuietly(Disposable disposable) {
        try {
            dispose(disposable);
        } catch (Exception ex) {
            // Quietly: a failure to free is not the caller's concern.
        }
    }

    public static int getReferences(Disposable disposable) {
        return ToolsLocator.getDisposableManager().getReferences(disposable);
    }
}
