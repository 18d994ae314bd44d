/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.folders;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

public class FoldersManager {

    private File temporaryFolder;
    private final AtomicLong counter = new AtomicLong();

    /** A new name in this run's temporary folder; the file itself is not created. */
    public synchronized File getUniqueTemporaryFile(String fileName) {
        if (temporaryFolder == null) {
            try {
                temporaryFolder = Files.createTempDirectory("solvelin-").toFile();
            } catch (IOException ex) {
                throw new RuntimeException("Can't create the temporary folder.", ex);
            }
        }
        return new File(temporaryFolder, counter.incrementAndGet() + "-" + fileName);
    }
}
