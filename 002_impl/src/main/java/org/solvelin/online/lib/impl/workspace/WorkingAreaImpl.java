package org.solvelin.online.lib.impl.workspace;

import org.solvelin.online.lib.api.workingcopy.WorkingArea;

/**
 * Implementation of {@link WorkingArea}.
 */
public class WorkingAreaImpl implements WorkingArea {
}
