/*
 * Builds image URLs by appending an id to one of two base URLs, which are read from AppPreferences
 * when the class loads and can be replaced through the setters. Every overload that takes a size
 * or width goes through buildUrl, which rounds the width up to an ImageSize bucket, caps it at an
 * optional maximum and appends width, blur and banner query parameters. The document variants use
 * an explicit blur override when one is given, and otherwise blur when UserSession says the
 * document cannot be viewed. The $default methods substitute default values for the arguments
 * whose mask bit is set.
 */
package com.talberex.common.network;

import com.talberex.common.models.Document;
import com.talberex.common.models.User;

import app.di2.AppPreferences;

import app.support.UserSession;

public final class ImageUrls {
    public static final ImageUrls INSTANCE = new ImageUrls();

    /**
     * Both base URLs are static and shared by all callers, so a setter call changes every URL
     * built after it.
     */
    private static String imageBaseUrl;
    private static String userImageBaseUrl;

    static {
        AppPreferences preferences = AppPreferences.INSTANCE;
        imageBaseUrl = preferences.getImageBaseUrl();
        userImageBaseUrl = preferences.getUserImageBaseUrl();
    }

    private ImageUrls() {}

    /**
     * Example: id "a1", width 500, maxSize XSMALL, blur true gives base +
     * "a1?width=360&mode=blur", because 500 falls in the SMALL bucket (540) and is then capped to
     * 360. A null width adds no width parameter, so a later blur or banner flag starts the query
     * with "?".
     */
    private static String buildUrl(String id, String baseUrl, Integer width, ImageSize maxSize, boolean blur, boolean banner) {
        String url = baseUrl + id;
        if (width != null) {
            int w = width;
            // Map the requested width to the size bucket that covers it
            ImageSize cacheSize;
            // The bucket bounds here are written out separately from the enum widths, so changing
            // an ImageSize width does not move these ranges. Each enum width lands in its own
            // bucket, so passing size.getWidth() returns that same size unless a cap applies.
            if (w >= 0 && w <= 128) {
                cacheSize = ImageSize.XXSMALL;
            } else if (w >= 0 && w <= 360) {
                cacheSize = ImageSize.XSMALL;
            } else if (w >= 361 && w <= 540) {
                cacheSize = ImageSize.SMALL;
            } else if (w >= 541 && w <= 800) {
                cacheSize = ImageSize.MEDIUM;
            } else if (w >= 801 && w <= 1080) {
                cacheSize = ImageSize.LARGE;
            } else {
                cacheSize = ImageSize.XLARGE;
            }
            int cacheW = cacheSize.getWidth();
            // The cap applies only when the bucket is wider than maxSize; a maxSize larger than
            // the bucket has no effect.
            if (maxSize != null && cacheW > maxSize.getWidth()) {
                cacheW = maxSize.getWidth();
            }
            url += "?width=" + cacheW;
        }
        if (blur) {
            // If both blur and banner are set, two separate mode parameters are appended.
            url += (url.contains("?") ? "&" : "?") + "mode=blur";
        }
        if (banner) {
            url += (url.contains("?") ? "&" : "?") + "mode=banner";
        }
        return url;
    }

    public static String userImageUrl(User user, ImageSize size) {
        return userImageUrl(user, size, null);
    }

    public static String userImageUrl(User user, ImageSize size, ImageSize maxSize) {
        // The user-image base URL is used here; every other builder uses the general image base
        // URL.
        return buildUrl(user.getId(), userImageBaseUrl, size.getWidth(), maxSize, false, false);
    }

    // Applies the default arguments selected by the mask bits
    public static String userImageUrl$default(ImageUrls urls, User user, ImageSize size, ImageSize maxSize, int mask,
            Object marker) {
        // Bit 4 marks the third parameter, maxSize, which defaults to null. Because the target
        // method is static, urls is never dereferenced.
        return urls.userImageUrl(user, size, (mask & 4) != 0 ? null : maxSize);
    }

    public static String imageUrl(String id, ImageSize size) {
        return imageUrl(id, size, null);
    }

