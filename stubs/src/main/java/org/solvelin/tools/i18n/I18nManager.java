/* Stand-in for the solveLin desktop host's tools library: only the members the Online plug-in calls. */
package org.solvelin.tools.i18n;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/** "_Some_key" gives "Some key"; {0}... are replaced by the arguments. */
public class I18nManager {

    public String getTranslation(String key) {
        return StringUtils.removeStart(key, "_").replace('_', ' ');
    }

    public String getTranslation(String key, String[] args) {
        return MessageFormat.format(getTranslation(key).replace("'", "''"), (Object[]) args);
    }
}
