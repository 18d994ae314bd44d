/*
 * Identifies the user through a login dialog on the Swing event dispatch thread, checking the
 * entered user id and password with the online manager against the config's online URL.
 * Credentials retrieved through the base class prefill the dialog, and a successful check stores
 * new credentials that getCredentials returns.
 */
package org.solvelin.online.swing.impl.authentication.online;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;
import org.solvelin.online.lib.spi.AbstractOnlineUserIdentificationRequester;
import org.solvelin.online.swing.impl.loggin.LogginDialog;

public class UserIdentificationOnline extends AbstractOnlineUserIdentificationRequester implements OnlineUserIdentificationRequester {
    private UserIdentificationOnlineCredentials credentials = null;
    
    public UserIdentificationOnline(UserIdentificationOnlineConfig config) {
        super(config);
        this.credentials = null;
    }

    @Override
    public boolean requestIdentification() {

        // Swing components belong on the event dispatch thread, so a call from another thread
        // reruns this method there and waits; any exception gives false.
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
        
        // A non-null retrieved value must be this credentials type or the cast throws; its user id
        // and password prefill the dialog.
        UserIdentificationOnlineCredentials theCredentials = (UserIdentificationOnlineCredentials) retrieveCredentials();
        LogginDialog logginDialog;
        if( theCredentials !=null ) {
            logginDialog = new LogginDialog(theCredentials.getUserid(),theCredentials.getPassword());
        } else {
            logginDialog = new LogginDialog();            
        }
                
        // Authentication runs inside the listener, so credentials are set only when the dialog
        // fires an action and authenticate returns an authorization.
        logginDialog.addActionListener( (e) -> {
            OnlineManager manager = OnlineLocator.getOnlineManager();
            String authorization = manager.authenticate(
                config.getUrlOnline(),
                logginDialog.getUserId(), 
                logginDialog.getPassword()
            );
            // When authentication fails, the field keeps whatever value it already held.
            if( authorization == null ) {
                return;
            }
            credentials = new UserIdentificationOnlineCredentials(
                logginDialog.getUserId(),
                logginDialog.getPassword(),
                authorization
            );
        });
        // A cancelled dialog returns false at once. If the dialog is confirmed and an
        // authorization comes back, the field holds a new object unlike the prefilled one, so the
        // method returns true.
        if( !logginDialog.showDialog() ) {
            return false;
        }
        // Also false when the dialog was accepted without the listener having set new credentials.
        if( credentials == null || credentials == theCredentials ) {
            return false;
        }
        
        return true;
    }

    public OnlineUserIdentificationCredentials getCredentials() {
        return credentials;
    }
}
