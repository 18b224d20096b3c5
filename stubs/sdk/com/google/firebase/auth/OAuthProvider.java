// Stand-in for Firebase Auth's OAuthProvider (com.google.firebase:firebase-auth), which is not served here.
// Only the members the app calls: a provider id with its requested scopes.
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a provider id and its scopes; setScopes stores a copy of the given list, and build()
 * passes the builder's current list to the provider.
 */
public class OAuthProvider {

    private final String providerId;
    private final List<String> scopes;

    private OAuthProvider(String providerId, List<String> scopes) {
        this.providerId = providerId;
        this.scopes = scopes;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public String getProviderId() {
        return providerId;
    }

    public List<String> getScopes() {
        return scopes;
    }

    public static class Builder {
        private final String providerId;
        private List<String> scopes = new ArrayList<>();

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public List<String> getScopes() {
            return scopes;
        }

        public Builder setScopes(List<String> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId, scopes);
        }
    }
}
