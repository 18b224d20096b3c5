package app.di;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;

import i2.j_2;

import p2.m_2;

public final class GlideRequestOptions extends y2.g_2 {

    @Override
    public GlideRequestOptions a(y2.a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions g(Class<?> type) {
        return (GlideRequestOptions) super.g(type);
    }

    @Override
    public GlideRequestOptions j(j_2 strategy) {
        return (GlideRequestOptions) super.j(strategy);
    }

    @Override
    public GlideRequestOptions k(m_2 strategy) {
        return (GlideRequestOptions) super.k(strategy);
    }

    @Override
    public GlideRequestOptions X() {
        return (GlideRequestOptions) super.X();
    }

    @Override
    public GlideRequestOptions Y() {
        return (GlideRequestOptions) super.Y();
    }

    @Override
    public GlideRequestOptions Z() {
        return (GlideRequestOptions) super.Z();
    }

    @Override
    public GlideRequestOptions a0() {
        return (GlideRequestOptions) super.a0();
    }

    @Override
    public <Y> GlideRequestOptions m0(g2.e_2<Y> option, Y value) {
        return (GlideRequestOptions) super.m0(option, value);
    }

    @Override
    public GlideRequestOptions n0(g2.c_2 key) {
        return (GlideRequestOptions) super.n0(key);
    }

    @Override
    public GlideRequestOptions o0(float multiplier) {
        return (GlideRequestOptions) super.o0(multiplier);
    }

    @Override
    public GlideRequestOptions p0(boolean flag) {
        return (GlideRequestOptions) super.p0(flag);
    }

    @Override
    public GlideRequestOptions q0(g2.Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.q0(transformation);
    }

    @Override
    public GlideRequestOptions w0(boolean flag) {
        return (GlideRequestOptions) super.w0(flag);
    }

    @Override
    public GlideRequestOptions d0(int width, int height) {
        return (GlideRequestOptions) super.d0(width, height);
    }

    @Override
    public GlideRequestOptions f0(int resourceId) {
        return (GlideRequestOptions) super.f0(resourceId);
    }

    @Override
    public GlideRequestOptions g0(Drawable drawable) {
        return (GlideRequestOptions) super.g0(drawable);
    }

    @Override
    public GlideRequestOptions h0(Priority priority) {
        return (GlideRequestOptions) super.h0(priority);
    }
}
