/*
 * Checks access to the test site. No token is held before getProjects, which ends with a JWT token
 * and the requester's credentials and lists the project and its two layers. It also checks that
 * authenticate returns a token or null, and that an HTTP error status surfaces as
 * IOExceptionWithStatus.
 */
package org.solvelin.online.lib.impl;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.solvelin.online.lib.api.OnlineLayer;
import org.solvelin.online.lib.api.OnlineProject;
import org.solvelin.online.lib.api.OnlineSite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OnlineSiteTest extends OnlineTestSupport {

    @Test
    public void aSiteListsProjectsAndLayersAfterAskingItsRequesterOnA401() throws Exception {
        OnlineSite site = manager().connectSite(new URL(siteUrl));
        assertNull(site.getCurrentAuthorizationToken());
        List<OnlineProject> projects = site.getProjects();
        assertTrue(site.getCurrentAuthorizationToken().startsWith("JWT "));
        assertEquals("demo", site.getCredentials().getUserid());
        assertEquals(1, projects.size());
        List<OnlineLayer> layers = projects.get(0).getLayers();
        assertEquals(2, layers.size());
        assertEquals("roads", layers.get(0).getName());
        assertEquals("code", layers.get(0).getFeatureCodeFieldName());
        // The second layer, towns, has to come back read-only.
        assertTrue(layers.get(1).isReadOnly());
    }

    @Test
    public void authenticateGivesAJWTAuthorizationOrNull() {
        assertTrue(manager().authenticate(siteUrl, "demo", "demo").startsWith("JWT "));
        assertNull(manager().authenticate(siteUrl, "demo", "wrong"));
    }

    @Test
    public void anErrorStatusEndsTheRequestWithIt() throws Exception {
        // The site is built directly and given a token by hand, so the request to an unknown path
        // reaches the server with authorization.
        OnlineSiteImpl site = new OnlineSiteImpl();
        site.connect(new URL(siteUrl));
        site.setCurrentAuthorizationToken(manager().authenticate(siteUrl, "demo", "demo"));
        try {
            new OnlineDownloaderImpl(site).get(new URL(siteUrl + "api/nothing/"));
        } catch (IOExceptionWithStatus ex) {
            assertEquals(404, ex.getStatusCode());
            return;
        }
        // Reached only if get returns without throwing.
        throw new AssertionError("a 404 must end the request");
    }
}
