/*
 * Generic ItemListAdapter base whose subclasses return a Document for an index.
 */
package com.talberex.common.views;

import com.talberex.common.models.Document;

public abstract class PagedListBase<T> extends ItemListAdapter<T> {

    public PagedListBase() {
        super();
    }

    public abstract Document getItem(int index);
}
