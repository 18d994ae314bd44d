/*
 * Checks that connecting to a site asks for credentials through LogginDialog. Each answerDialogs
 * call installs a different answer: filling in the demo user, cancelling, or giving a wrong
 * password. A guest requester is also checked, which never involves the dialog. showDialogs puts
 * back a plain WindowManager afterwards.
 */
package org.solvelin.online.swing.impl.loggin;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.solvelin.online.lib.api.OnlineSite;
import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;
import org.solvelin.online.lib.impl.OnlineTestSupport;
import org.solvelin.online.swing.impl.authentication.none.UserIdentificationGuestFactory;
import org.solvelin.online.swing.impl.authentication.online.UserIdentificationOnlineFactory;
import org.solvelin.tools.swing.api.ToolsSwingLocator;
import org.solvelin.tools.swing.api.windowmanager.WindowManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.solvelin.online.swing.impl.AnsweringWindowManager.answerDialogs;

public class LogginDialogTest extends OnlineTestSupport {

    @After
    public void showDialogs() {
        // Removes the registered answer so later tests show dialogs normally.
        ToolsSwingLocator.registerWindowManager(new WindowManager());
    }

    @Test
    public void theSiteAsksTheUserThroughTheLoginDialog() throws Exception {
        // Registering the online identification factory makes connectSite ask for a user through
        // the login dialog.
        UserIdentificationOnlineFactory.selfRegister();
        // Fills both fields directly and presses OK.
        answerDialogs(contents -> {
            LogginDialog login = (LogginDialog) contents;
            login.txtUserId.setText("demo");
            login.txtPassword.setText("demo");
            return true;
        });
        OnlineSite site = manager().connectSite(new URL(siteUrl));
        assertEquals(1, site.getProjects().size());
        // A successful login leaves a token starting with "JWT " and keeps "demo" as the site's
        // user id.
        assertTrue(site.getCurrentAuthorizationToken().startsWith("JWT "));
        assertEquals("demo", site.getCredentials().getUserid());

        StringBuilder offered = new StringBuilder();
        // Cancels while recording the user id already in the field, which shows that the dialog is
        // prefilled with the last user.
        answerDialogs(contents -> {
            offered.append(((LogginDialog) contents).getUserId());
            return false;
        });
        assertFalse(site.getUserIdentificationRequester().requestIdentification());
        assertEquals("the last user is offered", "demo", offered.toString());

        // Keeps the prefilled user id but sets a wrong password; the request then fails.
        answerDialogs(contents -> {
            ((LogginDialog) contents).txtPassword.setText("wrong");
            return true;
        });
        assertFalse("a wrong password identifies no one", site.getUserIdentificationRequester().requestIdentification());

        // The guest requester succeeds without any dialog, reporting the user "guest" and no
        // authorization.
        OnlineUserIdentificationRequester guest = new UserIdentificationGuestFactory().create(siteUrl).createUserIdentificationRequester();
        assertTrue(guest.requestIdentification());
        assertEquals("guest", guest.getUserId());
        assertNull(guest.getAuthorization());
    }
}
