/*
 * Localizes map labels after a style loads. It builds a LocalizationPlugin on the activity's map
 * view, the map and the just-loaded style, then picks a MapLocale from the device's default
 * locale. German, Spanish, French, Japanese, Portuguese, Russian and Chinese each get their own
 * label set, and Chinese is split further by whether the country is TW. Any other language uses
 * MapLocale.UK when the country is GB and the local-name labels otherwise. applyStyle passes a new
 * callback for each style change, so localization is redone for every style the map loads.
 */
package app.upload;

import app.di.ViewIds;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin;
import com.mapbox.mapboxsdk.plugins.localization.MapLocale;

final class StyleLoadedCallback implements Style.OnStyleLoaded {

	StyleLoadedCallback(MapboxMap mapboxMap, MapActivity activity, String styleUrl) {
		this.mapboxMap = mapboxMap;
		this.activity = activity;
	}

	final MapboxMap mapboxMap;
	final MapActivity activity;

	@Override
	public final void onStyleLoaded(Style it) {
		Intrinsics.checkNotNullParameter(it, "it");

		// Needs the MapView from the activity's view cache, and a new plugin is made for each
		// loaded style.
		LocalizationPlugin localizer = new LocalizationPlugin((MapView) activity.getCachedView(ViewIds.mapView), mapboxMap, it);

		Locale locale = Locale.getDefault();
		Intrinsics.checkNotNullExpressionValue(locale, "locale");
		MapLocale language;
		String languageCode = locale.getLanguage();
		if (languageCode != null) {
			// The switch groups codes by String.hashCode, and each case checks again with equals
			// because another string could share that hash. A hash match with a different string
			// falls back by country just as default does.
			switch (languageCode.hashCode()) {
				case 3201: {
					if (languageCode.equals("de")) {
						language = new MapLocale(MapLocale.GERMAN);
					} else {
						// Any language not matched above gets ENGLISH_UK when the country is "GB",
						// and DEFAULT otherwise.
						if (Intrinsics.areEqual(locale.getCountry(), "GB")) {
							language = MapLocale.UK;
						} else {
							language = new MapLocale(MapLocale.LOCAL_NAME);
						}
					}
					break;
				}

				case 3246: {
					if (languageCode.equals("es")) {
						language = new MapLocale(MapLocale.SPANISH);
					} else {
						// Same country fallback as in every other bucket when the hash matches but
						// the string is not es.
						if (Intrinsics.areEqual(locale.getCountry(), "GB")) {
							language = MapLocale.UK;
						} else {
							language = new MapLocale(MapLocale.LOCAL_NAME);
						}
					}
					break;
				}

				case 3276: {
					if (languageCode.equals("fr")) {
						language = new MapLocale(MapLocale.FRENCH);
					} else {
						if (Intrinsics.areEqual(locale.getCountry(), "GB")) {
							language = MapLocale.UK;
						} else {
							language = new MapLocale(MapLocale.LOCAL_NAME);
						}
					}
					break;
				}
				case 3383: {
					if (languageCode.equals("ja")) {
						language = new MapLocale(MapLocale.JAPANESE);
					} else {
						if (Intrinsics.areEqual(locale.getCountry(), "GB")) {
							language = MapLocale.UK;
						} else {
							language = new MapLocale(MapLocale.LOCAL_NAME);
						}
					}
					break;
				}

				case 3588: {
					if (languageCode.equals("pt")) {
						// Example: the locale pt_BR gives the language pt, which matches this
						// bucket and its equals check, so the labels use name_pt.
						language = new MapLocale("name_pt");
					} else {
						if (Intrinsics.areEqual(locale.getCountry(), "GB")) {
							language = MapLocale.UK;
						} else {
							language = new MapLocale(MapLocale.LOCAL_NAME);
						}
					}
					break;
				}

				case 3651: {
					if (languageCode.equals("ru")) {
						language = new MapLocale(MapLocale.RUSSIAN);
					} else {
						if (Intrinsics.areEqual(locale.getCountry(), "GB")) {
							language = MapLocale.UK;
						} else {
							language = new MapLocale(MapLocale.LOCAL_NAME);
						}
					}
					break;
				}

				case 3886: {
					if (languageCode.equals("zh")) {
						// zh_TW selects name_zh, while zh_CN or zh with no country selects
						// MapLocale.CHINESE.
						if (Intrinsics.areEqual(locale.getCountry(), "TW")) {
							language = new MapLocale("name_zh");
						} else {
							language = new MapLocale(MapLocale.CHINESE);
						}
					} else {
						if (Intrinsics.areEqual(locale.getCountry(), "GB")) {
							language = MapLocale.UK;
						} else {
							language = new MapLocale(MapLocale.LOCAL_NAME);
						}
					}
					break;
				}

				default: {
					// Example: en_GB has no case of its own and lands here, giving MapLocale.UK,
					// while en_US gets the local-name labels.
					if (Intrinsics.areEqual(locale.getCountry(), "GB")) {
						language = MapLocale.UK;
					} else {
						language = new MapLocale(MapLocale.LOCAL_NAME);
					}
				}
			}
		} else {
			// A null language code gets the same fallback, which depends only on the country.
			if (Intrinsics.areEqual(locale.getCountry(), "GB")) {
				language = MapLocale.UK;
			} else {
				language = new MapLocale(MapLocale.LOCAL_NAME);
			}
		}
		// Applies the chosen labels to the style that has just loaded.
		localizer.setMapLanguage(language);
	}
}
