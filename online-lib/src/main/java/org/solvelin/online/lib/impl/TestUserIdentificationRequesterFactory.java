/*
 * Supplies an identification requester config that authenticates with a user name and password
 * read from onlineclient.properties in the user's home folder. create loads the properties once
 * when it is called. Each requester built from the returned config reads the two properties when
 * requestIdentification runs and passes them, with the site URL given to the constructor, to the
 * online manager's authenticate, keeping the token it returns. A missing or unreadable file makes
 * create throw a RuntimeException.
 */
package org.solvelin.online.lib.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.solvelin.online.lib.api.OnlineLocator;
import org.solvelin.online.lib.api.OnlineManager;
import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;
import org.solvelin.online.lib.spi.AbstractOnlineUserIdentificationRequesterConfig;

public class TestUserIdentificationRequesterFactory
        implements OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterFactory {

    /**
     * Fixed at construction and passed to every authenticate call made by requesters built from
     * this factory.
     */
    private final String siteURL;

    public TestUserIdentificationRequesterFactory(String siteURL) {
        this.siteURL = siteURL;
    }

    @Override
    public String getName() {
        return "solveLin Online";
    }

    /**
     * The args parameter is ignored.
     */
    @Override
    public OnlineUserIdentificationRequester.OnlineUserIdentificationRequesterConfig create(Object... args) {
        try {
            // Test credentials are read from ~/onlineclient.properties
            Properties props = new Properties();
            // FileUtils.openInputStream throws if the file is missing or is a folder; the stream
            // is closed before the config is returned, and the loaded properties are captured by
            // the anonymous classes below.
            try (InputStream in = FileUtils.openInputStream(FileUtils.getFile(System.getProperty("user.home"), "onlineclient.properties"))) {
                props.load(in);
            }

            return new AbstractOnlineUserIdentificationRequesterConfig("solveLin Online", null) {
                @Override
                public OnlineUserIdentificationRequester createUserIdentificationRequester() {
                    return new OnlineUserIdentificationRequester() {
                        String userId;
                        String authorization;
                        String password;
                        @Override
                        public boolean requestIdentification() {
                            // getProperty returns null when a key is absent, and that null is
                            // passed on to authenticate as is.
                            this.userId = props.getProperty("online_user");
                            this.password = props.getProperty("online_password");
                            OnlineManager manager = OnlineLocator.getOnlineManager();
                            this.authorization = manager.authenticate(
                                siteURL,
                                userId,
                                password
                            );
                            // A null or blank token counts as failure, which makes authorize leave
                            // the site's stored credentials unchanged.
                            return StringUtils.isNotBlank(this.authorization);
                        }

                        @Override
                        public String getUserId() {
                            return this.userId;
                        }

                        @Override
                        public String getAuthorization() {
                            return this.authorization;
                        }
                    };
                }

            };
        } catch (IOException ex) {
            // The message is empty, so the details come only from the wrapped IOException.
            throw new RuntimeException("",ex);
        }
    }

}
