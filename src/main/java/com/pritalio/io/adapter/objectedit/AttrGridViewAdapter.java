/*
 * Shows an object's attribute rows (section headers, read-only fields and editable fields) in a
 * RecyclerView and lets the user edit each editable value in a dialog that matches its edit type.
 * Each row is a map whose keys such as F_EDIT_TYPE, F_ISEDITABLE, F_DIC and F_VALUE decide both
 * the row layout and which dialog a tap opens. A confirmed dialog writes the new value into the
 * row map, saves it with ObjectsManage.updateAttribute using the adapter's oid and index, and then
 * calls refreshMap. refreshMap clears the shared list, reloads it from ObjectsManage and rebinds
 * every row. Stored values that are dictionary keys are turned into readable labels through
 * DICManage at bind time.
 */
package com.pritalio.io.adapter.objectedit;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pickerview.bean.CodeTable;
import com.pickerview.builder.MultiWheelPickerBuilder;
import com.pickerview.listener.MultiWheelSelectListener;
import com.pickerview.view.MultiWheelPickerView;
import com.pritalio.io.R;
import com.pritalio.io.adapter.SearchAdapter;
import com.pritalio.io.adapter.SingleSelectPicAdapter;
import com.pritalio.io.data.DICManage;
import com.pritalio.io.data.ObjectsManage;
import com.pritalio.io.utils.Constants;
import com.pritalio.io.utils.InputValidate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AttrGridViewAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private LayoutInflater inflater;
    private Context context;
    /**
     * Row maps in display order. The same list object is cleared and refilled by refreshMap, so a
     * list handed in by a caller is changed in place.
     */
    private List<Map<String, Object>> list;
    /**
     * Id of the object whose attributes are shown; used both to save edits and to reload the rows
     * in refreshMap.
     */
    private String oid;
    /**
     * Passed unchanged as the last argument of every ObjectsManage.updateAttribute call. It is 1
     * unless set through the second constructor or setIndex.
     */
    private int index=1;
    private static final int TITLE_SECTION = Constants.ATTR_TYPE_CUT_SECTION;
    /**
     * View type for rows with F_ISEDITABLE 0. It must differ from every F_EDIT_TYPE value, or
     * editable rows of that type would get the read-only layout with no click handling.
     */
    private static final int UN_EDITABLE = 111;
    /**
     * Holds the most recent cascade picker; each call to showMulLevelSelectDialog replaces it with
     * a new one.
     */
    MultiWheelPickerView<CodeTable> fixedPickerView;
    private int attrCount=0;
    /**
     * Keeps the given list by reference rather than copying it. The context is also used to build
     * every dialog, so it must be one that can show dialogs.
     */
    public AttrGridViewAdapter(Context context,String Oid, List<Map<String, Object>> list )
    {
        this.list = list;
        this.oid=Oid;
        this.context=context;
        this.index=1;
        attrCount=ObjectsManage.getAttrCount(Oid);
        inflater =   (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Same as the first constructor, except the caller chooses the index that is passed on when
     * edits are saved.
     */
    public AttrGridViewAdapter(Context context,String Oid, List<Map<String, Object>> list, int index )
    {
        this.list = list;
        this.oid=Oid;
        this.context=context;
        this.index=index;
        attrCount=ObjectsManage.getAttrCount(Oid);
        inflater =   (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the reference and does not notify, so the caller must call a notify method for
     * the change to appear. A later refreshMap clears and refills this new list.
     */
    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    /**
     * Returns the position itself, boxed, rather than the row map, or null when the position is
     * past the end.
     */
    public Object getItem(int position)
    {
        if (position >= getItemCount())
            return null;
        return position;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    /**
     * Any row whose F_EDIT_TYPE is the section type becomes a header, whether editable or not.
     * Other read-only rows share UN_EDITABLE, and editable rows use their edit type as the view
     * type. Every map must hold parseable integers under F_ISEDITABLE and F_EDIT_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        Map<String, Object> map = list.get(position);
        // Non-editable rows are shown read-only, except section titles
        if (Integer.parseInt(map.get("F_ISEDITABLE").toString())==0){
            if (Integer.parseInt(map.get("F_EDIT_TYPE").toString()) == TITLE_SECTION) {
                return TITLE_SECTION;
            }
            return  UN_EDITABLE;
        }

        // Editable rows that are not sections get the same layout for every edit type. The type
        // matters again only in onBindViewHolder's click dispatch.
        return (Integer.parseInt(map.get("F_EDIT_TYPE").toString()));
    }

    /**
     * Picks one of three layouts. Both attribute layouts must contain the ids that AttrViewHolder
     * looks up, because title, value and desc are written on every bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TITLE_SECTION) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_attr_section, parent, false);
            return new SectionViewHolder(itemView);
        }
        else if (viewType==UN_EDITABLE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_attr_uneditable, parent, false);
            return new AttrViewHolder(itemView);
        }
        else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_attr1, parent, false);
            return new AttrViewHolder(itemView);
        }

    }
    /**
     * Read-only and editable rows fill the title, description and value the same way, and only
     * editable rows get a click listener. Every path sets both text and colour, so a recycled
     * holder never keeps values from an earlier row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        final Map<String, Object> map = list.get(position);
        // Read-only rows show the value without any tap handling.
        if (viewType==UN_EDITABLE) {
            AttrViewHolder attrViewHolder= (AttrViewHolder) holder;
            String title = map.get("F_CAPTION").toString();
            if (map.get("F_DESC") != null) {
                attrViewHolder.desc.setText("(" + map.get("F_DESC").toString() + ")");
            } else {
                attrViewHolder.desc.setText("");
            }
            SpannableStringBuilder str;
            // F_ALLOWNULL must be stored as an Integer, because it is cast and not parsed. A value
            // of 0 shows the bare caption, and any other value adds a red " *" marker.
            if ( ((Integer) map.get("F_ALLOWNULL")).intValue() == 0) {
                str = new SpannableStringBuilder(title);
            } else {
                str = new SpannableStringBuilder(title + " *");
                // The span covers just the two appended characters. For the caption "Name" (length
                // 4) it runs from 4 to 6, which is the " *".
                str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.vw_color_Red_Light)), title.length(), title.length() +2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//设置颜色
            }
            attrViewHolder.title.setText(str);
            Object att_value = map.get("F_VALUE");

            if (att_value != null) {
                // A dictionary applies only when F_DIC is present, not empty, and not the literal
                // text "null". Otherwise the raw value is shown.
                if (map.get("F_DIC") != null&&!(map.get("F_DIC").toString().isEmpty() || map.get("F_DIC").equals("null"))) {
                    if (Integer.parseInt(map.get("F_EDIT_TYPE").toString()) == Constants.ATTR_TYPE_MULTIPILT_SELECT || Integer.parseInt(map.get("F_EDIT_TYPE").toString()) == Constants.ATTR_TYPE_SINGLE_SELECT) {
                        String strValues = "";
                        // For single and multi select the stored keys are mapped to labels. If the
                        // dictionary lookup throws one of these two errors, the raw key string is
                        // shown instead.
                        try{
                            strValues = DICManage.getValues(map.get("F_DIC").toString(), att_value.toString());
                        }catch (NoClassDefFoundError | SQLiteException e){
                            strValues=att_value.toString();
                        }
                        attrViewHolder.value.setText(strValues);
                    } else {
                        // Cascade values are keys joined by "-", which is the format
                        // showMulLevelSelectDialog writes. Each part is looked up on its own and
                        // the labels are joined again with "-". Unlike the select branch, this
                        // loop has no fallback for lookup errors.
                        if (Integer.parseInt(map.get("F_EDIT_TYPE").toString()) == Constants.ATTR_TYPE_CASCADE_SELCET) {
                            String[] keyArr = att_value.toString().split("-");
                            String strValues = "";
                            for (int i = 0; i < keyArr.length; i++) {
                                if (i != 0) {
                                    strValues += "-";
                                }
                                strValues += DICManage.getValues(map.get("F_DIC").toString(), keyArr[i]);
                            }
                            attrViewHolder.value.setText(strValues);
                        } else {
                            attrViewHolder.value.setText(att_value.toString());
                        }
                    }
                }
                else {
                    attrViewHolder.value.setText(att_value.toString());
                }
                attrViewHolder.value.setTextColor(context.getResources().getColor(R.color.secondary));
            }
            else {
                // A missing value shows the red placeholder as both text and hint, so an empty
                // field stands out.
                attrViewHolder.value.setHint("(未填写)");
                attrViewHolder.value.setHintTextColor(context.getResources().getColor(R.color.vw_color_Red_Normal));
                attrViewHolder.value.setText("(未填写)");
                attrViewHolder.value.setTextColor(context.getResources().getColor(R.color.vw_color_Red_Normal));
            }
        }
        else if (viewType!=TITLE_SECTION) {
            // Same display logic as the read-only branch. The holder is always an AttrViewHolder
            // here because onCreateViewHolder builds one for every type except sections.
            AttrViewHolder attrViewHolder= (AttrViewHolder) holder;
            String title = map.get("F_CAPTION").toString();
            if (map.get("F_DESC") != null) {
                attrViewHolder.desc.setText("(" + map.get("F_DESC").toString() + ")");
            } else {
                attrViewHolder.desc.setText("");
            }
            SpannableStringBuilder str;
            if ( ((Integer) map.get("F_ALLOWNULL")).intValue() == 0) {
                str = new SpannableStringBuilder(title);
            } else {
                str = new SpannableStringBuilder(title + " *");
                str.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.vw_color_Red_Light)), title.length(), title.length() +2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//设置颜色
            }
            attrViewHolder.title.setText(str);
            final Object att_value = map.get("F_VALUE");

            if (att_value != null) {
                if (map.get("F_DIC") != null&&!(map.get("F_DIC").toString().isEmpty() || map.get("F_DIC").equals("null"))) {
                    if (Integer.parseInt(map.get("F_EDIT_TYPE").toString()) == Constants.ATTR_TYPE_MULTIPILT_SELECT || Integer.parseInt(map.get("F_EDIT_TYPE").toString()) == Constants.ATTR_TYPE_SINGLE_SELECT) {
                        String strValues = "";
                        try{
                            strValues = DICManage.getValues(map.get("F_DIC").toString(), att_value.toString());
                        }catch (NoClassDefFoundError | SQLiteException e){
                            strValues=att_value.toString();
                        }
                            attrViewHolder.value.setText(strValues);
                    } else {
                        if (Integer.parseInt(map.get("F_EDIT_TYPE").toString()) == Constants.ATTR_TYPE_CASCADE_SELCET) {
                            String[] keyArr = att_value.toString().split("-");
                            String strValues = "";
                            for (int i = 0; i < keyArr.length; i++) {
                                if (i != 0) {
                                    strValues += "-";
                                }
                                strValues += DICManage.getValues(map.get("F_DIC").toString(), keyArr[i]);
                            }
                            attrViewHolder.value.setText(strValues);
                        } else {
                            attrViewHolder.value.setText(att_value.toString());
                        }
                    }
                }
                else {
                    attrViewHolder.value.setText(att_value.toString());
                }
                attrViewHolder.value.setTextColor(context.getResources().getColor(R.color.secondary));
            }
            else {
                attrViewHolder.value.setHint("(未填写)");
                attrViewHolder.value.setHintTextColor(context.getResources().getColor(R.color.vw_color_Red_Normal));
                attrViewHolder.value.setText("(未填写)");
                attrViewHolder.value.setTextColor(context.getResources().getColor(R.color.vw_color_Red_Normal));
            }
            // A new listener is set on each bind. It captures this row's map and the value it had
            // at bind time, and replaces whatever listener a recycled holder had before.
            attrViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // F_EDIT_TYPE is read again on each tap. Select and cascade types fall back to
                    // the plain text dialog when the row has no usable dictionary.
                    switch (Integer.parseInt(map.get("F_EDIT_TYPE").toString())) {
                        case Constants.ATTR_TYPE_TEXT: {
                            showTextViewDialog(map, Constants.ATTR_TYPE_TEXT);
                            break;
                        }
                        case Constants.ATTR_TYPE_NUMBER: {
                            showNumViewDialog(map, Constants.ATTR_TYPE_NUMBER);
                            break;
                        }
                        case Constants.ATTR_TYPE_SINGLE_SELECT: {
                            if (map.get("F_DIC") != null && !(map.get("F_DIC").toString().isEmpty() || map.get("F_DIC").equals("null"))) {
                                if (att_value != null) {
                                    // Passes the current key so that option starts out checked.
                                    // Options come from DICManage.getDicArry as a key array and a
                                    // label array.
                                    showOneSelectDialog(map, DICManage.getDicArry(map.get("F_DIC").toString(), "-1"), att_value.toString());

                                } else {
                                    showOneSelectDialog(map, DICManage.getDicArry(map.get("F_DIC").toString(), "-1"), null);
                                }
                            } else {
                                showTextViewDialog(map, Constants.ATTR_TYPE_TEXT);
                            }
                            break;
                        }
                        case Constants.ATTR_TYPE_MULTIPILT_SELECT: {
                            if (map.get("F_DIC") != null && !(map.get("F_DIC").toString().isEmpty() || map.get("F_DIC").equals("null"))) {

                                if (att_value != null) {
                                    showMultiDialog(map, DICManage.getDicArry(map.get("F_DIC").toString(), "-1"), att_value.toString());

                                } else {
                                    showMultiDialog(map, DICManage.getDicArry(map.get("F_DIC").toString(), "-1"), null);
                                }

                            } else {
                                showTextViewDialog(map, Constants.ATTR_TYPE_TEXT);
                            }

                            break;
                        }
                        case Constants.ATTR_TYPE_CASCADE_SELCET: {//多级字典ID
                            if (map.get("F_DIC") != null && !(map.get("F_DIC").toString().isEmpty() || map.get("F_DIC").equals("null"))) {
                                showMulLevelSelectDialog(map, map.get("F_DIC").toString());

                            } else {
                                showTextViewDialog(map, Constants.ATTR_TYPE_TEXT);
                            }

                            break;
                        }
                        case Constants.ATTR_TYPE_DATE: {
                            showDateDialog(map);
                            break;
                        }
                        case Constants.ATTR_TYPE_TIME: {
                            showTimePickerDialog(map);
                            break;
                        }
                        // Other edit types, such as the section type on an editable row, do
                        // nothing on tap.
                        default: {
                            break;
                        }
                    }

                }
            });
        }else {
            // Headers show caption and description only and get no click listener.
            SectionViewHolder sectionViewHolder= (SectionViewHolder) holder;
            sectionViewHolder.titleSection.setText(map.get("F_CAPTION").toString());
            if (map.get("F_DESC") != null) {
                sectionViewHolder.descSection.setText(map.get("F_DESC").toString());
            } else {
                sectionViewHolder.descSection.setText("");
            }


        }
    }
    /**
     * Finds the two header text views once per inflated view, so binding does not search the view
     * tree again.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleSection;
        public TextView descSection;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleSection = itemView.findViewById(R.id.item_attr_title_section);
            descSection = itemView.findViewById(R.id.item_attr_desc_section);
        }
    }

    /**
     * Serves both attribute layouts; onBindViewHolder only writes title, value and desc.
     */
    public static class AttrViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView value;
        public TextView desc;
        public TextView isNull;
        public LinearLayout linearLayout;


        public AttrViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_attr_title);
            value = itemView.findViewById(R.id.item_attr_value);
            desc = itemView.findViewById(R.id.item_attr_desc);
            isNull = itemView.findViewById(R.id.is_null);
            linearLayout = itemView.findViewById(R.id.ll_single_item);
        }
    }
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * One row per map; the list must not be null.
     */
    @Override
    public int getItemCount()
    {
        return list.size();
    }

    /**
     * Free-text entry, also used as the fallback for select types without a dictionary. Validation
     * depends on the row's own F_EDIT_TYPE, so a numeric row that reaches here is still checked as
     * a number.
     */
    private void showTextViewDialog(final Map<String, Object> map, int type) {
        String caption=map.get("F_CAPTION").toString();
        final int F_EDIT_TYPE=Integer.parseInt(map.get("F_EDIT_TYPE").toString());

        // The positive button is given a null listener because AlertDialog's built-in button
        // handling dismisses the dialog. Its real listener is attached after show, which keeps the
        // dialog open when validation fails.
        final AlertDialog  alertDialog=new AlertDialog.Builder(this.context)
                .setIcon(F_EDIT_TYPE==Constants.ATTR_TYPE_NUMBER?R.drawable.ic_input_number:R.drawable.ic_input_text)
                .setTitle( F_EDIT_TYPE==Constants.ATTR_TYPE_NUMBER?"输入数字":"输入文字")
                .setView(View.inflate(this.context, R.layout.dialog_auto_input, null))
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        // The dialog must be shown before findViewById and getButton, because its content view and
        // buttons are only created once it is shown.
        alertDialog.show();

        final AutoCompleteTextView  dialogText = alertDialog.findViewById(R.id.autoCompleteTextView);

        // When the row has a dictionary, its entries are offered as autocomplete suggestions;
        // typed text is still saved as entered.
        if (  (map.get("F_DIC")!=null&&!(map.get("F_DIC").toString().isEmpty()||map.get("F_DIC").equals("null")))) {
            List<String> originalList = DICManage.getDICList(map.get("F_DIC").toString(),"-1");
            SearchAdapter<String> adapter = new SearchAdapter<String>(context, android.R.layout.simple_list_item_1, originalList,-1);
            dialogText.setAdapter(adapter);
        }

        final String fieldName = map.get("F_NAME").toString();
        final Object att_value = map.get("F_VALUE");


        dialogText.setHint(map.get("F_CAPTION").toString());
        if (att_value != null) {
            dialogText.setText(att_value.toString());
        }
        // Numeric rows get a number keyboard that also allows a decimal point.
        if(F_EDIT_TYPE!=Constants.ATTR_TYPE_NUMBER){
            dialogText.setInputType( InputType.TYPE_CLASS_TEXT);
        }else {
            dialogText.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }


        View.OnClickListener positiveButtonClickListener =new   View.OnClickListener() {
            @Override
            public void onClick(View dialogInterface) {
                boolean ckeck;
                if(F_EDIT_TYPE==Constants.ATTR_TYPE_NUMBER){
                    // F_ALLOWNULL 1 picks the stricter check (ValiNum or Vali). Otherwise numbers
                    // go through ValiNumOnly and text is accepted as it is, empty included.
                    if ( ((Integer) map.get("F_ALLOWNULL")).intValue() == 1)
                        ckeck = InputValidate.ValiNum(dialogText);
                    else ckeck = InputValidate.ValiNumOnly(dialogText);
                }else {
                    if ( ((Integer) map.get("F_ALLOWNULL")).intValue() == 1)
                        ckeck = InputValidate.Vali(dialogText);
                    else ckeck = true;
                }

                if (ckeck)
                {
                    // The map is updated and saved before refreshMap, because refreshMap rebuilds
                    // the list from ObjectsManage and the row must already hold the new value
                    // there. Dismissing only after success keeps the dialog open on invalid input.
                    map.put("F_VALUE", dialogText.getText().toString());
                    ObjectsManage.updateAttribute(oid, fieldName, dialogText.getText().toString(),Integer.parseInt( map.get("F_ISHEADER").toString())==1,index);
                    refreshMap();
                    alertDialog.dismiss();
                }
            }
        };
        // getButton returns null before show, so the button listener can only be attached at this
        // point.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
    }

    /**
     * Number-only entry. It adds a regular expression check when the row defines one, and
     * otherwise uses the same numeric checks as showTextViewDialog.
     */
    private void showNumViewDialog(final Map<String, Object> map, int type) {
        String caption=map.get("F_CAPTION").toString();
        final int F_EDIT_TYPE=Integer.parseInt(map.get("F_EDIT_TYPE").toString());

        final AlertDialog  alertDialog =  new AlertDialog.Builder(this.context).setIcon(R.drawable.ic_input_number)
                .setTitle("输入数字")
                .setView(View.inflate(this.context, R.layout.dialog_auto_input, null))
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

        final AutoCompleteTextView  dialogText = alertDialog.findViewById(R.id.autoCompleteTextView);
        final String fieldName = map.get("F_NAME").toString();
        final Object att_value = map.get("F_VALUE");

        dialogText.setHint(map.get("F_CAPTION").toString());
        if (att_value != null) {
            dialogText.setText(att_value.toString());
        }
        dialogText.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        View.OnClickListener positiveButtonClickListener =new   View.OnClickListener() {
            @Override
            public void onClick(View dialogInterface) {
                boolean ckeck;

                    // A regex applies only when F_REGEX is present and is neither "null" nor
                    // empty. F_REGEX_MESSAGE must then be non-null, because it is converted with
                    // toString.
                    if (map.get("F_REGEX")!=null&&!(map.get("F_REGEX").equals("null") || map.get("F_REGEX").equals(""))) {
                        if ( ((Integer) map.get("F_ALLOWNULL")).intValue() == 1){
                            ckeck = InputValidate.isMatch(map.get("F_REGEX").toString(), dialogText, map.get("F_REGEX_MESSAGE").toString());
                        }

                        else {
                            ckeck = InputValidate.isMatchAllowNull(map.get("F_REGEX").toString(), dialogText, map.get("F_REGEX_MESSAGE").toString());
                        }
                    }else {
                        if ( ((Integer) map.get("F_ALLOWNULL")).intValue() == 1)
                            ckeck = InputValidate.ValiNum(dialogText);
                        else ckeck = InputValidate.ValiNumOnly(dialogText);
                    }


                // Same save order as the text dialog: update the map, persist, reload the list,
                // then dismiss.
                if (ckeck)
                {
                    map.put("F_VALUE", dialogText.getText().toString());
                    ObjectsManage.updateAttribute(oid, fieldName, dialogText.getText().toString(),Integer.parseInt( map.get("F_ISHEADER").toString())==1,index);
                    refreshMap();
                    alertDialog.dismiss();
                }
            }
        };
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
    }


    /**
     * Opens a date picker that starts at the stored date, or at today when there is no value or it
     * fails to parse as yyyy-MM-dd.
     */
    private void showDateDialog(final Map<String, Object> map){
        final Object att_value = map.get("F_VALUE");
        Calendar ca = Calendar.getInstance();

        int mYear=ca.get(Calendar.YEAR);
        int mMonth=ca.get(Calendar.MONTH);
        int mDay=ca.get(Calendar.DATE);
        if (att_value != null) {
            SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd");
            try {
                Calendar ca1 = Calendar.getInstance();
                ca1.setTime(formatter.parse(att_value.toString()));
                mYear=ca1.get(Calendar.YEAR);
                mMonth=ca1.get(Calendar.MONTH);
                mDay=ca1.get(Calendar.DATE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(context,
                android.app.AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0, like Calendar.MONTH, so 1 is added when
                        // writing. Parts are not zero-padded: month index 2 and day 7 give a month
                        // part of "3" and a day part of "7".
                        String dateInString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

                        // Saves as soon as a date is picked, with no confirm step of its own, then
                        // reloads the list.
                        map.put("F_VALUE", dateInString);
                        String fieldName = map.get("F_NAME").toString();
                        ObjectsManage.updateAttribute(oid, fieldName, dateInString, Integer.parseInt(map.get("F_ISHEADER").toString()) == 1,index);
                        refreshMap();
                    } }, mYear, mMonth, mDay
        );
        dialog.show();
    }

    /**
     * Opens a 24-hour time picker that starts at the stored time, or at the current time when
     * there is no value or it fails to parse as HH:mm:ss.
     */
    private void showTimePickerDialog(final Map<String, Object> map) {
        final Object att_value = map.get("F_VALUE");
        SimpleDateFormat formatter = new SimpleDateFormat( "HH:mm:ss");

        final Calendar calendar = Calendar.getInstance();
        int mHour=calendar.get(Calendar.HOUR_OF_DAY);;
        int mMinute=calendar.get(Calendar.MINUTE);;

        if (att_value != null) {
            try {
                Calendar ca1 = Calendar.getInstance();
                ca1.setTime(formatter.parse(att_value.toString()));
                mHour=ca1.get(Calendar.HOUR_OF_DAY);
                mMinute=ca1.get(Calendar.MINUTE);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        final  TimePickerDialog timePickerDialog = new TimePickerDialog(context, android.app.AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Saved as hour:minute:00 without padding, so 9 and 5 become "9:5:00" and seconds
                // are always 00. Any exception while saving is swallowed, so a failure leaves the
                // list as it was with no message.
                try {

                    String dtStart = hourOfDay + ":"+minute+":00";
                    map.put("F_VALUE", dtStart);
                    String fieldName = map.get("F_NAME").toString();
                    ObjectsManage.updateAttribute(oid, fieldName, dtStart, Integer.parseInt(map.get("F_ISHEADER").toString()) == 1,index);
                    refreshMap();
                }
                catch (Exception e) {

                }
            }
        }, mHour, mMinute, true);
       timePickerDialog.show();
    }



    /**
     * Cascade picker that loads every level of the named dictionary with getAllList and builds the
     * first wheel with the same "-1" argument the other dictionary lookups use.
     */
    private void showMulLevelSelectDialog(final Map<String, Object> map, String tablename) {


        List<List<String>> lists = DICManage.getAllList(tablename);
        List<CodeTable> listItem = DICManage.getListWheelItem(lists, "-1");
        fixedPickerView = new MultiWheelPickerBuilder<CodeTable>(context, new MultiWheelSelectListener<CodeTable>() {
            @Override
            public boolean isAddToResult(CodeTable selectValue) {
                //  返回false， 不会添加到result中。
                //用于多选时，选中value=all时，表示全选，所以只要把all本身去除即可，其他情况都添加到结果中
                return !selectValue.getCode().equalsIgnoreCase("all");
            }

            @Override
            public void onChange(List<CodeTable> result) {
                //实时更新选中的结果。
            }

            @Override
            public void onSelect(List<CodeTable> result) {
                //点击确定按钮，选中的结果。
                StringBuffer ret = new StringBuffer();
                // Joins the chosen codes in wheel order with "-", for example codes 11 and 1102
                // give "11-1102". onBindViewHolder splits on the same character to show labels.
                int count = result.size();

                for (int i = 0; i < count; i++) {
                    if (i != 0)
                        ret.append("-");
                    CodeTable item = result.get(i);
                    ret.append(item.getCode());
                }
                // Items whose code is "all" are kept out of the result by isAddToResult, so only
                // real codes are saved.
                map.put("F_VALUE", ret.toString());
                String fieldName = map.get("F_NAME").toString();
                ObjectsManage.updateAttribute(oid, fieldName, ret.toString(), Integer.parseInt(map.get("F_ISHEADER").toString()) == 1,index);
                refreshMap();
            }
        }).isDialog(true).build();
        // The picker must be fully set up, including its wheel items, before show is called.
        fixedPickerView.setTitleText("单选");
        fixedPickerView.setTitleIcon(R.drawable.ic_input_radio);
        fixedPickerView.setWheelItems(listItem);
        fixedPickerView.show();

    }


    /**
     * selects[0] holds keys and selects[1] holds the matching labels at the same positions. Both
     * must have at least one entry, because selects[1][0] and selects[0][0] are read directly.
     */
    private void showOneSelectDialog(final Map<String, Object> map, final String selects[][], String Keys ) {
        int defaultindex= 0;
        if (Keys != null) {
            // If the stored key is not among the keys, indexOf gives -1, and the list dialog then
            // starts with nothing checked.
            defaultindex = Arrays.asList(selects[0]).indexOf(Keys);
        }
        String title=map.get("F_CAPTION").toString();
        // When the first label starts with "base64", the options are shown as a picture grid
        // through SingleSelectPicAdapter instead of a text list.
        if(selects[1][0].startsWith("base64") ) {
            SingleSelectPicAdapter singleSelectPicAdapter
                    = new SingleSelectPicAdapter(context, selects);
            singleSelectPicAdapter.setSelectedIndex(defaultindex);

            final AlertDialog   alertDialog = new AlertDialog.Builder(this.context).setIcon(R.drawable.ic_input_radio)
                    .setTitle("单选")
                    .setView(View.inflate(this.context, R.layout.dialog_select_single_photo, null))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The grid adapter tracks the selection, so the key is read from it
                            // only when the user confirms.
                            String key = singleSelectPicAdapter.getSelectedKey();
                            map.put("F_VALUE", key);
                            String fieldName = map.get("F_NAME").toString();
                            ObjectsManage.updateAttribute(oid, fieldName, key, Integer.parseInt(map.get("F_ISHEADER").toString()) == 1,index);
                            refreshMap();
                            dialogInterface.dismiss();
                        }

                    })
                    .setNegativeButton("取消", null)
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            GridView gvImage = (GridView) alertDialog.findViewById(R.id.gv_select_view);
            gvImage.setAdapter(singleSelectPicAdapter);
        }
        else {

            // A one-element array, so the anonymous listeners can change it. It starts at the
            // preselected key; "" means no item is preselected and none was tapped.
            final String[] key = { defaultindex >= 0 ? selects[0][defaultindex] : ""};
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context).setIcon(R.drawable.ic_input_radio)
                    .setTitle("单选");
            // Tapping an option only records its key. Nothing is saved until the positive button
            // is pressed.
            builder.setSingleChoiceItems(selects[1], defaultindex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    key[0] =selects[0][which];
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // This compares references against the same "" literal that key[0]
                            // started with. So if the user confirms with nothing preselected or
                            // tapped, the first key in the list is saved.
                            if (key[0]=="") {
                                key[0]= selects[0][0];
                            }
                            map.put("F_VALUE", key[0]);
                            String fieldName = map.get("F_NAME").toString();

                           ObjectsManage.updateAttribute(oid,fieldName,key[0],Integer.parseInt( map.get("F_ISHEADER").toString())==1,index);
                            refreshMap();
                            dialog.dismiss();
                        }
                    } )
                    .setNegativeButton( "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    } )
                    .show();
        }
    }


    /**
     * Multi-select dialog. Stored values are keys joined by ",", and keys found in the split value
     * start out checked.
     */
    private void showMultiDialog(final Map<String, Object> map, String selects[][],String Keys ) {
        List<String> Findlist= new ArrayList<>();
        String title=map.get("F_CAPTION").toString();
        // checkedItems sets the initial checks for the dialog, and stateList follows later taps.
        // Both are filled in one pass so each index matches the same position in selects[0].
        final boolean[] checkedItems = new boolean[selects[0].length];
        if(Keys!=null) {
           // Splitting on "," must match the separator the positive button writes. A key that is
           // not in the dictionary is simply not checked.
           String Values[]=Keys.split(",");
            Findlist= Arrays.asList(Values);
        }
        final AlertDialog.Builder builder =  new AlertDialog.Builder(context);

        final LinkedList<Boolean> stateList = new LinkedList<Boolean>();
        // For keys ["1","2","3"] and a stored value "1,3", positions 0 and 2 start out checked.
        for (int i=0; i<selects[0].length;i++)
        {
            if( Findlist.contains(selects[0][i])) {
                stateList.add(true);
                checkedItems[i] = true;
            }
            else {
                stateList.add(false);
                checkedItems[i] = false;
            }
        }
        builder.setMultiChoiceItems(selects[1],checkedItems,new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Keeps the tapped state by index, so the confirm handler can rebuild the
                // selection without asking the dialog.
                stateList.set(which,isChecked);
            }
        }).setIcon(R.drawable.ic_input_checkbox).setTitle("多选")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Each checked key is appended with a leading comma, so keys 1 and 3 give
                        // ",1,3".
                        StringBuilder selectionIdsBuffer =new StringBuilder();
                        for (int i=0;i<stateList.size();i++){
                            if(stateList.get(i)){
                                selectionIdsBuffer.append(",");
                                selectionIdsBuffer.append(selects[0][i]);

                            }

                        }
                        // Dropping the first character removes the leading comma ("1,3"). With
                        // nothing checked the buffer is empty, so an empty string is saved.
                        String tempId="";
                        if(selectionIdsBuffer.toString().contains(",")){
                            tempId = selectionIdsBuffer.toString().substring(1);
                        }
                        map.put("F_VALUE", tempId);
                        String fieldName = map.get("F_NAME").toString();
                        ObjectsManage.updateAttribute(oid, fieldName, tempId, Integer.parseInt(map.get("F_ISHEADER").toString()) == 1,index);
                        refreshMap();

                    }
                })
                .show();
    }

    /**
     * Reloads all rows for oid from ObjectsManage in place of the old ones, then rebinds every row
     * so labels and click listeners reflect the saved values.
     */
    public void refreshMap(){
        // Clearing and refilling the same list object, rather than assigning a new one, keeps any
        // outside holder of the list in step with the adapter.
        list.clear();
        list.addAll(ObjectsManage.getAttributeByIDWithoutType(oid, Constants.ATTR_TYPE_TAKE_PHOTO, 1));
        this.notifyDataSetChanged();
    }




}
