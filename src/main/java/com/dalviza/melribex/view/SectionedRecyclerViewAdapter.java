package com.dalviza.melribex.view;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import com.annimon.stream.Stream;
import com.dalviza.melribex.Log;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Creates a RecyclerViewAdapter backed by multiple "Sections".
 *
 * <p/>To use, extend this class and then add Sections as needed.
 *
 * @param <VH> The ViewHolder to be used with this RecyclerView.
 */
public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<Section<?>> sections = new ArrayList<>();


    // Section API

    /**
     * A Section is a chunk of data backing the RecyclerView. Implement this to add new types of
     * datastructures to be contained by Sections.
     *
     * @param <T> The type of item that this Section contains.
     */
    public interface Section<T> {
        T getItem(int position) throws IndexOutOfBoundsException;

        int getItemCount();
    }

    /**
     * Section backed by a List.
     */
    public static class ListSection<T> implements Section<T> {

        public List<T> items;

        public ListSection() {
            this(new ArrayList<>());
        }

        private ListSection(List<T> items) {
            this.items = items;
        }

        @Override
        public final T getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public final int getItemCount() {
            // items is a public field and may be set to null. The count then reads as zero, but
            // getItem would fail.
            return (this.items != null) ? this.items.size() : 0;
        }
    }

    /**
     * Section backed by a Cursor.
     *
     * CAVEAT: You must supply this Section with a valid Cursor. You are responsible for calling {@link android.database.Cursor#close()} on the Cursor when it's no longer needed.
     */
    public static class CursorSection<T> implements Section<T> {

        public Cursor cursor = null;
        private Func1<Cursor, T> mapper;

        private CursorSection(Func1<Cursor, T> mapper) {
            this.mapper = mapper;
        }

        public CursorSection(Func1<Cursor, T> mapper, byte b) {
            this(mapper);
        }

        @Override
        public final int getItemCount() {
            // A missing or closed cursor reads as an empty section instead of throwing.
            return (this.cursor != null && !this.cursor.isClosed()) ? this.cursor.getCount() : 0;
        }


        @Override
        public final T getItem(int position) throws IndexOutOfBoundsException {
            // This moves the shared cursor, so the mapper must read the row immediately and must
            // not reposition the cursor.
            if (!cursor.moveToPosition(position)) {
                throw new IndexOutOfBoundsException("moveToPosition failed");
            }
            return this.mapper.call(cursor);
        }

    }


    /**
     * Wrap a Section in this class, allowing you to apply a size/item transformation as needed.
     */
    public static class SectionDecorator<T> implements Section<T> {

        public Section<T> delegate;
        public Func1<Section<T>, Integer> sizeFunction;
        public Func2<Section<T>, Integer, T> itemFunction;

        public SectionDecorator() {
            this(null);
        }

        public SectionDecorator(Section<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public final T getItem(int position) throws IndexOutOfBoundsException {
            // An unset delegate throws IllegalStateException, not the IndexOutOfBoundsException
            // that callers may expect.
            if (this.delegate == null) {
                throw new IllegalStateException("No delegate set");
            }
            // Without an itemFunction, positions pass straight through to the delegate.
            return (this.itemFunction == null) ? this.delegate.getItem(position) : this.itemFunction.call(this.delegate, position);
        }

        @Override
        public final int getItemCount() {
            if (this.delegate == null) {
                throw new IllegalStateException("No delegate set");
            }
            // A sizeFunction can report a different count than the delegate. Any itemFunction must
            // then handle every position below that count.
            return (this.sizeFunction == null) ? this.delegate.getItemCount() : this.sizeFunction.call(this.delegate);
        }


    }

    /**
     * Convenience method for a Section downcast
     *
     * @param <T> The data type of this section is
     * @param <S> The type of Section that you expect is here
     * @param sectionIndex Section to get
     * @return The Section with the given index
     * @throws IndexOutOfBoundsException
     */
    public final <T, S extends Section<T>> S getSection(int sectionIndex) throws IndexOutOfBoundsException {
        // The cast is unchecked, so a wrong S only fails with a ClassCastException where the
        // result is used.
        return (S) this.sections.get(sectionIndex);
    }

    /**
     * Clears all sections. Any Sections still referred to by the user of them may continue to be modified, but
     * will not be rendered.
     */
    public final void clearSections() {
        this.sections.clear();
        // A full refresh is required because every flat position is invalidated.
        notifyDataSetChanged();
    }

    /**
     * Add a section to the RecyclerView adapter
     *
     * @param section The section to add
     * @return the index of the section just added
     */
    public final int addSection(Section<?> section) {
        // Adding a section does not notify the adapter; callers must trigger a refresh themselves.
        sections.add(section);
        // Sections can only be appended or all cleared, so this index stays valid until
        // clearSections.
        return sections.size() - 1;
    }

    // RecyclerView API


    /**
     * Called when the RecyclerView Adapter wants to create / recycle a ViewHolder.
     * Used to select a ViewHolder based on the given SectionPosition.
     *
     * @param sectionIndex Along with sectionPosition, you can use this to pick a ViewHolder
     * @param sectionPosition Along with sectionIndex, you can use this to pick a ViewHolder
     * @return the item view type for this section position
     * @see SectionedRecyclerViewAdapter#getItemViewType(int)
     */
    public abstract int getSectionItemViewType(int sectionIndex, int sectionPosition);

    /**
     * Called when the RecyclerView needed to be rebound, this method will be passed the Section and
     * Position that needs bound, and includes the flattened position that is available in {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}
     *
     * @param viewHolder created view holder
     * @param sectionIndex index of the section
     * @param sectionPosition position of the item within the section
     * @param position flattened position among all sections
     */
    public abstract void bindItemViewHolder(VH viewHolder, int sectionIndex, int sectionPosition, int position);

    /**
     * Notifies that a single Section has changed.
     *
     * @param sectionIndex The index of the section that changed
     * @throws IndexOutOfBoundsException
     */
    public final void notifySectionChanged(int sectionIndex) throws IndexOutOfBoundsException {
        int startPosition = 0;
        // The section's start offset is the sum of the current counts of all sections before it.
        for (int i = 0; i < sectionIndex; i++) {
            startPosition += getSection(i).getItemCount();
        }
        Log.d("FG/SectionedRecyclerViewAdapter", "NotifyItemRangeChanged; position: " + startPosition + " to: " + getSection(sectionIndex).getItemCount());
        // The second argument is an item count, not an end position, and it uses the section's
        // count at the time of the call.
        notifyItemRangeChanged(startPosition, getSection(sectionIndex).getItemCount());
    }

    /**
     * Notifies that a single Section's item has changed.
     *
     * @param sectionIndex The index of the section that changed
     * @throws IndexOutOfBoundsException
     */
    public final void notifySectionItemChanged(int sectionIndex, int positionInSection) throws IndexOutOfBoundsException {
        int absolutePosition = 0;
        for (int i = 0; i < sectionIndex; i++) {
            absolutePosition += getSection(i).getItemCount();
        }
        // positionInSection is not checked against the section's size, so an oversized value
        // points into a later section.
        absolutePosition += positionInSection;
        notifyItemChanged(absolutePosition);
    }

    /**
     * Translates a flat position among all sections to a section index and a position within that section.
     *
     * @param position Position among all sections to translate
     * @return position (<sectionIndex, positionInSection>)
     * @throws IndexOutOfBoundsException
     */
    public final Pair<Integer, Integer> findSectionPosition(int position) throws IndexOutOfBoundsException {
        int currentPosition = 0, previousPosition = 0;

        int index = -1;
        // This walks every earlier section on each call, and it runs for every bind and view-type
        // lookup, so the cost grows with the number of sections.
        for (int i = 0; i < sections.size(); i++) {
            previousPosition = currentPosition;
            currentPosition += sections.get(i).getItemCount();
            // A section is chosen once the running total passes the flat position, so empty
            // sections are skipped. With sizes 3, 0 and 2, position 4 maps to section 2, position
            // 1.
            if (currentPosition > position) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            return Pair.create(index, position - previousPosition);
        } else {
            // Positions at or past the summed item count land here.
            throw new IndexOutOfBoundsException("position is not in the sections");
        }
    }

    /**
     * Given a flattened position among all sections, figure out the position within the Section that
     * the item lives.
     *
     * @param position Position among all sections
     * @return position within section
     * @throws IndexOutOfBoundsException
     */
    public final int getPositionInSection(int position) {
        return findSectionPosition(position).second;
    }


    // Adapter implementation

    @Override
    public final void onBindViewHolder(VH viewHolder, int position) {
        Pair<Integer, Integer> sectionPosition = this.findSectionPosition(position);
        bindItemViewHolder(viewHolder, sectionPosition.first, sectionPosition.second, position);
    }

    @Override
    public final int getItemViewType(int position) {
        Pair<Integer, Integer> pos = this.findSectionPosition(position);
        return getSectionItemViewType(pos.first, pos.second);
    }

    @Override
    public final long getItemId(int position) {
        Pair<Integer, Integer> pos = this.findSectionPosition(position);
        // Ids are the flat position, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }



    @Override
    public final int getItemCount() {
        if (sections != null && !sections.isEmpty()) {
            // This total must equal the sum used by findSectionPosition, or RecyclerView will ask
            // for positions that cannot be mapped.
            return Integer.valueOf(Stream.of(sections)
                    .map(section -> section.getItemCount())
                    .reduce((x, y) -> x + y)
                    .orElse(0));
        } else {
            return 0;
        }
    }
}
