// Replaces ScrollablePanel of the ScrollablePanel library (com.kelin.scrollablepanel:library, served by no registry), on androidx RecyclerView.
package com.kelin.scrollablepanel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose first row and first column stay in place: cell (0,0) is pinned, row 0 is a horizontal header list,
 * each further row is its pinned cell (r,0) plus a horizontal list, and all horizontal lists scroll together.
 */
public class ScrollablePanel extends FrameLayout {
    private PanelAdapter panelAdapter;
    private final FrameLayout firstItem;
    private final CellAdapter headerAdapter = new CellAdapter(0);
    private final RowAdapter rowAdapter = new RowAdapter();
    private final RecyclerView.RecycledViewPool cellPool = new RecyclerView.RecycledViewPool();
    private final List<RecyclerView> cellLists = new ArrayList<>();
    private int firstPosition;
    private int firstOffset;

    private final RecyclerView.OnScrollListener syncListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx == 0) return;
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            firstPosition = manager.findFirstVisibleItemPosition();
            firstOffset = manager.findViewByPosition(firstPosition) == null ? 0
                    : manager.getDecoratedLeft(manager.findViewByPosition(firstPosition));
            for (RecyclerView list : cellLists) {
                if (list != recyclerView) scrollToCurrent(list);
            }
        }
    };

    public ScrollablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout header = new LinearLayout(context);
        firstItem = new FrameLayout(context);
        header.addView(firstItem);
        header.addView(newCellList(headerAdapter), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        panel.addView(header);
        RecyclerView rows = new RecyclerView(context);
        rows.setLayoutManager(new LinearLayoutManager(context));
        rows.setAdapter(rowAdapter);
        panel.addView(rows, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(panel);
    }

    public void setPanelAdapter(PanelAdapter panelAdapter) {
        this.panelAdapter = panelAdapter;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (panelAdapter == null) return;
        firstItem.removeAllViews();
        RecyclerView.ViewHolder holder = panelAdapter.onCreateViewHolder(firstItem, panelAdapter.getItemViewType(0, 0));
        panelAdapter.onBindViewHolder(holder, 0, 0);
        firstItem.addView(holder.itemView);
        headerAdapter.notifyDataSetChanged();
        rowAdapter.notifyDataSetChanged();
    }

    private RecyclerView newCellList(CellAdapter adapter) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setRecycledViewPool(cellPool);
        list.setAdapter(adapter);
        list.addOnScrollListener(syncListener);
        cellLists.add(list);
        return list;
    }

    private void scrollToCurrent(RecyclerView list) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(firstPosition, firstOffset);
    }

    /** The cells (row, 1..columns-1) of one row. */
    private class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int row;

        CellAdapter(int row) {
            this.row = row;
        }

        @Override
        public int getItemCount() {
            return panelAdapter == null ? 0 : panelAdapter.getColumnCount() - 1;
        }

        @Override
        public int getItemViewType(int position) {
            return panelAdapter.getItemViewType(row, position + 1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return panelAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            panelAdapter.onBindViewHolder(holder, row, position + 1);
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final FrameLayout firstCell;
        final RecyclerView cells;
        final CellAdapter cellAdapter;
        RecyclerView.ViewHolder firstHolder;
        int firstType;

        RowHolder(LinearLayout itemView, FrameLayout firstCell, RecyclerView cells, CellAdapter cellAdapter) {
            super(itemView);
            this.firstCell = firstCell;
            this.cells = cells;
            this.cellAdapter = cellAdapter;
        }
    }

    /** The rows 1..rows-1 below the header row. */
    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public int getItemCount() {
            return panelAdapter == null ? 0 : panelAdapter.getRowCount() - 1;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout rowView = new LinearLayout(parent.getContext());
            rowView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            FrameLayout firstCell = new FrameLayout(parent.getContext());
            rowView.addView(firstCell);
            CellAdapter cellAdapter = new CellAdapter(0);
            RecyclerView cells = newCellList(cellAdapter);
            rowView.addView(cells, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            return new RowHolder(rowView, firstCell, cells, cellAdapter);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            int row = position + 1;
            int viewType = panelAdapter.getItemViewType(row, 0);
            if (holder.firstHolder == null || holder.firstType != viewType) {
                holder.firstCell.removeAllViews();
                holder.firstType = viewType;
                holder.firstHolder = panelAdapter.onCreateViewHolder(holder.firstCell, viewType);
                holder.firstCell.addView(holder.firstHolder.itemView);
            }
            panelAdapter.onBindViewHolder(holder.firstHolder, row, 0);
            holder.cellAdapter.row = row;
            holder.cellAdapter.notifyDataSetChanged();
            scrollToCurrent(holder.cells);
        }
    }
}
