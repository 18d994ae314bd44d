/*
 * Immutable holder of the user id, password and access token created after a successful online
 * login; the password is exposed so a later login dialog can be prefilled.
 */
package org.solvelin.online.swing.impl.authentication.online;

import org.solvelin.online.lib.api.OnlineUserIdentificationRequester;

public class UserIdentificationOnlineCredentials implements OnlineUserIdentificationRequester.OnlineUserIdentificationCredentials {
    private final String userid;
    private final String password;    
    private final String token;

    public UserIdentificationOnlineCredentials(String userid, String password, String token) {
        this.userid = userid;
        this.password = password;
        this.token = token;
    }

    public String getPassword() {
        return password;
    }
    
    public String getAccessToken() {
        return this.token;
    }

    public String getUserid() {
        return this.userid;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("USER: ");
        builder.append(this.getUserid());
        builder.append("; ");
        builder.append("AUTHORIZATION: ");
        builder.append(this.getAccessToken());
        return builder.toString();
    }
}
