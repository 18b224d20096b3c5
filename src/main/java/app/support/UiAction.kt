/*
 * Lists navigation requests: most carry a String id, OpenUrl carries a url and SelectTab a tab,
 * while Close, Home and Back are singletons with no data.
 */
package app.support

import com.talberex.common.utils.BottomTab

sealed class UiAction {
    class OpenVideo(val id: String) : UiAction()
    class OpenAlbum(val id: String) : UiAction()
    class OpenPlaylist(val id: String) : UiAction()
    class OpenItem(val id: String) : UiAction()
    class OpenArticle(val id: String) : UiAction()
    class OpenUrl(val url: String) : UiAction()
    class SelectTab(val tab: BottomTab) : UiAction()
    class OpenCategory(val id: String) : UiAction()
    object Close : UiAction()
    object Home : UiAction()
    object Back : UiAction()
}
