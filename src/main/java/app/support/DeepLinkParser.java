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

    private final ResourceIds parseWebUri(Uri uri) {
        String uriString = uri.toString();
        if (ye.k_2.C(uriString, "/doc?", false, 2, null)) {
            return parseDocumentId$default(this, uri.getQuery(), false, 2, null);
        }
        String uriString2 = uri.toString();
        if (ye.k_2.C(uriString2, "inventory", false, 2, null)) {
            return new ResourceIds.TabDestination(BottomTab.TALBEREX);
        }
        String uriString3 = uri.toString();
        if (ye.k_2.C(uriString3, "discover", false, 2, null)) {
            return new ResourceIds.TabDestination(BottomTab.SEARCH);
        }
        String uriString4 = uri.toString();
        if (ye.k_2.C(uriString4, "user", false, 2, null)) {
            return parseUserId(uri.getQuery());
        }
        String uriString5 = uri.toString();
        if (ye.k_2.C(uriString5, "search?", false, 2, null)) {
            return parseSectionQuery$default(this, uri.getQuery(), false, 2, null);
        }
        String uriString6 = uri.toString();
        return new ResourceIds.UrlDestination(uriString6);
    }

    private final ResourceIds parseAppUri(Uri uri) {
        String host = uri.getHost();
        if (host != null) {
            switch (host) {
                case "navigation":
                    ResourceIds resourceIds = parseNavigationTab(uri.getPathSegments().get(0));
                    return resourceIds;
                case "document":
                    List<String> pathSegments = uri.getPathSegments();
                    return parseDocumentPath(pathSegments);
                case "conversation":
                    String conversationId = uri.getPathSegments().get(0);
                    return new ResourceIds.ConversationDestination(conversationId);
                case "section":
                    String sectionId = uri.getPathSegments().get(0);
                    return new ResourceIds.SectionDestination(sectionId);
                case "profile":
                    return ResourceIds.ProfileDestination.INSTANCE;
                case "notifications":
                    return ResourceIds.NotificationsDestination.INSTANCE;
                case "user":
                    String userId = uri.getPathSegments().get(0);
                    return new ResourceIds.UserDestination(userId);
                case "list":
                    String listId;
                    List<String> listSegments = uri.getPathSegments();
                    String first = CollectionsKt.getOrNull(listSegments, 0);
                    if (first == null) {
                        listId = "";
                    } else {
                        listId = first;
                    }
                    return new ResourceIds.ListDestination(listId);
            }
        }
        return null;
    }

    static ResourceIds parseDocumentId$default(DeepLinkParser deepLinkParser, String str, boolean z, int mask, Object obj) {
        if ((mask & 2) != 0) {
            z = false;
        }
        return deepLinkParser.parseDocumentId(str, z);
    }

    private final ResourceIds parseDocumentId(String query, boolean allowAll) {
        if (query != null && ye.k_2.C(query, "id=", false, 2, null)) {
            int startIndex = ye.k_2.N(query, "id=", 0, false, 6, null);
            int endIndex = ye.k_2.N(query, "&", startIndex, false, 4, null);
            if (endIndex <= 0) {
                endIndex = query.length();
            }
            String substring = query.substring(startIndex + 3, endIndex);
            return new ResourceIds.DocumentDestination(substring);
        }
        return null;
    }

    // "edit/<id>" opens the editor, otherwise the first segment is the document id
    private final ResourceIds parseDocumentPath(List<String> path) {
        boolean edit = path.size() == 2 && Intrinsics.areEqual(CollectionsKt.getOrNull(path, 0), "edit");
        String id = edit ? CollectionsKt.getOrNull(path, 1) : CollectionsKt.getOrNull(path, 0);
        if (edit && id != null) {
            return new ResourceIds.DocumentEditDestination(id);
        }
        if (id != null) {
            return new ResourceIds.DocumentDestination(id);
        }
        return null;
    }

    private final ResourceIds parseNavigationTab(String tab) {
        if (tab != null) {
            switch (tab) {
                case "foundation":
                    return new ResourceIds.TabDestination(BottomTab.FOUNDATION);
                case "search":
                    return new ResourceIds.TabDestination(BottomTab.SEARCH);
                case "profile":
                    return new ResourceIds.TabDestination(BottomTab.PROFILE);
                case "the_explorers":
                    return new ResourceIds.TabDestination(BottomTab.TALBEREX);
                case "camera":
                    return new ResourceIds.TabDestination(BottomTab.CAMERA);
                case "community":
                    return new ResourceIds.TabDestination(BottomTab.COMMUNITY);
                case "setting":
                    return new ResourceIds.TabDestination(BottomTab.SETTINGS);
            }
        }
        return null;
    }

    private final ResourceIds parseSectionQuery(String query, boolean allowAll) {
        if (query != null && ye.k_2.C(query, "section=", false, 2, null)) {
            int startIndex = ye.k_2.N(query, "section=", 0, false, 6, null);
            int endIndex = ye.k_2.N(query, "&", startIndex, false, 4, null);
            if (endIndex <= 0) {
                endIndex = query.length();
            }
            String substring = query.substring(startIndex + 8, endIndex);
            return new ResourceIds.SectionDestination(substring);
        }
        return null;
    }

    static ResourceIds parseSectionQuery$default(DeepLinkParser deepLinkParser, String str, boolean z, int mask, Object obj) {
        if ((mask & 2) != 0) {
            z = false;
        }
        return deepLinkParser.parseSectionQuery(str, z);
    }

    private final ResourceIds parseUserId(String query) {
        if (query != null && ye.k_2.C(query, "id=", false, 2, null)) {
            int startIndex = ye.k_2.N(query, "id=", 0, false, 6, null);
            int endIndex = ye.k_2.N(query, "&", startIndex, false, 4, null);
            if (endIndex <= 0) {
                endIndex = query.length();
            }
            String substring = query.substring(startIndex + 3, endIndex);
            return new ResourceIds.UserDestination(substring);
        }
        return null;
    }

    public final ResourceIds parse(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        try {
            if (Intrinsics.areEqual(uri.getScheme(), "http") || Intrinsics.areEqual(uri.getScheme(), "https")) {
                return parseWebUri(uri);
            }
            return parseAppUri(uri);
        } catch (Exception e) {
            return null;
        }
    }
}
