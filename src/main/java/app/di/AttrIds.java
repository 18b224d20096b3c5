package app.di;

/**
 * Attribute resource ids of a styleable, in index order.
 */
public final class AttrIds {

    public static final int[] attributeIds = {2130968722, 2130968723, 2130968724, 2130968725, 2130968726,
            2130968727, 2130969114, 2130969122, 2130969726, 2130969757, 2130969758};
}
