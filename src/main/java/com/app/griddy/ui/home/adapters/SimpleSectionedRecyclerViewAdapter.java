/*
 * setSections sorts the headers by their wrapped position and gives each a position in the
 * combined list, namely its wrapped position plus the number of headers sorted before it. It
 * stores them in a SparseArray keyed by that combined position. Every RecyclerView callback then
 * looks up the position it is given: a key that is present is a header, and any other position is
 * mapped back to the wrapped adapter's position by subtracting the headers at or before it. Only a
 * whole-set change of the wrapped adapter is relayed, as a full refresh of this list.
 */
package com.app.griddy.ui.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a list adapter and puts a header row before the item at each section's first position.
 * Headers use view type 0; the wrapped adapter's types are shifted up by one.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int SECTION_TYPE = 0;

    private final Context mContext;
    private final int mSectionResourceId;
    private final int mTextResourceId;
    private final RecyclerView.Adapter mBaseAdapter;
    // keyed by the header's position in this (sectioned) list
    private final SparseArray<Section> mSections = new SparseArray<>();

    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId,
                                              RecyclerView.Adapter baseAdapter) {
        mContext = context;
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        // Relays the wrapped adapter's data-set change so RecyclerView rebinds through this
        // adapter's shifted positions; the header positions themselves are left as setSections
        // placed them.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        /**
         * firstPosition is the wrapped adapter's position of the first item under this header.
         */
        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    public void setSections(Section[] sections) {
        mSections.clear();
        // Sorting is needed because the loop below adds each header's sorted index. Headers at
        // wrapped positions 3 and 0, left unsorted, would get combined positions 3 and 1, which is
        // wrong.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return a.firstPosition - b.firstPosition;
            }
        });
        for (int i = 0; i < sections.length; i++) {
            // Worked example: sorted firstPositions 0 and 3 give combined positions 0+0=0 and
            // 3+1=4. The list is then header, item0, item1, item2, header, item3. Two sections
            // with the same firstPosition, say 3 and 3, land at 4 and 5, so both headers sit
            // before item 3.
            sections[i].sectionedPosition = sections[i].firstPosition + i;
            // append suits here because the keys arrive in ascending order after the sort.
            mSections.append(sections[i].sectionedPosition, sections[i]);
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    /**
     * Counts the headers at or before the given combined position. valueAt walks keys in ascending
     * order, so the first larger header ends the count. With headers at 0 and 4, position 5 gives
     * offset 2 and wrapped position 3, and position 2 gives offset 1 and wrapped position 1.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset++;
        }
        return sectionedPosition - offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId);
        }
        // Undoes the +1 shift from getItemViewType, so a wrapped type 0 that arrives here as 1 is
        // created as 0.
        return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(mSections.get(position).title);
        } else {
            // A non-header position always had a wrapped view type plus one, never 0, so this
            // holder came from the wrapped adapter.
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // Each stored section adds exactly one header row.
        return mBaseAdapter.getItemCount() + mSections.size();
    }
}
