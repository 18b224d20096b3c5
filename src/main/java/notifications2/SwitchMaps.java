/*
 * Lookup tables, filled once when the class loads, that map enum constants by ordinal to fixed
 * case numbers. They cover profile tabs, user actions and document statuses, and any constant not
 * assigned keeps 0.
 */
package notifications2;

import com.talberex.common.models.DocumentStatus;
import com.talberex.common.views.UserActionsView;
import com.talberex.user.views.ProfileFragment;

public final class SwitchMaps {
    /**
     * This is one of three tab tables with the same content: MEDIAS 1, LIST 2, LIBRARY 3. It is
     * the only table created at declaration; the others are created in the static block.
     */
    public static final int[] $SwitchMap$com$talberex$user$views$ProfileView$Tab = new int[ProfileFragment.Tab.values().length];
    public static final int[] $SwitchMap$com$talberex$common$views$UserActionsView$Action;
    public static final int[] $SwitchMap$com$talberex$user$views$ProfileView$Tab2;
    public static final int[] $SwitchMap$com$talberex$common$models$DocumentStatus;
    public static final int[] $SwitchMap$com$talberex$user$views$ProfileView$Tab3;

    static {
        // The three tab constants are kept in locals and reused to fill all three tab tables.
        ProfileFragment.Tab mediasTab = ProfileFragment.Tab.MEDIAS;
        $SwitchMap$com$talberex$user$views$ProfileView$Tab[mediasTab.ordinal()] = 1;
        ProfileFragment.Tab listTab = ProfileFragment.Tab.LIST;
        $SwitchMap$com$talberex$user$views$ProfileView$Tab[listTab.ordinal()] = 2;
        ProfileFragment.Tab libraryTab = ProfileFragment.Tab.LIBRARY;
        $SwitchMap$com$talberex$user$views$ProfileView$Tab[libraryTab.ordinal()] = 3;
        // Each array is created just before it is filled. FOLLOW maps to 1 and CONTACT to 2.
        $SwitchMap$com$talberex$common$views$UserActionsView$Action = new int[UserActionsView.Action.values().length];
        $SwitchMap$com$talberex$common$views$UserActionsView$Action[UserActionsView.Action.FOLLOW.ordinal()] = 1;
        $SwitchMap$com$talberex$common$views$UserActionsView$Action[UserActionsView.Action.CONTACT.ordinal()] = 2;
        $SwitchMap$com$talberex$user$views$ProfileView$Tab2 = new int[ProfileFragment.Tab.values().length];
        $SwitchMap$com$talberex$user$views$ProfileView$Tab2[mediasTab.ordinal()] = 1;
        $SwitchMap$com$talberex$user$views$ProfileView$Tab2[listTab.ordinal()] = 2;
        $SwitchMap$com$talberex$user$views$ProfileView$Tab2[libraryTab.ordinal()] = 3;
        // The six listed statuses map to 1 through 6 in the order written, for example ANALYZE to
        // 5. Any status not listed stays 0.
        $SwitchMap$com$talberex$common$models$DocumentStatus = new int[DocumentStatus.values().length];
        $SwitchMap$com$talberex$common$models$DocumentStatus[DocumentStatus.REJECTED.ordinal()] = 1;
        $SwitchMap$com$talberex$common$models$DocumentStatus[DocumentStatus.ERROR.ordinal()] = 2;
        $SwitchMap$com$talberex$common$models$DocumentStatus[DocumentStatus.POSTED.ordinal()] = 3;
        $SwitchMap$com$talberex$common$models$DocumentStatus[DocumentStatus.PROCESSED.ordinal()] = 4;
        $SwitchMap$com$talberex$common$models$DocumentStatus[DocumentStatus.ANALYZE.ordinal()] = 5;
        $SwitchMap$com$talberex$common$models$DocumentStatus[DocumentStatus.EDITED.ordinal()] = 6;
        $SwitchMap$com$talberex$user$views$ProfileView$Tab3 = new int[ProfileFragment.Tab.values().length];
        $SwitchMap$com$talberex$user$views$ProfileView$Tab3[mediasTab.ordinal()] = 1;
        $SwitchMap$com$talberex$user$views$ProfileView$Tab3[listTab.ordinal()] = 2;
        $SwitchMap$com$talberex$user$views$ProfileView$Tab3[libraryTab.ordinal()] = 3;
    }
}
