package com.zoho.creator.a;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.form.ZCForm;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCCustomTextView;
import com.zoho.creator.ui.form.FormActivity;

import java.util.List;

/**
 * Lets the user pick which form fields to bulk edit. Next stores the picks on the current form and
 * opens FormActivity with entry type 4 and request code 7; an OK result is passed back to the
 * caller.
 */
public class BulkEditActivity extends ZCBaseActivity {

    protected boolean menuItemState = false;
   private  BulkEditArrayAdapter bulkEditArrayAdapter = null;
    private float activityFontScale = 0;
    private RelativeLayout doneLayout=null;
    @Override
    protected void onToggleOfflineAndOnlineMode(boolean isOfflineMode, boolean isNetworkAvailable) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // System font scale, or 1 when the setting is absent.
        activityFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE, 1);
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) return;
        ZCApplication zcApplication = ZOHOCreator.INSTANCE.getCurrentApplication();
        ZCBaseUtil.setTheme(zcApplication.getThemeColor(), this);
        setContentView(R.layout.activity_view_records);

        //Toolbar Setup
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 2, "");
        // This must run before any setToolbarDoneLayoutEnabled call, because it assigns
        // doneLayout. Without it those calls do nothing and Next stays enabled.
        setListenerForToolbarButtons(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // title Textview
        ZCCustomTextView titleTextView = (ZCCustomTextView) toolbar.findViewById(R.id.actionBarTitle);
        titleTextView.setText(getResources().getString(R.string.recordlisting_bulkedit_label_selectfieldstoedit));

        ZCForm zcForm = ZOHOCreator.INSTANCE.getCurrentForm();
        // With no current form there is nothing to edit, so the screen reports a cancel and
        // closes.
        if (zcForm == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            List<ZCField> zcFields = new java.util.ArrayList<>(zcForm.getFields());
            ListView listView = (ListView) findViewById(R.id.bulk_edit_list_view);
            for (int i = 0; i < zcFields.size(); i++) {
                ZCField field = zcFields.get(i);
                // && binds tighter than ||, so a lookup field is dropped only when it also has a
                // filter applied. After a removal, i-- re-checks the element that shifted into
                // slot i.
                if (ZCFieldType.isBulkEditUNSupportedField(field.getType()) || field.isHidden() || field.isUnique() || field.isLookup() && field.hasFilterApplied()) {
                    //Lookup Field which should hide in Form Filter will not appear in Bulk Edit Option
                    zcFields.remove(i);
                    i--;
                }
            }

            float displayScale = getResources().getDisplayMetrics().density;
            ZCTheme zcTheme = ZCTheme.INSTANCE;
            if (zcTheme.isFilterGroupScreenGroupByScreenIsDividerRequired()) {
                GradientDrawable shape = new GradientDrawable();
                float lineHeight = 0.5f;
                shape.setShape(GradientDrawable.RECTANGLE);
                // A 0.5dp stroke rounded to pixels. At density 2.0, 0.5*2+0.5 = 1.5, giving 1px;
                // at density 3.0 it gives 2px.
                int setHeight = (int) (lineHeight * displayScale + 0.5);
                String hexColor = "#d3d9df";
                shape.setStroke(setHeight, Color.parseColor(hexColor));

                Drawable[] layers = {shape};
                LayerDrawable layerDrawable = new LayerDrawable(layers);
                int leftPadding = (int) (zcTheme.getFilterGroupScreenDividerLeftPadding() * displayScale);
                // Only the left edge is inset, so the divider starts after the theme's left
                // padding.
                layerDrawable.setLayerInset(0, leftPadding, 0, 0, 0);
                listView.setDivider(layerDrawable);
                // 1dp truncated to pixels: density 1.5 gives 1px.
                listView.setDividerHeight((int) (displayScale * 1));
            } else {
                listView.setDivider(null);
            }
            bulkEditArrayAdapter = new BulkEditArrayAdapter(this, zcFields);
            listView.setAdapter(bulkEditArrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    bulkEditArrayAdapter.toggleChecked(position);
                    // Next is enabled only while at least one field is checked.
                    if (bulkEditArrayAdapter.getSelectedFieldSize() == 0) {
                        menuItemState = false;
                        setToolbarDoneLayoutEnabled(false);
                    } else {
                        menuItemState = true;
                        setToolbarDoneLayoutEnabled(true);
                    }
                }
            });
            // menuItemState starts false, so Next is disabled until a field is checked.
            setToolbarDoneLayoutEnabled(menuItemState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            Intent intent = new Intent(BulkEditActivity.this, FormActivity.class);
            bulkEditArrayAdapter.setSelectedFields();
            intent.putExtra("FORM_ENTRY_TYPE", 4);
            startActivityForResult(intent, 7);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the bulk edit form (request 7) closes this screen with OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 7) {
                setResult(RESULT_OK);
                finish();
            }
        }
        // Runs for every result, including a cancel. It removes each of the form's fields from the
        // bulk edit list so the next Next rebuilds it from the checkboxes alone.
        ZOHOCreator zohoCreator =  ZOHOCreator.INSTANCE;
        for (int i = zohoCreator.getCurrentForm().getFields().size() - 1; i >= 0; i--) {
            zohoCreator.getCurrentForm().removeBulkEditField(zohoCreator.getCurrentForm().getFields().get(i));
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports a cancel.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*
        Function to set the toolbarButton's Text's except the menu button
    */
    private void setListenerForToolbarButtons(Toolbar toolbar) {

        // With no toolbar, doneLayout stays null and setToolbarDoneLayoutEnabled does nothing.
        if (toolbar != null) {
            doneLayout = (RelativeLayout) toolbar.findViewById(R.id.doneActionLayout);
            RelativeLayout backCancelLayout = (RelativeLayout) toolbar.findViewById(R.id.backCancelActionLayout);
            ZCCustomTextView doneActionText = (ZCCustomTextView) doneLayout.findViewById(R.id.doneActionTextView);
            ZCCustomTextView backCancelActionText = (ZCCustomTextView) backCancelLayout.findViewById(R.id.backCancelActionTextView);
            ZCBaseUtil.setTextAllCaps(doneActionText, getResources().getString(R.string.ui_label_next), ZCBaseUtil.isToolbarButtonTextCaps());
            doneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BulkEditActivity.this, FormActivity.class);
                    bulkEditArrayAdapter.setSelectedFields();
                    intent.putExtra("FORM_ENTRY_TYPE", 4);
                    startActivityForResult(intent, 7);
                }
            });
            backCancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Does nothing until setListenerForToolbarButtons has assigned doneLayout.
     */
    private void setToolbarDoneLayoutEnabled(boolean isEnabled){
        if(doneLayout!=null){
            doneLayout.setEnabled(isEnabled);
        }
    }
}
