// Stand-in for the Mapbox Maps SDK (com.mapbox.mapboxsdk), which is not on the class path: its native
// renderer cannot run on the JVM. Only the members the app calls, doing plain work without network or native code.
package com.mapbox.mapboxsdk.plugins.localization;

/** A map label language: the name field of the map data that labels read. */
public final class MapLocale {

    public static final String LOCAL_NAME = "name";
    public static final String ENGLISH = "name_en";
    public static final String FRENCH = "name_fr";
    public static final String GERMAN = "name_de";
    public static final String SPANISH = "name_es";
    public static final String JAPANESE = "name_ja";
    public static final String RUSSIAN = "name_ru";
    public static final String CHINESE = "name_zh";

    public static final MapLocale UK = new MapLocale(ENGLISH);

    private final String mapLanguage;

    public MapLocale(String mapLanguage) {
        this.mapLanguage = mapLanguage;
    }

    public String getMapLanguage() {
        return mapLanguage;
    }
}
