/*
 * Builds a dialog that shows the attribute records of one object, given by the oid string, as a
 * scrollable table with a title and optional confirm and cancel buttons. A caller sets up the
 * nested Builder with chained setters and then calls create. create inflates the layout, puts an
 * AttrItemAdapter into the ScrollablePanel and fills it through refreshData. refreshData reads the
 * records and the field definitions and turns each record into a row header and one display string
 * per field. It builds the column headers from the first record only. When the adapter reports a
 * deleted row, refreshData runs again and rebuilds all three lists.
 */
package com.pritalio.io.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kelin.scrollablepanel.library.ScrollablePanel;
import com.pritalio.io.R;
import com.pritalio.io.adapter.AttrItemAdapter;
import com.pritalio.io.data.DICManage;
import com.pritalio.io.data.FieldsManage;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 属性查询窗口
 */
public class AttrShowDialog extends Dialog {
    /**
     * Uses the platform default dialog theme; Builder.create uses the themed constructor instead.
     */
    public AttrShowDialog(Context context) {
        super(context);
    }

    /**
     * The theme is a style resource applied to the dialog window; create passes R.style.Dialog.
     */
    public AttrShowDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects the settings for one dialog. The table lists and the adapter and panel references
     * live here so that refreshData can rebuild the content after create has run.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;

        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        /**
         * Row headers, one map per record holding its F_INDEX; each refreshData clears and refills
         * them.
         */
        private List<Map<String, Object>> rowHeaderList = new ArrayList<>();
        /**
         * Column headers, in field order, each holding the field's F_CAPTION under the key F_NAME
         * together with its F_WIDTH.
         */
        private List<Map<String, Object>> columnHeaderList = new ArrayList<>();
        /**
         * One inner list per record, with its strings lined up with columnHeaderList.
         */
        private List<List<String>> valueList = new ArrayList<>();

        /**
         * Identifies the object whose attribute records are read; it is passed to the adapter and
         * to the query in refreshData.
         */
        private String oid;
        /**
         * Both stay null until create assigns them, so refreshData must not run before create.
         */
        private AttrItemAdapter attrItemAdapter;
        private ScrollablePanel scrollablePanel;

