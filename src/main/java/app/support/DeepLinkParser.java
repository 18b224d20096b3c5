/*
 * Turns a link string into a UiAction that drives in-app navigation. parse sends http and https
 * links to parseWebUri, which tests substrings of the whole link in a fixed order and otherwise
 * returns OpenUrl. Any other scheme goes to parseAppUri, which switches on the host and reads path
 * segments. Query values are cut by hand from just after "key=" up to the next "&" or the end. An
 * unknown host, a missing value or any exception during parsing gives null.
 */
package app.support;

import android.net.Uri;

import com.talberex.common.utils.BottomTab;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DeepLinkParser {
    public static final DeepLinkParser INSTANCE = new DeepLinkParser();

    private DeepLinkParser() {
    }

    /**
     * The first matching test wins, and each test looks at the whole link including its query. For
     * example, a search link whose query contains "user" is routed to parseUserId before the
     * "search?" test is reached.
     */
    private final UiAction parseWebUri(Uri uri) {
        String uriString = uri.toString();
        if (uriString.contains("/doc?")) {
            // The $default variant with mask 2 sets allowAll to false.
            return parseDocumentId$default(this, uri.getQuery(), false, 2, null);
        }
        String uriString2 = uri.toString();
        if (uriString2.contains("inventory")) {
            return new UiAction.SelectTab(BottomTab.TALBEREX);
        }
        String uriString3 = uri.toString();
        if (uriString3.contains("discover")) {
            return new UiAction.SelectTab(BottomTab.SEARCH);
        }
        String uriString4 = uri.toString();
        if (uriString4.contains("user")) {
            return parseUserId(uri.getQuery());
        }
        String uriString5 = uri.toString();
        if (uriString5.contains("search?")) {
            return parseSectionQuery$default(this, uri.getQuery(), false, 2, null);
        }
        String uriString6 = uri.toString();
        return new UiAction.OpenUrl(uriString6);
    }

    /**
     * Each known host maps to one fixed action type. For every host except "list", get(0) throws
     * when the path is empty, and parse turns that into null.
     */
    private final UiAction parseAppUri(Uri uri) {
        String host = uri.getHost();
        if (host != null) {
            switch (host) {
                case "navigation":
                    UiAction resourceIds = parseNavigationTab(uri.getPathSegments().get(0));
                    return resourceIds;
                case "document":
                    List<String> pathSegments = uri.getPathSegments();
                    return parseDocumentPath(pathSegments);
                case "conversation":
                    String conversationId = uri.getPathSegments().get(0);
                    return new UiAction.OpenAlbum(conversationId);
                case "section":
                    String sectionId = uri.getPathSegments().get(0);
                    return new UiAction.OpenPlaylist(sectionId);
                case "profile":
                    return UiAction.Back.INSTANCE;
                case "notifications":
                    return UiAction.Home.INSTANCE;
                case "user":
                    String userId = uri.getPathSegments().get(0);
                    return new UiAction.OpenVideo(userId);
                case "list":
                    String listId;
                    List<String> listSegments = uri.getPathSegments();
                    // A list link with no path segment still gives OpenArticle, with an empty id
                    // rather than null.
                    String first = CollectionsKt.getOrNull(listSegments, 0);
                    if (first == null) {
                        listId = "";
                    } else {
                        listId = first;
                    }
                    return new UiAction.OpenArticle(listId);
            }
        }
        return null;
    }

    /**
     * A set bit 2 in mask marks allowAll as not given, and it then defaults to false.
     */
    static UiAction parseDocumentId$default(DeepLinkParser deepLinkParser, String str, boolean z, int mask, Object obj) {
        if ((mask & 2) != 0) {
            z = false;
        }
        return deepLinkParser.parseDocumentId(str, z);
    }

    /**
     * For "id=42&x=1", startIndex is 0 and endIndex is 5, so substring(3, 5) is "42". For
     * "x=1&id=42", no "&" follows, so indexOf returns -1 and the value runs to the end: "42".
     */
    private final UiAction parseDocumentId(String query, boolean allowAll) {
        if (query != null && query.contains("id=")) {
            int startIndex = query.indexOf("id=");
            int endIndex = query.indexOf("&", startIndex);
            if (endIndex <= 0) {
                endIndex = query.length();
            }
            String substring = query.substring(startIndex + 3, endIndex);
            return new UiAction.OpenItem(substring);
        }
        return null;
    }

    // "edit/<id>" opens the editor, otherwise the first segment is the document id
    private final UiAction parseDocumentPath(List<String> path) {
        // ["edit", "15"] gives id "15". ["edit"] has size 1, so edit is false and the id is "edit"
        // itself. An empty list gives null.
        boolean edit = path.size() == 2 && Intrinsics.areEqual(CollectionsKt.getOrNull(path, 0), "edit");
        String id = edit ? CollectionsKt.getOrNull(path, 1) : CollectionsKt.getOrNull(path, 0);
        // No screen edits a linked document, so an edit link opens the document.
        if (edit && id != null) {
            return new UiAction.OpenItem(id);
        }
        if (id != null) {
            return new UiAction.OpenItem(id);
        }
        return null;
    }

    /**
     * Maps a navigation tab name to its BottomTab. A null or unknown name gives null.
     */
    private final UiAction parseNavigationTab(String tab) {
        if (tab != null) {
            switch (tab) {
                case "foundation":
                    return new UiAction.SelectTab(BottomTab.FOUNDATION);
                case "search":
                    return new UiAction.SelectTab(BottomTab.SEARCH);
                case "profile":
                    return new UiAction.SelectTab(BottomTab.PROFILE);
                case "the_explorers":
                    return new UiAction.SelectTab(BottomTab.TALBEREX);
                case "camera":
                    return new UiAction.SelectTab(BottomTab.CAMERA);
                case "community":
                    return new UiAction.SelectTab(BottomTab.COMMUNITY);
                case "setting":
                    return new UiAction.SelectTab(BottomTab.SETTINGS);
            }
        }
        return null;
    }

    /**
     * "section=" is 8 characters long. For "q=a&section=9", startIndex is 4 and no "&" follows, so
     * endIndex becomes 13 and substring(12, 13) is "9".
     */
    private final UiAction parseSectionQuery(String query, boolean allowAll) {
        if (query != null && query.contains("section=")) {
            int startIndex = query.indexOf("section=");
            int endIndex = query.indexOf("&", startIndex);
            if (endIndex <= 0) {
                endIndex = query.length();
            }
            String substring = query.substring(startIndex + 8, endIndex);
            return new UiAction.OpenPlaylist(substring);
        }
        return null;
    }

    static UiAction parseSectionQuery$default(DeepLinkParser deepLinkParser, String str, boolean z, int mask, Object obj) {
        if ((mask & 2) != 0) {
            z = false;
        }
        return deepLinkParser.parseSectionQuery(str, z);
    }

    /**
     * Same cutting as parseDocumentId, but the value becomes an OpenVideo action.
     */
    private final UiAction parseUserId(String query) {
        if (query != null && query.contains("id=")) {
            int startIndex = query.indexOf("id=");
            int endIndex = query.indexOf("&", startIndex);
            if (endIndex <= 0) {
                endIndex = query.length();
            }
            String substring = query.substring(startIndex + 3, endIndex);
            return new UiAction.OpenVideo(substring);
        }
        return null;
    }

    /**
     * areEqual accepts a null scheme, so a link without one goes to parseAppUri, where a null host
     * also returns null. The try catches errors such as an empty path segment list.
     */
    public static UiAction parse(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        try {
            if (Intrinsics.areEqual(uri.getScheme(), "http") || Intrinsics.areEqual(uri.getScheme(), "https")) {
                return INSTANCE.parseWebUri(uri);
            }
            return INSTANCE.parseAppUri(uri);
        } catch (Exception e) {
            return null;
        }
    }
}
