/*
 * Adds no members. Ordering extends this class, and this class extends OrderingBase.
 */
package app.util.ordering;

class OrderingRoot extends OrderingBase {
}
