/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.dispose;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** Reference counts of the live disposables. */
public class DisposableManager {

    private final Map<Disposable, Integer> references = new IdentityHashMap<>();

    public synchronized void bind(Disposable disposable) {
        this.references.merge(disposable, 1, Integer::sum);
    }

    /** Drops one reference and returns how many are left; at zero the object is forgotten. */
    public synchronized int release(Disposable disposable) {
        int left = getReferences(disposable) - 1;
        if (left <= 0) {
            this.references.remove(disposable);
            return 0;
        }
        this.references.put(disposable, left);
        return left;
    }

    public synchronized int getReferences(Disposable disposable) {
        return this.references.getOrDefault(disposable, 0);
    }

    public synchronized List<DisposableInfo> getBoundDisposables() {
        List<DisposableInfo> infos = new ArrayList<>();
        for (Map.Entry<Disposable, Integer> entry : this.references.entrySet()) {
            Disposable disposable = entry.getKey();
            int count = entry.getValue();
            infos.add(new DisposableInfo() {
                @Override
                public Disposable getDisposable() {
                    return disposable;
                }

                @Override
                public int getReferencesCount() {
                    return count;
                }
            });
        }
        return infos;
    }
}
