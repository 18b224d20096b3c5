package app.util.ordering;

/**
 * Adds nothing. It ends the OrderingRoot chain.
 */
class OrderingBase {
}
