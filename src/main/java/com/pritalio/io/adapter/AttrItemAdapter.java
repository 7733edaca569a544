/*
 * Feeds a ScrollablePanel grid of attribute records for one object. Row 0 holds column titles,
 * column 0 holds each record's F_INDEX, the inner cells come from valueList, and the last column
 * holds a delete button for each record. Callers fill the three lists through the setters; the
 * panel then calls getItemViewType, onCreateViewHolder and onBindViewHolder for each cell.
 * selectRow and the clickRow state drive one shared highlight across a row's header, value and
 * button cells. Confirming a delete removes the record through ObjectsManage and then notifies the
 * listener.
 */
package com.pritalio.io.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.kelin.scrollablepanel.library.PanelAdapter;
import com.pritalio.io.R;
import com.pritalio.io.data.ObjectsManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttrItemAdapter extends PanelAdapter {
    /**
     * One map per record: F_INDEX is shown as the row header and is passed to
     * ObjectsManage.deleteAttr. Panel row r uses entry r-1.
     */
    private List<Map<String, Object>> rowHeaderList = new ArrayList<>();
    /**
     * One map per column: F_NAME is the title, and F_WIDTH must hold an Integer because it is cast
     * to int to set the cell width.
     */
    private List<Map<String, Object>> columnHeaderList = new ArrayList<>();
    /**
     * Cell text indexed as [record][column], each index one less than the panel row and column.
     */
    private List<List<String>> valueList = new ArrayList<>();
    /**
     * selectRow is a panel row (record index plus one), and clickRow keeps its previous value so
     * that selecting the same row again turns the highlight off; -1 means none.
     */
    private int selectRow = -1;
    private int clickRow = -1;
    private Context context;
    /**
     * Passed together with the record's F_INDEX when a record is deleted.
     */
    private String objectId;

    private static final int TITLE_TYPE = 0;
    private static final int ROW_HEADER_TYPE = 1;
    private static final int COLUMN_HEADER_TYPE = 2;
    private static final int VALUE_TYPE = 3;
    private static final int BTN_TYPE = 4;

    private AttrPanelAdapterListener attrPanelAdapterListener;

    public AttrItemAdapter(Context context, String objectId) {
        this.context = context;
        this.objectId = objectId;
    }

    public void setRowHeaderList(List<Map<String, Object>> rowHeaderList) {
        this.rowHeaderList = rowHeaderList;
    }

    /**
     * Appends the delete-button column to the list passed in, so the caller's own list grows by
     * one. Its last entry always describes the button column, which is 100 wide.
     */
    public void setColumnHeaderList(List<Map<String, Object>> columnHeaderList) {
        this.columnHeaderList = columnHeaderList;
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("F_NAME", "删除");
        item.put("F_WIDTH", 100);
        this.columnHeaderList.add(item);
    }

    public void setValueList(List<List<String>> valueList) {
        this.valueList = valueList;
    }

    public void setAttrPanelAdapterListener() {

    }

    public void setAttrPanelAdapterListener(AttrPanelAdapterListener l) {
        attrPanelAdapterListener = l;
    }

    @Override
    public int getRowCount() {
        // Plus one for the header row.
        return rowHeaderList.size() + 1;
    }

    @Override
    public int getColumnCount() {
        // Plus one for the row-header column; the button column is already counted in
        // columnHeaderList.
        return columnHeaderList.size() + 1;
    }

    /**
     * 设置选中某行
     * @param row
     */
    public void selectRow(int row){
        // Example from the start state: selectRow(2) sets clickRow to -1 and selectRow to 3, so
        // panel row 3 is highlighted. Calling selectRow(2) again sets clickRow to 3 and selectRow
        // to 3, so the test row == selectRow && row != clickRow fails and no row is highlighted.
        // Nothing is redrawn here; cells show the new state when they are next bound.
        clickRow = selectRow;
        selectRow = row+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        // The TITLE_TYPE cell at (0,0) is created but given no content.
        switch (getItemViewType(row, column)) {
            case ROW_HEADER_TYPE:
                setRowHeaderView(row, (HeaderViewHolder) holder);
                break;
            case COLUMN_HEADER_TYPE:
                setColumnHeaderView(column, (HeaderViewHolder) holder);
                break;
            case VALUE_TYPE:
                setValueView(row, column, (ValueViewHolder) holder);
                break;
            case TITLE_TYPE:
                break;
            case BTN_TYPE:
                setBtnView(row, column, (BtnViewHolder) holder);
                break;
        }
    }

    @Override
    public int getItemViewType(int row, int column) {
        // The order of checks matters. Column 0 and row 0 are tested first, so the top cell of the
        // button column is a column header showing the delete title, and only rows 1 and up get
        // buttons.
        if (column == 0 && row == 0)
            return TITLE_TYPE;
        else if (column == 0)
            return ROW_HEADER_TYPE;
        else if (row == 0)
            return COLUMN_HEADER_TYPE;
        // 增加按钮列
        else if(column == getColumnCount()-1){
            return BTN_TYPE;
        }
        else
            return VALUE_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TITLE_TYPE:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_header, parent, false));
            case ROW_HEADER_TYPE:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_header, parent, false));
            case COLUMN_HEADER_TYPE:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_header, parent, false));
            case VALUE_TYPE:
                return new ValueViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_value, parent, false));
            case BTN_TYPE:
                return new BtnViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_btn, parent, false));
        }

        // Reached only for an unrecognised view type; it falls back to a value cell.
        return new ValueViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recyclerview_value, parent, false));
    }

    private void setColumnHeaderView(int column, final HeaderViewHolder viewHolder) {
        if (columnHeaderList != null && column > 0) {
            // Column 0 is the row-header column, hence column - 1.
            viewHolder.textView.setText(columnHeaderList.get(column - 1).get("F_NAME").toString());
            ViewGroup.LayoutParams lp = viewHolder.layout.getLayoutParams();
            // Copies the current params into LinearLayout params so that only the width changes.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp);
            llp.width = (int) columnHeaderList.get(column - 1).get("F_WIDTH");
            viewHolder.layout.setLayoutParams(llp);


        }
    }

    private void setRowHeaderView(int row, final HeaderViewHolder viewHolder) {
        if (rowHeaderList != null && row > 0) {
            viewHolder.textView.setText(rowHeaderList.get(row - 1).get("F_INDEX").toString());
            // The same highlight test is used in the value and button cells, so a whole row lights
            // up together.
            if (row == selectRow && row != clickRow) {
                viewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.vw_color_Blue_Light));
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.vw_color_White));
            } else {
                viewHolder.layout.setBackground(context.getResources().getDrawable(R.drawable.bg_recylerview_item));
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.vw_color_Gray_Dark));
            }
        }
    }

    private void setBtnView(final int row, int column, final BtnViewHolder viewHolder){
        if (rowHeaderList != null && row > 0) {
            ViewGroup.LayoutParams lp = viewHolder.layout.getLayoutParams();
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp);
            // For the button column, column - 1 is the entry added by setColumnHeaderList, so this
            // width is 100.
            llp.width = (int) columnHeaderList.get(column - 1).get("F_WIDTH");
            viewHolder.layout.setLayoutParams(llp);

            Resources resources = context.getResources();
            VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(resources, R.drawable.ic_trash_can_outline, context.getTheme());
            drawableCompat.setTint(resources.getColor(R.color.vw_color_Red_Light));
            viewHolder.btnDelete.setImageDrawable(drawableCompat);

            if (row == selectRow && row != clickRow) {
                viewHolder.layout.setBackground(context.getResources().getDrawable(R.drawable.bg_attr_table_button_selected));
            } else {
                viewHolder.layout.setBackground(context.getResources().getDrawable(R.drawable.bg_attr_table_button));
            }

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The only remaining record cannot be deleted; a toast is shown instead.
                    if (valueList.size() == 1) {
                        Toast.makeText(context, "调查对象最少有一条记录", Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = "是否删除当前选中的记录？";
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("提示")
                                .setMessage(msg)
                                .setNegativeButton("取消", null)
                                .setPositiveButton("确定", null)
                                .show();

                        View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // row is captured at bind time, so the record deleted is the one
                                // whose F_INDEX sat at row - 1 when the cell was bound. The
                                // adapter's own lists are not changed here; rowDeleteClick is the
                                // hook for the owner to reload them.
                                String index = String.valueOf(rowHeaderList.get(row - 1).get("F_INDEX"));
                                ObjectsManage.deleteAttr(objectId,index);

                                if(attrPanelAdapterListener!=null){
                                    attrPanelAdapterListener.rowDeleteClick();
                                }

                                alertDialog.dismiss();
                            }
                        };
                        // The button is fetched after show() because AlertDialog creates its
                        // buttons only when it is shown. Replacing the listener means the dialog
                        // closes through the explicit dismiss after the delete.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
                    }

                }
            });
        }
    }

    private void setValueView(final int row, int column, final ValueViewHolder viewHolder) {
        ViewGroup.LayoutParams lp = viewHolder.layout.getLayoutParams();
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp);
        llp.width = (int) columnHeaderList.get(column - 1).get("F_WIDTH");
        viewHolder.layout.setLayoutParams(llp);
        viewHolder.layout.setTag(row);

        // Never reached for the button column, so column - 1 stays within the data columns of each
        // valueList row.
        String thisVal = valueList.get(row - 1).get(column - 1);

        viewHolder.textView.setText(thisVal);
        viewHolder.textView.setTag(row);
        if (row == selectRow && row != clickRow) {
            viewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.vw_color_Blue_Light));
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.vw_color_White));
        } else {
            viewHolder.layout.setBackground(context.getResources().getDrawable(R.drawable.bg_recylerview_item));
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.vw_color_Gray));
        }

    }

    /**
     * Used for the title, row-header and column-header cells.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;

        public HeaderViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.textview);
            layout = (LinearLayout) view.findViewById(R.id.header_layout);
        }
    }

    private static class ValueViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;

        public ValueViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.textview);
            layout = (LinearLayout) view.findViewById(R.id.value_layout);
        }
    }

    private static class BtnViewHolder extends RecyclerView.ViewHolder {
        public ImageView btnDelete;
        public RelativeLayout layout;

        public BtnViewHolder(View view) {
            super(view);
            btnDelete = (ImageView) view.findViewById(R.id.btn_delete);
            layout = (RelativeLayout) view.findViewById(R.id.btn_layout);
        }
    }

    /**
     * Called after a confirmed delete has been passed to ObjectsManage.
     */
    public interface AttrPanelAdapterListener{

        void rowDeleteClick();
    }
}
