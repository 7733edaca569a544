/*
 * Backs an auto-complete list. The adapter shows a working copy, while originalList keeps every
 * candidate, and the shared filter rebuilds the copy from originalList on each query. Matching is
 * a case-insensitive substring test on String.valueOf(item).
 */
package com.pritalio.io.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动完成输入的候选项：保留包含所输入文字的项，maxMatch 大于 0 时最多保留 maxMatch 项
 */
public class SearchAdapter<T> extends ArrayAdapter<T> {
    private List<T> originalList;
    private int maxMatch;

    public SearchAdapter(Context context, int textViewResourceId, List<T> objects, int maxMatch) {
        // The adapter gets its own copy, so the clear() in publishResults never empties
        // originalList.
        super(context, textViewResourceId, new ArrayList<T>(objects));
        this.originalList = objects;
        this.maxMatch = maxMatch;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null query becomes the empty string, which every item contains. That yields the
            // first maxMatch items, or all of them when maxMatch is 0.
            String key = constraint == null ? "" : constraint.toString().toLowerCase();
            List<T> matched = new ArrayList<>();
            for (T item : originalList) {
                // The limit is checked before the next item. With maxMatch 1, the query "ap" and
                // the items Apple, grape, Apple matches and the loop then stops.
                if (maxMatch > 0 && matched.size() >= maxMatch) {
                    break;
                }
                if (String.valueOf(item).toLowerCase().contains(key)) {
                    matched.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matched;
            results.count = matched.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            addAll((List<T>) results.values);
            notifyDataSetChanged();
        }
    };
}
