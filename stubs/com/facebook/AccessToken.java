// Stand-in for the Facebook SDK's AccessToken (com.facebook): the token string and granted permissions of the current login.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken currentAccessToken = null;

    private final String token;
    private final Set<String> permissions;

    /**
     * An empty or null token is refused; null permissions count as none.
     */
    public AccessToken(String token, Collection<String> permissions) {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("token must not be empty");
        }
        this.token = token;
        Set<String> granted = new HashSet<String>();
        if (permissions != null) {
            granted.addAll(permissions);
        }
        this.permissions = Collections.unmodifiableSet(granted);
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /**
     * The token of the last successful login, or null when nobody is logged in.
     */
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Kept in memory only; the real SDK also caches and broadcasts the change.
        currentAccessToken = accessToken;
    }

    @Override
    public String toString() {
        return "AccessToken{permissions=" + permissions + "}";
    }
}
