/*
 * Binds the document map item. bind looks up five children in a fixed order and fails on the first
 * one that is absent. Three of them are kept as public fields: the map image, the city text and
 * the pin. The separator and the other localisation text must exist but are not exposed. inflate
 * builds the layout and delegates to bind, and getRoot returns the ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.talberex.R;

public final class ItemDocumentMapBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView documentImageMap;

  @NonNull
  public final AppCompatTextView documentTextLocalisationCity;

  @NonNull
  public final ImageView pinMap;

  /**
   * Only bind calls this, after all five lookups succeeded, so every stored reference is non-null.
   */
  private ItemDocumentMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView documentImageMap, @NonNull View documentMapSeparator,
      @NonNull AppCompatTextView documentTextLocalisation,
      @NonNull AppCompatTextView documentTextLocalisationCity, @NonNull ImageView pinMap) {
    this.rootView = rootView;
    this.documentImageMap = documentImageMap;
    this.documentTextLocalisationCity = documentTextLocalisationCity;
    this.pinMap = pinMap;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the returned view the layout root that bind casts, not the
    // parent. Attaching, when requested, is done next through addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_document_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentMapBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    // Any failed lookup breaks out of this block with id left at that child's ID.
    missingId: {
      id = R.id.documentImageMap;
      ImageView documentImageMap = ViewBindings.findChildViewById(rootView, id);
      if (documentImageMap == null) {
        break missingId;
      }

      id = R.id.documentMapSeparator;
      View documentMapSeparator = ViewBindings.findChildViewById(rootView, id);
      if (documentMapSeparator == null) {
        break missingId;
      }

      id = R.id.documentTextLocalisation;
      AppCompatTextView documentTextLocalisation = ViewBindings.findChildViewById(rootView, id);
      if (documentTextLocalisation == null) {
        break missingId;
      }

      id = R.id.documentTextLocalisationCity;
      AppCompatTextView documentTextLocalisationCity = ViewBindings.findChildViewById(rootView, id);
      if (documentTextLocalisationCity == null) {
        break missingId;
      }

      id = R.id.pinMap;
      ImageView pinMap = ViewBindings.findChildViewById(rootView, id);
      if (pinMap == null) {
        break missingId;
      }

      // This cast succeeds only when the layout root is a ConstraintLayout.
      return new ItemDocumentMapBinding((ConstraintLayout) rootView, documentImageMap,
          documentMapSeparator, documentTextLocalisation, documentTextLocalisationCity, pinMap);
    }
    // If only pinMap is absent, the first four lookups pass, id is left at R.id.pinMap and the
    // message names <package>:id/pinMap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
