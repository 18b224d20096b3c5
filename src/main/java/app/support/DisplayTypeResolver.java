/*
 * Maps a section's display type string to the DisplayType constant with exactly that name. Any
 * name that valueOf rejects, including one that differs only in case, falls back to NORMAL.
 */
package app.support;

import com.talberex.common.models.DisplayType;
import com.talberex.common.models.Section;

public final class DisplayTypeResolver {
    public static final DisplayTypeResolver INSTANCE = new DisplayTypeResolver();

    private DisplayTypeResolver() {
    }

    public static DisplayType resolve(Section section) {
        try {
            return DisplayType.valueOf(section.getDisplayType());
        } catch (IllegalArgumentException e) {
            return DisplayType.NORMAL;
        }
    }

}
