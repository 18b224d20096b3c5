/*
 * Pure geometry for a row or column of indicator items, read from the a_2 indicator's accessors.
 * It measures the indicator's extent, maps a touch point to an item index, and turns pager scroll
 * input into a target item with a clamped progress. Every method except resolveScroll returns 0 or
 * -1 for a null indicator. A vertical indicator is handled by swapping axes, so the item walk
 * always runs along one axis.
 */
package app.layout;

import android.util.Pair;

import vc.a_2;
import vc.b_2;

public class IndicatorLayout {
    private static int findItemIndex(a_2 indicator, float x, float y) {
        int count = indicator.c();
        int radius = indicator.m();
        int stroke = indicator.s();
        int padding = indicator.h();
        int height = indicator.g() == b_2.HORIZONTAL ? indicator.d() : indicator.v();
        int start = 0;
        int index = 0;
        while (index < count) {
            // Only the first item gets half the padding. With radius 10, stroke 4 and padding 8,
            // item 0 spans 0 to 26 and item 1 spans 26 to 56. An x of 26 matches item 0, because
            // the bounds are inclusive and the scan stops at the first hit.
            int itemPadding = index > 0 ? padding : padding / 2;
            int end = (radius * 2) + (stroke / 2) + itemPadding + start;
            boolean insideX = x >= ((float) start) && x <= ((float) end);
            boolean insideY = y >= 0.0f && y <= ((float) height);
            if (insideX && insideY) {
                return index;
            }
            start = end;
            index++;
        }
        return -1;
    }

    private static int itemSize(a_2 indicator) {
        int radius = indicator.m();
        // With radius 10 this is 10, or 30 when the style is DROP.
        return (indicator.b() == sc.a_2.DROP ? radius * 2 : 0) + radius;
    }

    private static int itemStart(a_2 indicator, int position) {
        int count = indicator.c();
        int radius = indicator.m();
        int stroke = indicator.s();
        int padding = indicator.h();
        int offset = 0;
        for (int index = 0; index < count; index++) {
            // Returns the centre of the item at position. With radius 10, stroke 4 and padding 8,
            // centre 0 is 12, the next offset is 32, and centre 1 is 44.
            int center = offset + radius + (stroke / 2);
            if (position == index) {
                return center;
            }
            offset = center + radius + padding + (stroke / 2);
        }
        // This is reached only when position is not a valid index, and it gives the full length.
        // For two items with the values above that is 64, or 84 for DROP.
        return indicator.b() == sc.a_2.DROP ? offset + (radius * 2) : offset;
    }

    public static int measure(a_2 indicator, int position) {
        if (indicator == null) {
            return 0;
        }
        return indicator.g() == b_2.HORIZONTAL ? measureWidth(indicator, position) : measureHeight(indicator, position);
    }

    public static int measureWidth(a_2 indicator, int position) {
        if (indicator == null) {
            return 0;
        }
        // Along the item axis the size depends on position, and across it the size is the fixed
        // item size. The value from j() is then added.
        int itemStart = indicator.g() == b_2.HORIZONTAL ? itemStart(indicator, position) : itemSize(indicator);
        return itemStart + indicator.j();
    }

    public static int measureHeight(a_2 indicator, int position) {
        if (indicator == null) {
            return 0;
        }
        int itemSize = indicator.g() == b_2.HORIZONTAL ? itemSize(indicator) : itemStart(indicator, position);
        return itemSize + indicator.l();
    }

    public static int getIndexAt(a_2 indicator, float x, float y) {
        if (indicator == null) {
            return -1;
        }
        // For a vertical indicator the coordinates are swapped, so findItemIndex always walks
        // items along x.
        if (indicator.g() != b_2.HORIZONTAL) {
            float swap = x;
            x = y;
            y = swap;
        }
        return findItemIndex(indicator, x, y);
    }

    public static Pair<Integer, Float> resolveScroll(a_2 indicator, int position, float offset, boolean isRtl) {
        int count = indicator.c();
        int selected = indicator.q();
        if (isRtl) {
            // In right-to-left layout the position is mirrored: with 5 items, position 1 becomes
            // 3.
            position = (count - 1) - position;
        }
        if (position < 0) {
            position = 0;
        } else if (position > count - 1) {
            position = count - 1;
        }
        boolean movedForward = position > selected;
        // The selection moves at once when scrolling forward, or when the position is two or more
        // items behind the selection. A step of exactly one back leaves it to the progress value.
        if (movedForward || (isRtl ? position - 1 < selected : position + 1 < selected)) {
            indicator.V(position);
            selected = position;
        }
        float progress = 0.0f;
        // With 5 items, selected 2, position 2 and offset 0.3, the target becomes 3 with progress
        // 0.3. With position 1 instead, the selection stays at 2 and the result is 1 with progress
        // 0.7.
        boolean slidingToNext = selected == position && offset != 0.0f;
        if (slidingToNext) {
            if (isRtl) {
                position--;
            } else {
                position++;
            }
        } else {
            offset = 1.0f - offset;
        }
        // Progress is clamped to between 0 and 1, and negative offsets become 0.
        if (offset > 1.0f) {
            progress = 1.0f;
        } else if (!(offset < 0.0f)) {
            progress = offset;
        }
        return new Pair<>(Integer.valueOf(position), Float.valueOf(progress));
    }
}
