/*
 * Package-private final class that declares no members and does nothing.
 */
package app.auth.credential;

final class CredentialUtils
{
}