    public static String imageUrl(String id, ImageSize size, ImageSize maxSize) {
        return buildUrl(id, imageBaseUrl, size.getWidth(), maxSize, false, false);
    }

    // Applies the default arguments selected by the mask bits
    public static String imageUrl$default(ImageUrls urls, String id, ImageSize size, ImageSize maxSize, int mask,
            Object marker) {
        return urls.imageUrl(id, size, (mask & 4) != 0 ? null : maxSize);
    }

    public static String imageUrlForDocument(Document document, ImageSize size) {
        return imageUrlForDocument(document, size, null, null, false);
    }

    public static String imageUrlForDocument(Document document, ImageSize size, ImageSize maxSize, Boolean blurOverride) {
        return imageUrlForDocument(document, size, maxSize, blurOverride, false);
    }

    public static String imageUrlForDocument(Document document, ImageSize size, ImageSize maxSize, Boolean blurOverride,
            boolean banner) {
        // Without an override, the image is blurred exactly when the current session cannot view
        // the document.
        boolean blur = blurOverride != null ? blurOverride.booleanValue() : !UserSession.INSTANCE.canView(document);
        return buildUrl(document.getId(), imageBaseUrl, size.getWidth(), maxSize, blur, banner);
    }

    // Applies the default arguments selected by the mask bits
    public static String imageUrlForDocument$default(ImageUrls urls, Document document, ImageSize size,
            ImageSize maxSize, Boolean blurOverride, boolean banner, int mask, Object marker) {
        // Bit 8 resets blurOverride to null, so the session check decides blur, and bit 0x10 turns
        // banner off.
        return urls.imageUrlForDocument(document, size, (mask & 4) != 0 ? null : maxSize,
                (mask & 8) != 0 ? null : blurOverride, (mask & 0x10) != 0 ? false : banner);
    }

    public static String imageUrlForDocument(Document document, Integer width, ImageSize maxSize) {
        return imageUrlForDocument(document, width, maxSize, null, false);
    }

    public static String imageUrlForDocument(Document document, Integer width, ImageSize maxSize, Boolean blurOverride) {
        return imageUrlForDocument(document, width, maxSize, blurOverride, false);
    }

    public static String imageUrlForDocument(
            Document document,
            Integer width,
            ImageSize maxSize,
            Boolean blurOverride,
            boolean banner
    ) {
        // The width is passed through as given, so a null width produces a URL with no width
        // parameter.
        boolean blur = blurOverride != null ? blurOverride.booleanValue() : !UserSession.INSTANCE.canView(document);
        return buildUrl(document.getId(), imageBaseUrl, width, maxSize, blur, banner);
    }

    // Applies the default arguments selected by the mask bits
    public static String imageUrlForDocument$default(ImageUrls urls, Document document, Integer width,
            ImageSize maxSize, Boolean blurOverride, boolean banner, int mask, Object marker) {
        // Bit 2 defaults the width to LARGE, 1080, which maps back to the LARGE bucket.
        return urls.imageUrlForDocument(document,
                (mask & 2) != 0 ? Integer.valueOf(ImageSize.LARGE.getWidth()) : width,
                (mask & 4) != 0 ? null : maxSize, (mask & 8) != 0 ? null : blurOverride,
                (mask & 0x10) != 0 ? false : banner);
    }

    public static String imageUrlForDocument(Document document) {
        // Returns the bare image URL with no size parameter, no blur parameter and no session
        // check.
        return imageBaseUrl + document.getId();
    }

    public static void setUserImageBaseUrl(String baseUrl) {
        userImageBaseUrl = baseUrl;
    }

    public static void setImageBaseUrl(String baseUrl) {
        imageBaseUrl = baseUrl;
    }

    /**
     * Widths are in ascending order and match the upper bounds of the buckets in buildUrl.
     */
    public enum ImageSize {
        XXSMALL(128),
        XSMALL(360),
        SMALL(540),
        MEDIUM(800),
        LARGE(1080),
        XLARGE(1440);

        private final int width;

        ImageSize(int width) {
            this.width = width;
        }

        public final int getWidth() {
            return width;
        }
    }
}
