/*
 * Empty abstract base type that declares no members or behavior.
 */
package app.auth.credential;

public abstract class AuthBase
{
}
