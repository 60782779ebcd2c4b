/*
 * Wraps another ListAdapter whose items are PersonPojo and inserts a header row before each run of
 * items sharing the same first-letter value. updateSessionCache maps the combined position space:
 * sectionPositions maps header positions to section names and itemPositions maps item positions to
 * indices in the wrapped adapter. The maps are rebuilt in the constructor and whenever the wrapped
 * adapter reports a change, and every position-based method checks them, answering for headers
 * itself and delegating other positions to the wrapped adapter. It also records which header view
 * shows which section, for a pinned header view, and routes clicks.
 */
package cn.com.quarelor.ldbook.adapter;

import android.database.DataSetObserver;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionListAdapter extends BaseAdapter implements ListAdapter, AdapterView.OnItemClickListener {

    /**
     * Registered on the wrapped adapter so the position maps are rebuilt whenever its data changes
     * or is invalidated.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateSessionCache();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            updateSessionCache();
        }


    };
    /**
     * LinkedHashMap keeps insertion order, which is ascending position;
     * makeSectionInvisibleIfFirstInList relies on that to stop early.
     */
    private final Map<Integer, String> sectionPositions = new LinkedHashMap<Integer, String>();
    private final Map<Integer, Integer> itemPositions = new LinkedHashMap<Integer, Integer>();
    /**
     * Keyed by view identity, so a recycled header view replaces its old section name rather than
     * adding a second entry.
     */
    private final Map<View, String> currentViewSections = new HashMap<View, String>();
    private final ListAdapter linkedAdapter;
    protected final LayoutInflater inflater;
    /**
     * The wrapped adapter's type count plus one; the extra, last type index is used for headers.
     */
    private int viewTypeCount;
    private View transparentSectionView;

    private AdapterView.OnItemClickListener linkedListener;


    public SectionListAdapter(final LayoutInflater inflater, final ListAdapter linkedAdapter) {
        this.linkedAdapter = linkedAdapter;
        this.inflater = inflater;
        linkedAdapter.registerDataSetObserver(dataSetObserver);
        updateSessionCache();
    }

    /**
     * Null-safe comparison so items whose first letter is null group under one header.
     */
    private boolean isTheSame(final String str1, final String str2) {
        if (str1 == null) {
            return str2 == null;
        } else {
            return str1.equals(str2);
        }
    }

    /**
     * Example with first letters A, A, B: i=0 adds header 0 "A" and item 1→0; i=1 adds item 2→1;
     * i=2 adds header 3 "B" and item 4→2, giving 5 rows. Every wrapped item must be a PersonPojo
     * or the cast fails.
     */
    private synchronized void updateSessionCache() {
        sectionPositions.clear();
        itemPositions.clear();
        viewTypeCount = linkedAdapter.getViewTypeCount() + 1;
        String lastSection = null;
        int sectionCount = 0;
        for (int i = 0, size = linkedAdapter.getCount(); i < size; i++) {
            final String sectionName = ((PersonPojo) linkedAdapter.getItem(i)).getFirstLatter();
            if (!isTheSame(lastSection, sectionName)) {
                sectionPositions.put(sectionCount, sectionName);
                sectionCount++;
                lastSection = sectionName;
            }
            itemPositions.put(sectionCount, i);
            sectionCount++;
        }
    }

    @Override
    public synchronized int getCount() {
        return sectionPositions.size() + itemPositions.size();
    }

    @Override
    public synchronized Object getItem(final int position) {
        if (isSection(position)) {
            // For a header, the item returned is the section name String, not a PersonPojo.
            return sectionPositions.get(position);
        } else {
            return linkedAdapter.getItem(getLinkedPosition(position));
        }
    }

    public synchronized boolean isSection(final int position) {
        return sectionPositions.containsKey(position);
    }

    public synchronized String getSectionName(final int position) {
        if (isSection(position)) {
            return sectionPositions.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(final int position) {
        if (isSection(position)) {
            // A header's id is derived from its section name's hashCode.
            return sectionPositions.get(position).hashCode();
        } else {
            return linkedAdapter.getItemId(getLinkedPosition(position));
        }
    }

    /**
     * Only meaningful for non-header positions; header positions have no entry in itemPositions.
     */
    protected Integer getLinkedPosition(final int position) {
        return itemPositions.get(position);
    }

    @Override
    public int getItemViewType(final int position) {
        if (isSection(position)) {
            return viewTypeCount - 1;
        } else {
            return linkedAdapter.getItemViewType(getLinkedPosition(position));
        }
    }

    private View getSectionView(final View convertView, final String sectionName) {
        View result = convertView;
        // ListView only passes a convertView of the same view type, so a recycled header arrives
        // as a TextView created by createNewSectionView.
        if (convertView == null) {
            result = createNewSectionView();
        }
        setSectionText(sectionName, result);
        // Records which section this view now shows, for makeSectionInvisibleIfFirstInList.
        replaceSectionViewsInMaps(sectionName, result);
        return result;
    }

    protected void setSectionText(final String sectionName, final View sectionView) {
        final TextView textView = (TextView) sectionView;
        // The three leading spaces act as left padding for the header text.
        textView.setText("   " + sectionName);
    }

    protected synchronized void replaceSectionViewsInMaps(final String sectionName, final View sectionView) {
        if (currentViewSections.containsKey(sectionView)) {
            currentViewSections.remove(sectionView);
        }
        currentViewSections.put(sectionView, sectionName);
    }

    protected View createNewSectionView() {
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtil.convertDIP2PX(30));
        final TextView textView = new TextView(inflater.getContext());
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.bg));
        textView.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.text_dark));
        return textView;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result = convertView;
        if (isSection(position)) {
            result = getSectionView(convertView, sectionPositions.get(position));
        } else {
            // Non-header rows are drawn by the wrapped adapter at its own index.
            result = linkedAdapter.getView(getLinkedPosition(position), convertView, parent);
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public boolean hasStableIds() {
        return linkedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return linkedAdapter.isEmpty();
    }

    /**
     * Outside observers are registered on the wrapped adapter directly, so they hear the same
     * change notifications that rebuild the maps.
     */
    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        linkedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        linkedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return linkedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(final int position) {
        if (isSection(position)) {
            // Headers report enabled, so they receive clicks and onItemClick sends them to
            // sectionClicked.
            return true;
        } else {
            return linkedAdapter.isEnabled(getLinkedPosition(position));
        }
    }

    /**
     * Hides the first matching header view found while iterating the map and shows all others; if
     * itemPosition is not a header, thisSection is null and every tracked view is shown. Then it
     * writes into the transparent view each header name at a position up to itemPosition + 1, so
     * it ends with the last of them. Example: headers at 0 "A" and 3 "B", itemPosition 2 writes A
     * then B, leaving B.
     */
    public void makeSectionInvisibleIfFirstInList(final int itemPosition) {
        final String thisSection = getSectionName(itemPosition);
        boolean firstAtListFound = false;
        for (final Map.Entry<View, String> entry : currentViewSections.entrySet()) {
            if (entry.getValue().equals(thisSection) && !firstAtListFound) {
                entry.getKey().setVisibility(View.INVISIBLE);
                firstAtListFound = true;
            } else {
                entry.getKey().setVisibility(View.VISIBLE);
            }
        }
        for (final Map.Entry<Integer, String> entry : sectionPositions.entrySet()) {
            if (entry.getKey() > itemPosition + 1) {
                break;
            } else {
                setSectionText(entry.getValue(), getTransparentSectionView());

            }
        }
    }

    /**
     * Created lazily once and then reused; this class only sets its text and never attaches it to
     * a layout.
     */
    public synchronized View getTransparentSectionView() {
        if (transparentSectionView == null) {
            transparentSectionView = createNewSectionView();
        }
        return transparentSectionView;
    }

    /**
     * Header clicks go to sectionClicked; other clicks are forwarded with the wrapped adapter's
     * position, while the id is passed through unchanged.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (isSection(position)) {
            sectionClicked(getSectionName(position));
        } else if (linkedListener != null) {
            linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
        }
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    protected void sectionClicked(final String section) {
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        this.linkedListener = listener;
    }


}
