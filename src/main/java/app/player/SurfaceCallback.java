/*
 * Abstract surface callback that ignores surface creation and size changes, so subclasses must
 * implement only surfaceDestroyed.
 */
package app.player;

import android.view.SurfaceHolder;

abstract class SurfaceCallback implements SurfaceHolder.Callback{@Override public void surfaceCreated(SurfaceHolder holder){}@Override public void surfaceChanged(SurfaceHolder holder,int format,int width,int height){}}
