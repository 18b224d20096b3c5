/*
 * Interface for types that report a provider id string through getProviderId.
 */
package app.auth.credential;

public interface ProviderInfo {
    String getProviderId();
}
