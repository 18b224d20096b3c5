package com.talberex.common.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import app.di.withContext
import app.support.ViewUtils
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.util.FixedPreloadSizeProvider
import java.util.Collections

class InfiniteRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var loadingListener: EndlessScrollListener? = null
    private var autoPlayListener: AutoPlayScrollListener? = null

    private var pageOffset = 0
    private val urls = mutableListOf<String>()

    override fun onDetachedFromWindow() {
        u()
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setHasFixedSize(true)
    }

    fun addAutoPlayListener(callback: (Unit) -> Unit) {
        autoPlayListener = AutoPlayScrollListener(callback)
        l(autoPlayListener!!)
    }

    fun <T> submitItems(items: List<T>, tag: String?) {
        (adapter as? InfiniteAdapter<T>)?.let {
            it.addItems(items)
            it.setShowFooter(items.isNotEmpty())
        }
        loadingListener?.setTag(tag)
        loadingListener?.setEnabled(items.isNotEmpty())
        loadingListener?.setLoading(false)
    }

    fun addUrls(urls: MutableList<String>) {
        this.urls.addAll(urls)
    }

    fun initInfiniteScroll(
        visibleThreshold: Int = 5,
        pageOffset: Int = 0,
        width: Int = 1080,
        height: Int = 1080,
        callback: (String) -> Unit
    ) {
        loadingListener = ClickableItem(visibleThreshold, callback)

        this.pageOffset = pageOffset

        val sizeProvider = FixedPreloadSizeProvider<String>(width, height)
        val preLoadProvider = PreloadProvider(width, height)

        val preloader = RecyclerViewPreloader(withContext(context), preLoadProvider, sizeProvider, 10)
        l(loadingListener as RecyclerView.OnScrollListener)
    }

    fun pauseAutoPlay() {
        autoPlayListener?.getCurrentPlayer()?.onVisibilityChanged(false)
    }

    fun resumeAutoPlay() {
        autoPlayListener?.getCurrentPlayer()?.onResume()
    }

    fun showLoadingState(visible: Boolean, tag: String? = null) {
        loadingListener?.setTag(tag)
        loadingListener?.setEnabled(visible)
        loadingListener?.setLoading(false)
    }

    // Adapter positions are shifted by pageOffset relative to the url list
    private inner class PreloadProvider(private val width: Int, private val height: Int) :
        ListPreloader.PreloadModelProvider<String> {

        override fun getPreloadItems(position: Int): List<String> {
            val item: String? = urls.getOrNull(position - pageOffset)
            return if (item != null && item.isNotEmpty()) Collections.singletonList(item) else Collections.emptyList()
        }

        override fun getPreloadRequestBuilder(item: String): RequestBuilder<*> {
            val dpToPixel = ViewUtils.dpToPixel(context, 4)
            return withContext(context).w(item).d0(width, height).w1(
                p2.i_2(),
                p2.z_2(dpToPixel)
            )
        }
    }

}
