/*
 * Identifies the user as a fixed guest with no prompt and no server call. Identification succeeds
 * once it runs on the Swing event dispatch thread, and the credentials name the user guest with no
 * access token.
 */
package org.solvelin.online.swing.impl.authentication.none;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;
import org.solvelin.online.lib.spi.AbstractOnlineUserIdentificationRequester;

public class UserIdentificationGuest extends AbstractOnlineUserIdentificationRequester implements OnlineUserIdentificationRequester {
    public UserIdentificationGuest(UserIdentificationGuestConfig config) {
        super(config);
    }

    @Override
    public boolean requestIdentification() {
        // On any other thread, the method reruns itself on the event dispatch thread through
        // invokeAndWait and blocks for the result; an interruption or any exception raised there
        // yields false.
        if (!SwingUtilities.isEventDispatchThread()) {
            // Re-run on the event dispatch thread and wait for the result.
            try {
                MutableBoolean r = new MutableBoolean();
                SwingUtilities.invokeAndWait(() -> {
                    r.setValue(this.requestIdentification());
                });                
                return r.booleanValue();
            } catch (Exception ex) {
                return false;
            }
        } 
        return true;
    }

    public OnlineUserIdentificationCredentials getCredentials() {
        // Each call builds a new credentials object.
        return new OnlineUserIdentificationCredentials() {
            public String getAccessToken() {
                return null;
            }

            public String getUserid() {
                return "guest";
            }
        };            
    }            
}
