package app.util.ordering;

/**
 * Adds nothing. It only links OrderingRoot to OrderingCore.
 */
class OrderingBase extends OrderingCore {
}
