/*
 * Lays out a scrollable table of sampled objects. The first column holds each object's sample
 * code, the first row holds column names, and the body holds string values followed by action
 * columns. Callers hand in row headers, column headers and values. setColumnHeaderList appends the
 * action columns to the data columns, so the value columns must line up with each inner list of
 * valueList. getItemViewType maps a cell position to a type, onCreateViewHolder inflates a layout
 * for that type, and onBindViewHolder sends the cell to a setter. Each setter sizes the cell from
 * F_WIDTH, fills it and applies the highlight. Taps go to an AttrPanelAdapterListener, and the
 * delete and record dialogs call DataManageListener.objectDeleted.
 */
package com.pritalio.soil.monitoring.adapter.datamanage;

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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.kelin.scrollablepanel.library.PanelAdapter;
import com.pritalio.io.controls.AttrShowDialog;
import com.pritalio.io.controls.PhotoShowDialog;
import com.pritalio.io.data.DataManageListener;
import com.pritalio.io.data.FieldsManage;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.data.PhotoManage;
import com.pritalio.soil.monitoring.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttrPanelAdapter extends PanelAdapter {

    /**
     * Each map supplies F_SampleCode, F_PHOTONUM, F_ATTR_NUM and PK_ID, and entry i is drawn on
     * table row i + 1 because row 0 is the header row.
     */
    private List<Map<String, Object>> rowHeaderList = new ArrayList<>();
    /**
     * Each map supplies F_NAME and an Integer F_WIDTH, and entry i is drawn on table column i + 1
     * because column 0 holds the row headers.
     */
    private List<Map<String, Object>> columnHeaderList = new ArrayList<>();
    /**
     * Indexed as valueList[row - 1][column - 1]; only the data columns at the front of
     * columnHeaderList read from it.
     */
    private List<List<String>> valueList = new ArrayList<>();
    private Context context;
    /**
     * Table row (already offset by one) to highlight; -1 means none.
     */
    private int selectRow = -1;
    /**
     * The previous selectRow. A row is highlighted only when it equals selectRow and differs from
     * clickRow. Selecting the same row twice in a row therefore turns its highlight off, and it
     * stays off until another row is selected.
     */
    private int clickRow = -1;
    private static final int TITLE_TYPE = 0;
    private static final int ROW_HEADER_TYPE = 1;
    private static final int COLUMN_HEADER_TYPE = 2;
    private static final int VALUE_TYPE = 3;
    private static final int PHOTO_TYPE = 4;
    private static final int BTN_TYPE = 5;
    private static final int EDIT_TYPE = 6;
    private static final int VIEW_ATTR_TYPE = 7;

    private AttrPanelAdapterListener attrPanelAdapterListener;
    private DataManageListener mDataManageListener = null;
    /**
     * True when FieldsManage.getFields(0) returns an empty list; in that case the record column is
     * left out and getItemViewType uses the shorter layout.
     */
    private boolean isOnlyHeader = true;

    public AttrPanelAdapter(Context context, DataManageListener dataManageListener) {
        this.context = context;
        mDataManageListener = dataManageListener;
        // Fields are read once here, so later changes to them do not add or remove the record
        // column of this adapter.
        List<Map<String, Object>> fields = FieldsManage.getFields(0);
        if (fields.size() > 0) {
            isOnlyHeader = false;
        }
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show up on the next bind.
     */
    public void setRowHeaderList(List<Map<String, Object>> rowHeaderList) {
        this.rowHeaderList = rowHeaderList;
    }

    /**
     * Keeps the caller's list and appends to it, so the caller's list grows by three or four
     * entries. Calling this twice with the same list appends the action columns again. Example: 3
     * data columns with fields present become 7 entries, and getColumnCount returns 8. Widths are
     * layout pixels.
     */
    public void setColumnHeaderList(List<Map<String, Object>> columnHeaderList) {
        this.columnHeaderList = columnHeaderList;
        Map<String, Object> map;

        map = new HashMap<>();
        map.put("F_NAME", "照片");
        map.put("F_WIDTH", 100);
        this.columnHeaderList.add(map);

        // The record column exists only when there are fields, and it sits between the photo and
        // delete columns, matching the offsets in getItemViewType.
        if (!isOnlyHeader) {
            map = new HashMap<>();
            map.put("F_NAME", "记录");
            map.put("F_WIDTH", 100);
            this.columnHeaderList.add(map);
        }

        map = new HashMap<>();
        map.put("F_NAME", "删除");
        map.put("F_WIDTH", 100);
        this.columnHeaderList.add(map);

        map = new HashMap<>();
        map.put("F_NAME", "编辑");
        map.put("F_WIDTH", 100);
        this.columnHeaderList.add(map);
    }

    public void setValueList(List<List<String>> valueList) {
        this.valueList = valueList;
    }

    public void setAttrPanelAdapterListener(AttrPanelAdapterListener attrPanelAdapterListener) {
        this.attrPanelAdapterListener = attrPanelAdapterListener;
    }

    @Override
    public int getRowCount() {
        // One extra row for the column header row at index 0.
        return rowHeaderList.size() + 1;
    }

    @Override
    public int getColumnCount() {
        // One extra column for the row header column at index 0.
        return columnHeaderList.size() + 1;
    }

    /**
     * Takes a zero-based data index and stores the table row. Nothing is redrawn here, so the
     * caller must refresh the panel for the highlight to change.
     */
    public void selectRow(int row) {
        clickRow = selectRow;
        selectRow = row + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int row, int column) {
        // The corner cell (TITLE_TYPE) is left as inflated, with no text bound.
        int viewType = getItemViewType(row, column);
        switch (viewType) {
            case TITLE_TYPE:
                break;
            case ROW_HEADER_TYPE:
                setRowHeaderView(row, (HeaderViewHolder) viewHolder);
                break;
            case COLUMN_HEADER_TYPE:
                setColumnHeaderView(column, (HeaderViewHolder) viewHolder);
                break;
            case VALUE_TYPE:
                setValueView(row, column, (ValueViewHolder) viewHolder);
                break;
            case PHOTO_TYPE:
                setPhotoView(row, column, (PhotoViewHolder) viewHolder);
                break;
            case BTN_TYPE:
                setBtnView(row, column, (BtnViewHolder) viewHolder);
                break;
            case EDIT_TYPE:
                setEditTypeView(row, column, (BtnViewHolder) viewHolder);
                break;
            case VIEW_ATTR_TYPE:
                setViewAttrView(row, column, (ViewAttrViewHolder) viewHolder);
                break;
        }
    }

    @Override
    public int getItemViewType(int row, int column) {
        if (column == 0 && row == 0) {
            return TITLE_TYPE;
        } else if (column == 0) {
            return ROW_HEADER_TYPE;
        } else if (row == 0) {
            return COLUMN_HEADER_TYPE;
        } else if (column == getColumnCount() - 2) {
            return BTN_TYPE;
        } else if (column == getColumnCount() - 1) {
            return EDIT_TYPE;
        } else {
            if (isOnlyHeader) {
                if (column == getColumnCount() - 3) {
                    return PHOTO_TYPE;
                } else {
                    return VALUE_TYPE;
                }
            } else {
                if (column == getColumnCount() - 4) {
                    return PHOTO_TYPE;
                } else if (column == getColumnCount() - 3) {
                    return VIEW_ATTR_TYPE;
                } else {
                    return VALUE_TYPE;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The record column reuses the photo layout, delete and edit share the button layout, and
        // the corner and both header types share the header layout.
        switch (viewType) {
            case PHOTO_TYPE:
                return new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_photo, parent, false));
            case VIEW_ATTR_TYPE:
                return new ViewAttrViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_photo, parent, false));
            case VALUE_TYPE:
                return new ValueViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_value, parent, false));
            case BTN_TYPE:
            case EDIT_TYPE:
                return new BtnViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_btn, parent, false));
            default:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_recyclerview_header, parent, false));
        }
    }

    /**
     * 设置列名表头视图
     * @param column 当前绘制 HeaderViewHolder 的列索引值
     * @param headerViewHolder 被绘制的 HeaderViewHolder
     */
    private void setColumnHeaderView(int column, HeaderViewHolder headerViewHolder) {
        if ((columnHeaderList != null) && (column > 0)) {
            headerViewHolder.textView.setText(columnHeaderList.get(column - 1).get("F_NAME").toString());

            ViewGroup.LayoutParams lp = headerViewHolder.layout.getLayoutParams();
            // Copies the current width and height into LinearLayout params, then only the width is
            // replaced by the column's F_WIDTH.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp);
            llp.width = (int)columnHeaderList.get(column - 1).get("F_WIDTH");
            headerViewHolder.layout.setLayoutParams(llp);
        }
    }

    /**
     * 设置行名表头视图
     * @param row 当前绘制 HeaderViewHolder 的行索引值
     * @param headerViewHolder 被绘制的 HeaderViewHolder
     */
    private void setRowHeaderView(int row, HeaderViewHolder headerViewHolder) {
        if ((rowHeaderList != null) && (row > 0)) {
            headerViewHolder.textView.setText(rowHeaderList.get(row - 1).get("F_SampleCode").toString());
            // The tag carries the table row, so onRowClickListener reports data index + 1. Both
            // the text and its layout are tagged so a tap on either counts.
            headerViewHolder.textView.setTag(row);
            headerViewHolder.textView.setOnClickListener(onRowClickListener);
            headerViewHolder.layout.setTag(row);
            headerViewHolder.layout.setOnClickListener(onRowClickListener);

            // The same highlight test appears in every setter, so the whole row turns on or off
            // together.
            if (row == selectRow && row != clickRow) {
                headerViewHolder.layout
                        .setBackgroundColor(context.getResources().getColor(R.color.vw_color_Blue_Light));
                headerViewHolder.textView.setTextColor(context.getResources().getColor(R.color.vw_color_White));
            } else {
                headerViewHolder.layout
                        .setBackground(context.getResources().getDrawable(R.drawable.bg_recylerview_item));
                headerViewHolder.textView.setTextColor(context.getResources().getColor(R.color.vw_color_Gray_Dark));
            }
        }
    }

    /**
     * 设置照片列视图
     * @param row 当前绘制 PhotoViewHolder 的行索引值
     * @param column 当前绘制 PhotoViewHolder 的列索引值
     * @param photoViewHolder 被绘制的 PhotoViewHolder
     */
    private void setPhotoView(final int row, final int column, final PhotoViewHolder photoViewHolder) {
        if ((rowHeaderList != null) && (row > 0)) {

            // 设置 view 宽度
            ViewGroup.LayoutParams lp = photoViewHolder.layout.getLayoutParams();
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp);
            llp.width = (int)columnHeaderList.get(column - 1).get("F_WIDTH");
            photoViewHolder.layout.setLayoutParams(llp);

            // 设置内容
            int num = (int) rowHeaderList.get(row - 1).get("F_PHOTONUM");
            // When num is zero, the click listener a recycled holder kept from an earlier row is cleared.
            if (num > 0) {
                photoViewHolder.btnPhoto.setText("照片（" + num + "）");
                // Photos are loaded by PK_ID when the button is tapped, not at bind time, so the
                // dialog reflects the current store. If no photo comes back, nothing opens.
                photoViewHolder.btnPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> data = new ArrayList<>();
                        List<Map<String, Object>> photos = PhotoManage.getPhotoByID(
                                rowHeaderList.get(row - 1).get("PK_ID").toString(), true);
                        if (photos.size() > 0) {
                            for (Map<String, Object> photo : photos) {
                                data.add(photo.get("image").toString());
                            }

                            // Opens the viewer on the first image (index 0) from the collected
                            // "image" strings.
                            PhotoShowDialog photoShowDialog = new PhotoShowDialog(context, data, 0);
                            photoShowDialog.show();
                        }
                    }
                });
            } else {
                photoViewHolder.btnPhoto.setText("（无）");
                photoViewHolder.btnPhoto.setOnClickListener(null);
            }

            // 选中状态下的显示格式
            if (row == selectRow && row != clickRow) {
                photoViewHolder.layout
                        .setBackground(context.getResources().getDrawable(R.drawable.bg_attr_table_button_selected));
                photoViewHolder.btnPhoto.setTextColor(context.getResources().getColor(R.color.vw_color_White));
            } else {
                photoViewHolder.layout
                        .setBackground(context.getResources().getDrawable(R.drawable.bg_attr_table_button));
                photoViewHolder.btnPhoto.setTextColor(context.getResources().getColor(R.color.vw_color_Blue_Normal));
            }
        }
    }

    /**
     * 设置删除列视图
     * @param row 当前绘制 BtnViewHolder 的行索引值
     * @param column 当前绘制 BtnViewHolder 的列索引值
     * @param btnViewHolder 被绘制的 BtnViewHolder
     */
    private void setBtnView(final int row, final int column, final BtnViewHolder btnViewHolder) {
        if ((rowHeaderList != null) && (row > 0)) {
            // 设置 view 宽度
            ViewGroup.LayoutParams lp = btnViewHolder.layout.getLayoutParams();
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp);
            llp.width = (int)columnHeaderList.get(column - 1).get("F_WIDTH");
            btnViewHolder.layout.setLayoutParams(llp);

            // 设置内容
            Resources res = context.getResources();
            // A trash-can vector, tinted red, is rebuilt on every bind.
            VectorDrawableCompat vectorDrawableCompat =
                    VectorDrawableCompat.create(res, R.drawable.ic_trash_can_outline,
                            context.getTheme());
            vectorDrawableCompat.setTint(res.getColor(R.color.vw_color_Red_Light));
            btnViewHolder.btnDelete.setImageDrawable(vectorDrawableCompat);

            // 选中状态下的显示格式
            if (row == selectRow && row != clickRow) {
                btnViewHolder.layout
                        .setBackground(context.getResources().getDrawable(R.drawable.bg_attr_table_button_selected));
            } else {
                btnViewHolder.layout
                        .setBackground(context.getResources().getDrawable(R.drawable.bg_attr_table_button));
            }

            // 添加监听
            btnViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positive button starts with a null listener and gets its real listener
                    // after show(). getButton only returns the button once the dialog is shown,
                    // and a listener set this way replaces the built-in dismiss, which is why
                    // dismiss() is called by hand below.
                    AlertDialog alertDialog = new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("是否删除当前选中的对象？注意：将删除对象附带的位置信息和照片记录。")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", null)
                            .show();
                    View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View dialogInterface) {
                            // PK_ID of the tapped row is read when the button is pressed, from the
                            // row list current at that moment.
                            String oid = String.valueOf(rowHeaderList.get(row - 1).get("PK_ID"));
                            ObjectsManage.clearEditableAttr(oid);
                            // Tells the host the data changed so it can reload the table; this
                            // happens only if a DataManageListener was supplied.
                            if (mDataManageListener != null)
                                mDataManageListener.objectDeleted();
                            alertDialog.dismiss();
                        }
                    };
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
                }
            });
        }
    }

    /**
     * 设置属性记录列视图
     * @param row 当前绘制 ViewAttrViewHolder 的行索引值
     * @param column 当前绘制 ViewAttrViewHolder 的列索引值
     * @param viewAttrViewHolder 被绘制的 ViewAttrViewHolder
     */
    private void setViewAttrView(final int row, final int column, final ViewAttrViewHolder viewAttrViewHolder) {
        if ((rowHeaderList != null) && (row > 0)) {

            // 设置 view 宽度
            ViewGroup.LayoutParams lp = viewAttrViewHolder.layout.getLayoutParams();
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp);
            llp.width = (int)columnHeaderList.get(column - 1).get("F_WIDTH");
            viewAttrViewHolder.layout.setLayoutParams(llp);

            // 设置内容
            int num = (int) rowHeaderList.get(row - 1).get("F_ATTR_NUM");
            if (num > 0) {
                viewAttrViewHolder.btnViewAttr.setText("（" + num + "）");
                // Here the whole layout takes the tap, while the photo column listens on its text.
                viewAttrViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The record dialog is built for the row's PK_ID. Its OK button reports
                        // objectDeleted so the host can reload before the dialog closes.
                        AttrShowDialog.Builder autoAlertDialog
                                = new AttrShowDialog.Builder(context, rowHeaderList.get(row - 1).get("PK_ID").toString());
                        autoAlertDialog.setTitle("属性记录")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (mDataManageListener != null)
                                            mDataManageListener.objectDeleted();
                                        dialogInterface.dismiss();
                                    }
                                });
                        AttrShowDialog showDialog = autoAlertDialog.create();
                        showDialog.show();
                    }
                });
            } else {
                viewAttrViewHolder.btnViewAttr.setText("（无）");
                // A zero count shows "（无）" and clears any listener a recycled holder kept from an
                // earlier row.
                viewAttrViewHolder.layout.setOnClickListener(null);
            }

            // 选中状态下的显示格式
            if (row == selectRow && row != clickRow) {
                viewAttrViewHolder.layout
                        .setBackground(context.getResources().getDrawable(R.drawable.bg_attr_table_button_selected));
                viewAttrViewHolder.btnViewAttr.setTextColor(context.getResources().getColor(R.color.vw_color_White));
            } else {
                viewAttrViewHolder.layout
                        .setBackground(context.getResources().getDrawable(R.drawable.bg_attr_table_button));
                viewAttrViewHolder.btnViewAttr.setTextColor(context.getResources().getColor(R.color.vw_color_Blue_Normal));
            }
        }
    }

    /**
     * 设置编辑列视图
     * @param row 当前绘制 BtnViewHolder 的行索引值
     * @param column 当前绘制 BtnViewHolder 的列索引值
     * @param btnViewHolder 被绘制的 BtnViewHolder
     */
    private void setEditTypeView(final int row, final int column, BtnViewHolder btnViewHolder) {
        if ((rowHeaderList != null) && (row > 0)) {

            // 设置 view 宽度
            ViewGroup.LayoutParams lp = btnViewHolder.layout.getLayoutParams();
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp);
            llp.width = (int)columnHeaderList.get(column - 1).get("F_WIDTH");
            btnViewHolder.layout.setLayoutParams(llp);

            // 设置内容
            Resources res = context.getResources();
            // A pencil vector, tinted blue, goes into the same ImageView the delete column uses.
            VectorDrawableCompat vectorDrawableCompat =
                    VectorDrawableCompat.create(res, R.drawable.ic_pencil, context.getTheme());
            vectorDrawableCompat.setTint(res.getColor(R.color.vw_color_Blue_Normal));
            btnViewHolder.btnDelete.setImageDrawable(vectorDrawableCompat);

            // 选中状态下的显示格式
            if (row == selectRow && row != clickRow) {
                btnViewHolder.layout
                        .setBackground(context.getResources().getDrawable(R.drawable.bg_attr_table_button_selected));
            } else {
                btnViewHolder.layout
                        .setBackground(context.getResources().getDrawable(R.drawable.bg_attr_table_button));
            }

            // 添加监听
            btnViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the table row (data index + 1). A listener must be set before the
                    // icon is tapped, as it is called here without a null check.
                    attrPanelAdapterListener.rowEdit(row);
                }
            });
        }
    }

    /**
     * 设置值内容视图
     * @param row 当前绘制 ValueViewHolder 的行索引值
     * @param column 当前绘制 ValueViewHolder 的列索引值
     * @param valueViewHolder 被绘制的 ValueViewHolder
     */
    private void setValueView(int row, int column, ValueViewHolder valueViewHolder) {

        // 设置 view 宽度
        ViewGroup.LayoutParams lp = valueViewHolder.layout.getLayoutParams();
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(lp);
        llp.width = (int)columnHeaderList.get(column - 1).get("F_WIDTH");
        valueViewHolder.layout.setLayoutParams(llp);
        // Layout and text both carry the row tag, so a tap on either selects the row.
        valueViewHolder.layout.setTag(row);
        valueViewHolder.layout.setOnClickListener(onRowClickListener);

        // 设置内容
        String thisVal = valueList.get(row - 1).get(column - 1);
        valueViewHolder.textView.setText(thisVal);
        valueViewHolder.textView.setTag(row);
        valueViewHolder.textView.setOnClickListener(onRowClickListener);

        // 选中状态下的显示格式
        if (row == selectRow && row != clickRow) {
            valueViewHolder.layout
                    .setBackgroundColor(context.getResources().getColor(R.color.vw_color_Blue_Light));
            valueViewHolder.textView.setTextColor(context.getResources().getColor(R.color.vw_color_White));
        } else {
            valueViewHolder.layout
                    .setBackground(context.getResources().getDrawable(R.drawable.bg_recylerview_item));
            valueViewHolder.textView.setTextColor(context.getResources().getColor(R.color.vw_color_Gray));
        }
    }

    /**
     * Holds the photo column; btnPhoto is a TextView used as a button.
     */
    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public TextView btnPhoto;
        public LinearLayout layout;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            btnPhoto = itemView.findViewById(R.id.btn_photo);
            layout = itemView.findViewById(R.id.photo_layout);
        }
    }

    /**
     * Binds the same view ids as the photo holder because both inflate the same layout.
     */
    private static class ViewAttrViewHolder extends RecyclerView.ViewHolder {
        public TextView btnViewAttr;
        public LinearLayout layout;

        public ViewAttrViewHolder(View itemView) {
            super(itemView);
            btnViewAttr = itemView.findViewById(R.id.btn_photo);
            layout = itemView.findViewById(R.id.photo_layout);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textview);
            layout = itemView.findViewById(R.id.header_layout);
        }
    }

    private static class ValueViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public LinearLayout layout;

        public ValueViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textview);
            layout = itemView.findViewById(R.id.value_layout);
        }
    }

    /**
     * btnDelete holds the trash icon in the delete column and the pencil in the edit column.
     */
    private static class BtnViewHolder extends RecyclerView.ViewHolder {
        public ImageView btnDelete;
        public RelativeLayout layout;

        public BtnViewHolder(View itemView) {
            super(itemView);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            layout = itemView.findViewById(R.id.btn_layout);
        }
    }

    /**
     * Shared by row header and value cells. It reads the Integer row tag set at bind time and
     * ignores taps when no AttrPanelAdapterListener is set.
     */
    private View.OnClickListener onRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != attrPanelAdapterListener) {
                attrPanelAdapterListener.rowClick((int)v.getTag());
            }
        }
    };

}
