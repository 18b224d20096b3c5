/*
 * Maps each item presentation style to a layout resource and a nominal width and height, plus a
 * height-to-width ratio; most entries derive the ratio, while a few pass it explicitly.
 */
package com.talberex.common.models

import com.talberex.R

/**
 * The default ratio is height / width, so VERTICAL gets 255 / 170 = 1.5 and FEED's -1 / -1 gives
 * 1.0.
 */
enum class DisplayType(val layout: Int, val width: Int, val height: Int, val ratio: Float = height.toFloat() / width) {
    VERTICAL(R.layout.item_template_vertical, 170, 255),
    LARGE(R.layout.item_template_large, 295, 192),
    SQUARE(R.layout.item_template_square, 200, 200),
    BANNER(R.layout.view_template_banner, 412, 230, 0.55825245F),
    NORMAL(R.layout.item_template_normal, 230, 130),
    FEED(R.layout.item_feed, -1, -1),
    PEOPLE(R.layout.item_search_popular_people, 110, 200),
    HIGHLIGHT(R.layout.view_template_highlight, -1, 500, 1.2135923F),
    NEWS(R.layout.item_template_news, -1, 192, 0.48979592F),
    NORMAL_DESCRIPTION(R.layout.item_template_normal_description, 230, 130),
    GRID(R.layout.view_template_grid, 192, 108),
    ACTIVITY(R.layout.view_template_activity, 392, 220),
    ORG(R.layout.item_template_organization, 392, 220)
}
