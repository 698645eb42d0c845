package com.dalviza.melribex.view;

import android.widget.BaseAdapter;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list adapter over a list of objects of one class. Subclasses build the rows in getView; every
 * change to the list redraws the list view.
 */
public abstract class ObjectAdapter<T> extends BaseAdapter {

    /** The element class, so that getItems can return a typed array. */
    private final Class<T> type;

    public final List<T> items = new ArrayList<>();

    public ObjectAdapter(final Class<? super T> type) {
        this.type = (Class<T>) type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public final T getObject(final int position) {
        return items.get(position);
    }

    /**
     * A copy of the items as an array of the element class.
     */
    public final T[] getItems() {
        final T[] array = (T[]) Array.newInstance(type, items.size());
        return items.toArray(array);
    }

    public final void add(final T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /** Same as {@link #add(Object)}. */
    public final void addObject(final T item) {
        add(item);
    }

    public final void addAll(final Collection<? extends T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public final void addAll(final T[] newItems) {
        Collections.addAll(items, newItems);
        notifyDataSetChanged();
    }

    /** Same as {@link #addAll(Collection)}. */
    public final void addItems(final Collection<? extends T> newItems) {
        addAll(newItems);
    }

    /**
     * Replaces all items with the given ones.
     */
    public final void setItems(final Collection<? extends T> newItems) {
        items.clear();
        addAll(newItems);
    }

    public final void set(final int position, final T item) {
        items.set(position, item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first item equal to the given one; nothing happens if there is none.
     */
    public final void remove(final T item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public final void remove(final int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public final void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public final void sort(final Comparator<? super T> comparator) {
        Collections.sort(items, comparator);
        notifyDataSetChanged();
    }
}
