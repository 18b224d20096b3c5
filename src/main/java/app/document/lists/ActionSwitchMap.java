package app.document.lists;

import com.talberex.common.views.ActionView;

// Ordinal lookup tables for switches over ActionView.Action.
public final class ActionSwitchMap {
    public static final int[] $SwitchMap$com$talberex$common$views$ActionView$Action = new int[ActionView.Action.values().length];
    public static final int[] $SwitchMap$com$talberex$common$views$ActionView$Action$;

    static {
        ActionView.Action addToList = ActionView.Action.ADDTOLIST;
        $SwitchMap$com$talberex$common$views$ActionView$Action[addToList.ordinal()] = 1;
        ActionView.Action like = ActionView.Action.LIKE;
        $SwitchMap$com$talberex$common$views$ActionView$Action[like.ordinal()] = 2;
        $SwitchMap$com$talberex$common$views$ActionView$Action[ActionView.Action.LIKE_COMMENT.ordinal()] = 3;
        ActionView.Action follow = ActionView.Action.FOLLOW;
        $SwitchMap$com$talberex$common$views$ActionView$Action[follow.ordinal()] = 4;
        $SwitchMap$com$talberex$common$views$ActionView$Action[ActionView.Action.FOLLOW_LIST.ordinal()] = 5;
        $SwitchMap$com$talberex$common$views$ActionView$Action$ = new int[ActionView.Action.values().length];
        $SwitchMap$com$talberex$common$views$ActionView$Action$[addToList.ordinal()] = 1;
        $SwitchMap$com$talberex$common$views$ActionView$Action$[like.ordinal()] = 2;
        $SwitchMap$com$talberex$common$views$ActionView$Action$[follow.ordinal()] = 3;
        $SwitchMap$com$talberex$common$views$ActionView$Action$[ActionView.Action.CONTEST.ordinal()] = 4;
    }
}