        /**
         * The context must be an Activity, because create casts it to read the screen width.
         */
        public Builder(Context context, String oid) {
            this.context = context;
            this.oid = oid;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            // Returns this builder so setters can be chained before create.
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            // When used, the view is added to the content area at fill-parent width and height,
            // after that area's existing children are removed.
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            // Without a listener the button still shows its text but gets no click handler.
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            // Text alone is enough to show the cancel button; a null listener leaves it without a
            // click handler.
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Builds the dialog in a fixed order: inflate, title, table, buttons, body, then window
         * size. The table step must follow the panel lookup, because refreshData notifies the
         * panel.
         */
        public AttrShowDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final AttrShowDialog dialog = new AttrShowDialog(context, R.style.Dialog);
            // Inflated without a parent, so the layout params passed next decide its size.
            View layout = inflater.inflate(R.layout.dialog_attr_view1, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // set up the attribute table
            attrItemAdapter = new AttrItemAdapter(context, oid);
            // This listener lets a row deletion inside the table trigger refreshData on this
            // builder.
            attrItemAdapter.setAttrPanelAdapterListener(dataManageListener);
            scrollablePanel = (ScrollablePanel) layout.findViewById(R.id.scrollable_panel);
            scrollablePanel.setPanelAdapter(attrItemAdapter);
            // Fills the table right away; refreshData relies on the adapter and panel fields
            // assigned just above.
            refreshData();
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveTextView))
                        .setText(positiveButtonText);
                // The click handler only passes the dialog and BUTTON_POSITIVE on to the listener
                // and does not dismiss the dialog, so the listener must close it if needed.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.positiveTextView))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveTextView).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.negativeTextView))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.negativeTextView))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Passes the click on the same way as the confirm button, with
                                    // BUTTON_NEGATIVE.
                                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeTextView).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT));
            }
            // Makes the inflated layout the dialog's content view once all its children are set
            // up.
            dialog.setContentView(layout);
            //宽度适应
            DisplayMetrics dm = new DisplayMetrics();
            //取得窗口属性
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            //窗口的宽度
            int screenWidth = dm.widthPixels;
            //设置窗口宽度为屏幕宽度的0.9
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            // The width is 90% of the display width in pixels, truncated; a 1080 px wide screen
            // gives 972.
            p.width = (int) (screenWidth * 0.90);
            // The height wraps the content instead of using a fixed size.
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The changed attributes take effect only once they are written back to the window.
            dialog.getWindow().setAttributes(p);     //设置生效
            return dialog;
        }

        /**
         * Created with the builder, before create runs, and handed to the adapter that create
         * makes.
         */
        private AttrItemAdapter.AttrPanelAdapterListener dataManageListener = new AttrItemAdapter.AttrPanelAdapterListener() {
            /**
             * 当删除了OBJS_ATTRITEM表中的记录时，响应事件
             */
            @Override
            public void rowDeleteClick() {
                // Rebuilds every list from the database after a deletion, so the removed record
                // drops out of the table.
                refreshData();
            }
        };

        /**
         * 根据oid值,刷新OBJS_ATTRITEM的所有记录
         */
        public void refreshData() {
            // The same list objects are passed to the adapter on every refresh, so without
            // clearing, each refresh would append a second copy of every row.
            rowHeaderList.clear();
            columnHeaderList.clear();
            valueList.clear();
            // Fetches the records for this oid and the field list, both as column-name maps; the
            // field list decides which columns appear and in what order.
            List<Map<String, Object>> attrItemList = ObjectsManage.getAttributeItemsByID(oid, 0);
            //查询 OBJS_ATTRITEM表中所有字段名
            List<Map<String, Object>> objFiledList = FieldsManage.getFields(0);
            // Set to false after the first record so the column headers are built once; with no
            // records the column list stays empty.
            boolean isFirst = true;
            //循环每一条数据，objMap为 OBJS_ATTRITEM表中当前属性数据
            for (Map<String, Object> objMap : attrItemList) {
                //objFiledList为 OBJS_ATTRITEM表中的所有字段
                Map<String, Object> rowHeaderMap = new HashMap<>();
                //添加行号
                rowHeaderMap.put("F_INDEX", objMap.get("F_INDEX"));
                rowHeaderList.add(rowHeaderMap);

                // Holds one display string per field, in objFiledList order, so each value sits
                // under its own header.
                List<String> valueTempList = new ArrayList<>();
                //循环字段
                for (Map<String, Object> objFiledMap : objFiledList) {
                    // Looks up the record's value under the column named by the field's F_NAME.
                    Object value = objMap.get(objFiledMap.get("F_NAME").toString());
                    //每一个字段的值
                    String valueString = "";
                    // A null value stays an empty string, so the row keeps the same length as the
                    // header list.
                    if (value != null) {
                        //查找codeTable是否有该字段对应的码表
                        if (objFiledMap.get("F_DIC") == null || objFiledMap.get("F_DIC").toString().isEmpty() || objFiledMap.get("F_DIC").equals("null")) {
                            // A field without a dictionary (a null, empty or literal "null" F_DIC)
                            // shows the raw value.
                            valueString = value.toString();
                        } else {
                            // Only select-type fields turn codes into dictionary names; any other
                            // edit type shows the stored value even when F_DIC is set. For
                            // example, a stored "1,3" becomes the names of IDs 1 and 3 joined by a
                            // comma.
                            if (Integer.parseInt(objFiledMap.get("F_EDIT_TYPE").toString()) == Constants.ATTR_TYPE_MULTIPILT_SELECT || Integer.parseInt(objFiledMap.get("F_EDIT_TYPE").toString()) == Constants.ATTR_TYPE_SINGLE_SELECT) {
                                //编辑类型5、6时取字典中的名称
                                valueString = DICManage.getValues(objFiledMap.get("F_DIC").toString(), value.toString());
                            } else {
                                valueString = value.toString();
                            }
                        }
                    }
                    valueTempList.add(valueString);

                    //只添加第一条,否则会有重复的
                    if (isFirst) {
                        // Each header takes the field's F_CAPTION as its display name and F_WIDTH
                        // as its width.
                        Map<String, Object> columnHeaderMap = new HashMap<>();
                        columnHeaderMap.put("F_NAME", objFiledMap.get("F_CAPTION"));
                        columnHeaderMap.put("F_WIDTH", objFiledMap.get("F_WIDTH"));
                        columnHeaderList.add(columnHeaderMap);
                    }
                }
                valueList.add(valueTempList);
                isFirst = false;
            }
            // Hands the rebuilt lists to the adapter, then notifies the panel so it redraws.
            attrItemAdapter.setRowHeaderList(rowHeaderList);
            attrItemAdapter.setColumnHeaderList(columnHeaderList);
            attrItemAdapter.setValueList(valueList);
            scrollablePanel.notifyDataSetChanged();
        }
    }
}
