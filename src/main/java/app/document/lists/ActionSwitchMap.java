/*
 * Fills two int tables once, when the class loads; each table is sized to the number of
 * SignInReason constants and indexed by ordinal. The first maps ADDTOLIST, LIKE, LIKE_COMMENT,
 * FOLLOW and FOLLOW_LIST to 1 through 5. The second maps ADDTOLIST, LIKE, FOLLOW and CONTEST to 1
 * through 4.
 */
package app.document.lists;

import com.talberex.common.views.SignInRequiredDialog;

// Ordinal lookup tables for switches over SignInRequiredDialog.SignInReason.
public final class ActionSwitchMap {
    /**
     * Constants not assigned below keep the array default of 0.
     */
    public static final int[] $SwitchMap$com$talberex$common$views$ActionView$Action = new int[SignInRequiredDialog.SignInReason.values().length];
    public static final int[] $SwitchMap$com$talberex$common$views$ActionView$Action$;

    static {
        SignInRequiredDialog.SignInReason addToList = SignInRequiredDialog.SignInReason.ADDTOLIST;
        $SwitchMap$com$talberex$common$views$ActionView$Action[addToList.ordinal()] = 1;
        SignInRequiredDialog.SignInReason like = SignInRequiredDialog.SignInReason.LIKE;
        $SwitchMap$com$talberex$common$views$ActionView$Action[like.ordinal()] = 2;
        $SwitchMap$com$talberex$common$views$ActionView$Action[SignInRequiredDialog.SignInReason.LIKE_COMMENT.ordinal()] = 3;
        SignInRequiredDialog.SignInReason follow = SignInRequiredDialog.SignInReason.FOLLOW;
        $SwitchMap$com$talberex$common$views$ActionView$Action[follow.ordinal()] = 4;
        $SwitchMap$com$talberex$common$views$ActionView$Action[SignInRequiredDialog.SignInReason.FOLLOW_LIST.ordinal()] = 5;
        // Allocated only after the first table is filled, and filled with the same constant
        // locals, so FOLLOW is 4 in the first table but 3 here.
        $SwitchMap$com$talberex$common$views$ActionView$Action$ = new int[SignInRequiredDialog.SignInReason.values().length];
        $SwitchMap$com$talberex$common$views$ActionView$Action$[addToList.ordinal()] = 1;
        $SwitchMap$com$talberex$common$views$ActionView$Action$[like.ordinal()] = 2;
        $SwitchMap$com$talberex$common$views$ActionView$Action$[follow.ordinal()] = 3;
        $SwitchMap$com$talberex$common$views$ActionView$Action$[SignInRequiredDialog.SignInReason.CONTEST.ordinal()] = 4;
    }
}
