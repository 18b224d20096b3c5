/*
 * Interface that adds no members to the k7.d_2 interface it extends.
 */
package app.auth.credential;

public interface ParcelableProvider extends k7.d_2
{
}
