/*
 * Bundles one map layer with the objects that draw, inflate and project it, and forwards each call
 * to the matching one. The constructor hands the same Layer to both the renderer and the attribute
 * inflater, so attributes inflated from XML end up in the layer that draw renders.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import app.layer.Layer;
import app.model.Model;
import app.render.AttributeInflater;
import app.render.CanvasRenderer;
import app.render.Projector;

public class MapOverlay {

    private Layer layer;
    private CanvasRenderer canvasRenderer;
    private Projector projector;
    private AttributeInflater attributeInflater;

    public MapOverlay() {
        layer = new Layer();
        canvasRenderer = new CanvasRenderer(layer);
        projector = new Projector();
        attributeInflater = new AttributeInflater(layer);
    }

    public void draw(Canvas canvas) {
        canvasRenderer.draw(canvas);
    }

    public Layer getLayer() {
        if (layer == null) {
            layer = new Layer();
        }
        return layer;
    }

    public void inflate(Context context, AttributeSet attrs) {
        attributeInflater.inflate(context, attrs);
    }

    /**
     * The layer is passed on every call, together with the given width and height.
     */
    public Pair<Integer, Integer> project(int width, int height) {
        return projector.project(layer, width, height);
    }

    public void setCallback(CanvasRenderer.Callback callback) {
        canvasRenderer.setCallback(callback);
    }

    /**
     * Touches and the attached model go to the renderer, not to the layer.
     */
    public void dispatchTouch(MotionEvent motionEvent) {
        canvasRenderer.dispatchTouch(motionEvent);
    }

    public void attachModel(Model model) {
        canvasRenderer.attachModel(model);
    }
}
