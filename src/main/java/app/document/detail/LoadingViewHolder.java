/*
 * Loading-indicator row that spins its loader image without end once startRotation is called.
 * Views are looked up through a lazily filled id-to-view map. The running animator is kept in a
 * field so the next start can cancel it.
 */
package app.document.detail;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talberex.R;

import java.util.HashMap;

import kotlinx.android.extensions.LayoutContainer;

import kotlin.jvm.internal.Intrinsics;

public final class LoadingViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {

  private HashMap viewCache;
  private ObjectAnimator rotationAnimator;
  private final View containerView;

  public LoadingViewHolder(View containerView) {
    super(containerView);
    this.containerView = containerView;
  }

  @Override
  public View getContainerView() {
    return this.containerView;
  }

  /**
   * Caches findViewById results per id. A null result is stored but looked up again on the next
   * call. A null container returns null.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      View container = this.getContainerView();
      if (container == null) {
        return null;
      }

      view = container.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  /**
   * Each call cancels the previous animator, if any, then makes and starts a new one.
   */
  public final void startRotation() {
    if (this.rotationAnimator != null) {
      this.rotationAnimator.cancel();
    }
    // One turn is a rotation from 0 to 360 degrees. The repeat count -1 is ValueAnimator.INFINITE
    // and the repeat mode 1 is RESTART, so each 1000 ms turn starts again from 0. The accelerate
    // interpolator makes each turn speed up toward its end.
    ObjectAnimator imageViewObjectAnimator = ObjectAnimator.ofFloat((ImageView)this.findCachedView(R.id.imageLoader), "rotation", new float[]{(float)0, (float)360});
    Intrinsics.checkNotNullExpressionValue(imageViewObjectAnimator, "imageViewObjectAnimator");
    this.rotationAnimator = imageViewObjectAnimator;
    imageViewObjectAnimator.setRepeatCount(-1);
    imageViewObjectAnimator.setRepeatMode(1);
    imageViewObjectAnimator.setDuration(1000L);
    imageViewObjectAnimator.setInterpolator(new AccelerateInterpolator());
    imageViewObjectAnimator.start();
  }
}
