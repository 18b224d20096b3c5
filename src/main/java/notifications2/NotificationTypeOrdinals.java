/*
 * Maps each NotificationType constant, by its ordinal, to a fixed case number from 1 to 8, so code
 * can switch on a stable int rather than on the ordinal itself.
 */
package notifications2;

import com.talberex.common.models.NotificationType;

public final class NotificationTypeOrdinals {
    /**
     * The array is sized from the enum's value count, and any constant not assigned below keeps 0.
     * For example, LINK maps to 7 whatever its position in the enum.
     */
    public static final int[] $SwitchMap$com$talberex$common$models$NotificationType = new int[NotificationType.values().length];

    static {
        $SwitchMap$com$talberex$common$models$NotificationType[NotificationType.ADDTOLIST.ordinal()] = 1;
        $SwitchMap$com$talberex$common$models$NotificationType[NotificationType.LIKE.ordinal()] = 2;
        $SwitchMap$com$talberex$common$models$NotificationType[NotificationType.FOLLOW.ordinal()] = 3;
        $SwitchMap$com$talberex$common$models$NotificationType[NotificationType.ACCEPTED.ordinal()] = 4;
        $SwitchMap$com$talberex$common$models$NotificationType[NotificationType.REJECTED.ordinal()] = 5;
        $SwitchMap$com$talberex$common$models$NotificationType[NotificationType.MESSAGE.ordinal()] = 6;
        $SwitchMap$com$talberex$common$models$NotificationType[NotificationType.LINK.ordinal()] = 7;
        $SwitchMap$com$talberex$common$models$NotificationType[NotificationType.UNKNOWN.ordinal()] = 8;
    }
}
