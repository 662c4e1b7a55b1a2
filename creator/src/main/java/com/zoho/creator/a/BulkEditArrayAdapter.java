package com.zoho.creator.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.form.ZCForm;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCCustomTextStyle;
import com.zoho.creator.ui.base.ZCCustomTextView;

import java.util.List;

/**
 * Checkable list of fields. selectedItem holds check state by position, so the list must keep its
 * size and order after construction.
 */
public class BulkEditArrayAdapter extends ArrayAdapter<ZCField> {
    private List<ZCField> zcFields = null;
    private boolean[] selectedItem = null;
    private Context context = null;
    /**
     * The form is captured once; setSelectedFields writes to this form even if the current form
     * changes later.
     */
    private ZCForm zcForm = ZOHOCreator.INSTANCE.getCurrentForm();
    private float deviceScale = 1;
    private LayoutInflater vi;

    public BulkEditArrayAdapter(Context context, List<ZCField> list) {
        super(context, 0, list);
        this.context = context;
        zcFields = list;
        // Sized once from the list. A list that grows afterwards would index past the end.
        selectedItem = new boolean[list.size()];
        this.zcFields = list;
        for (int i = 0; i < list.size(); i++) {
            selectedItem[i] = false;
        }
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deviceScale = context.getResources().getDisplayMetrics().density;
        initializeVariableForNewLayout();
    }

    public void toggleChecked(int pos) {
        if (selectedItem[pos]) {
            selectedItem[pos] = false;
        } else {
            selectedItem[pos] = true;
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        ZCCustomTextView text;
        CheckBox checkBox;
    }

    private ViewHolder holder;

    /**
     * Layout and style changes are made only when a row is inflated; recycled rows keep them. Text
     * and check state are set on every call because rows are reused.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        ZCField field = zcFields.get(position);
        if (newView == null) {
            newView = vi.inflate(R.layout.list_choice_item_adapter, null);
            holder = new ViewHolder();
            holder.text = (ZCCustomTextView) newView.findViewById(R.id.textview);
            holder.checkBox = (CheckBox) newView.findViewById(R.id.list_choice_item_adapter_checkbox);
            holder.text.setTextStyle(ZCCustomTextStyle.NORMAL);
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.bulk_edit_screen_text_color));
            // Moves the checkbox to the start edge. addRule(rule, 0) clears the opposite rule, and
            // relative and absolute rules are both set so LTR and RTL layouts agree.
            if(!isChkBoxPositionRight) {
                RelativeLayout.LayoutParams setLeftBoxPositionLayoutParams = (RelativeLayout.LayoutParams) holder.text.getLayoutParams();
                setLeftBoxPositionLayoutParams.addRule(RelativeLayout.END_OF, holder.checkBox.getId());
                setLeftBoxPositionLayoutParams.addRule(RelativeLayout.RIGHT_OF, holder.checkBox.getId());

                // dp to px with rounding: at density 2.0, 7dp gives 7*2+0.5 = 14.5, which
                // truncates to 14px.
                holder.text.setPaddingRelative((int) (7 * deviceScale + 0.5f), (int) (4 * deviceScale + 0.5f), (int) (12 * deviceScale + 0.5f), (int) (4 * deviceScale + 0.5f));

                RelativeLayout.LayoutParams setCheckboxPositionLayoutParams = (RelativeLayout.LayoutParams) holder.checkBox.getLayoutParams();

                setCheckboxPositionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END,0);
                setCheckboxPositionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

                setCheckboxPositionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
                setCheckboxPositionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                setCheckboxPositionLayoutParams.setMargins((int) (15 * deviceScale + 0.5f), (int) (10 * deviceScale + 0.5f), (int) (10 * deviceScale + 0.5f), (int) (10 * deviceScale + 0.5f));
                setCheckboxPositionLayoutParams.setMarginStart((int) (15 * deviceScale + 0.5f));
                setCheckboxPositionLayoutParams.setMarginEnd((int) (10 * deviceScale + 0.5f));

            }
            newView.setTag(holder);
        } else {
            holder = (ViewHolder) newView.getTag();
        }
        holder.checkBox =  newView.findViewById(R.id.list_choice_item_adapter_checkbox);
        if (holder.text != null) {
            holder.text.setText(field.getDisplayName());
        }
        if (selectedItem[position]) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return newView;
    }

    public int getSelectedFieldSize() {
        int selectedFieldSize = 0;
        for (int i = 0; i < selectedItem.length; i++) {
            if (selectedItem[i]) {
                selectedFieldSize += 1;
            }
        }
        return selectedFieldSize;
    }

    /**
     * Syncs the form's bulk edit list with the checkboxes. A checked EXTERNAL_FIELD also adds the
     * form field named with the suffix "_ID", for example "Customer" pulls in "Customer_ID". An
     * unchecked field is matched by identity and removed together with its "_ID" companion.
     */
    public void setSelectedFields() {

        for (int i = 0; i < selectedItem.length; i++) {
            if (selectedItem[i]) {

                if (zcFields.get(i).getType().equals(ZCFieldType.EXTERNAL_FIELD)) {
                    String name = zcFields.get(i).getFieldName() + "_ID";
                    List<ZCField> remoteFields = zcForm.getFields();
                    for (int k = 0; k < remoteFields.size(); k++) {
                        ZCField field = remoteFields.get(k);
                        if (field.getFieldName().equals(name)) {
                            zcForm.addBulkEditField(field);
                            break;
                        }
                    }
                }
                zcForm.addBulkEditField(zcFields.get(i));
            } else {
                for (int j = 0; j < zcForm.getBulkEditFields().size(); j++) {
                    if (zcForm.getBulkEditFields().get(j) == zcFields.get(i)) {
                        ZCField field = zcForm.getBulkEditFields().get(j);
                        if (field.getType().equals(ZCFieldType.EXTERNAL_FIELD)) {
                            String name = field.getFieldName() + "_ID";

                            List<ZCField> remoteFields = zcForm.getBulkEditFields();
                            for (int k = 0; k < remoteFields.size(); k++) {
                                field = remoteFields.get(k);
                                if (field.getFieldName().equals(name)) {
                                    zcForm.removeBulkEditField(field);
                                    break;
                                }
                            }
                        }
                        zcForm.removeBulkEditField(zcFields.get(i));
                    }
                }
            }
        }
    }

    private boolean  isChkBoxPositionRight;
    private void initializeVariableForNewLayout() {
        ZCTheme zcTheme = ZCTheme.INSTANCE;
        // Only position value 2 puts the checkbox on the right; any other value puts it on the
        // left.
        if(zcTheme.getFilterGroupScreenCheckBoxPosition() == 2) {
            isChkBoxPositionRight = true;
        } else {
            isChkBoxPositionRight = false;
        }
    }
}
