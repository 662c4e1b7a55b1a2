/*
 * Every server call goes through runInBackground. A single background thread runs the call, which
 * returns the step to apply, and the main thread applies that step only while the fragment is
 * still added. reloadComponent fills the options list with the connection's authorisations.
 * Reusing one, or Connect on the authorisation form, ends the activity with RESULT_OK. Field
 * layouts on that form call back into this fragment. Input and picked choices empty the fields
 * that depend on them and rebuild only the layouts marked for it, found by the field name used as
 * the view's tag.
 */
package com.zoho.creator.ui.form;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.form.ZCActionResult;
import com.zoho.creator.framework.model.components.form.ZCButton;
import com.zoho.creator.framework.model.components.form.ZCButtonType;
import com.zoho.creator.framework.model.components.form.ZCChoice;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCForm;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.model.connection.ZCConnection;
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizationData;
import com.zoho.creator.framework.model.connection.ZCConnectionAuthorizations;
import com.zoho.creator.framework.model.connection.ZCConnectionForm;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCFragment;
import com.zoho.creator.ui.base.connection.ConnectionAuthOptionsAdapter;
import com.zoho.creator.ui.form.view.ZCButtonLayout;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Authorises a connection that a form uses (intent extra CONNECTION_LINK_NAME): it lists the
 * connection's authorisations and the other connections of its service to reuse, and "link new
 * account" shows the service's authorisation fields (whose dependent choices come from the
 * service), which Connect sends to create the authorisation.
 */
public class ConnectionFormFragment extends ZCFragment implements ZCFormMethodsInterface {

    /**
     * The intent extra that reloadComponent reads for the connection's link name.
     */
    static final String CONNECTION_LINK_NAME = "CONNECTION_LINK_NAME";

    private View fragmentView;
    private LinearLayout fieldsContainer;
    private LinearLayout buttonsContainer;
    private RecyclerView optionsView;
    private View extraView;

    private ZCApplication zcApplication;
    private ZCConnection zcConnection;
    private ZCConnectionForm zcConnectionForm;

    /**
     * True once an authorisation field changes; set false again just before the activity finishes
     * authorised.
     */
    private boolean exitFormWithAlert;
    private boolean rulesRunning;
    /**
     * True only while field layouts are being built or replaced, exposed through isRebuildingUI.
     */
    private boolean rebuildingUI;
    private boolean backButtonPressed;
    private ZCField focusedField;
    private int focusedFieldLocation;
    private List<ZCChoice> tempChoices;

    /**
     * One thread, so background calls run one at a time in the order started; it is shut down in
     * onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Results are posted here to run on the main thread, where views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_connection_form, container, false);
        fieldsContainer = fragmentView.findViewById(R.id.form_fields_container);
        buttonsContainer = fragmentView.findViewById(R.id.form_buttons_container);
        optionsView = fragmentView.findViewById(R.id.connection_auth_options_recyclerview);
        extraView = fragmentView.findViewById(R.id.keyboardView);
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken before reloadComponent, whose background call uses it.
        zcApplication = ZOHOCreator.INSTANCE.getCurrentApplication();
        reloadComponent();
    }

    /** The connection and its authorisations, loaded again: the options to reuse or link an account. */
    @Override
    public void reloadComponent() {
        // Read on the main thread and captured by the background call.
        String linkName = requireActivity().getIntent().getStringExtra(CONNECTION_LINK_NAME);
        runInBackground(() -> {
            ZCConnection connection = ConnectionFormTasks.connection(zcApplication, linkName);
            // Authorisations are fetched only when a connection was found; if either is null,
            // showAuthOptions shows nothing.
            ZCConnectionAuthorizations authorizations = connection == null ? null : ConnectionFormTasks.authorizations(zcApplication, connection);
            return () -> showAuthOptions(connection, authorizations);
        });
    }

    /** A background call, with its result applied on the main thread; a failure shows the server's message. */
    private interface BackgroundCall {
        /**
         * Runs on the background thread and returns the step for the main thread; any view work
         * belongs in that Runnable.
         */
        Runnable run() throws ZCException;
    }

    private void runInBackground(BackgroundCall call) {
        View progressBar = fragmentView.findViewById(R.id.relativelayout_progressbar);
        ZCBaseUtil.setLoaderType(998);
        ZCBaseUtil.showProgressBar(requireActivity(), progressBar);
        executor.execute(() -> {
            Runnable onDone;
            try {
                onDone = call.run();
            } catch (ZCException e) {
                onDone = () -> ZCBaseUtil.showAlertDialog(requireActivity(), e.getMessage(), "");
            }
            // A final copy is needed because onDone is assigned in two branches, and the posted
            // lambda can only capture an effectively final variable.
            final Runnable result = onDone;
            mainHandler.post(() -> {
                // If the fragment was removed while the call ran, both the loader dismissal and
                // the result are skipped, so nothing touches a detached fragment's views or
                // activity.
                if (isAdded()) {
                    ZCBaseUtil.dismissProgressBar(progressBar);
                    result.run();
                }
            });
        });
    }

    private void showAuthOptions(ZCConnection connection, ZCConnectionAuthorizations authorizations) {
        if (connection == null || authorizations == null) {
            return;
        }
        // Kept for the later reuse, link and Connect calls, which read it from this field.
        zcConnection = connection;
        setTitle(connection.getServiceDisplayName());
        ConnectionAuthOptionsAdapter adapter = new ConnectionAuthOptionsAdapter(requireContext(), zcApplication, connection, authorizations);
        adapter.setListner(new ConnectionAuthOptionsAdapter.OptionLayoutClickListener() {
            @Override
            public void onItemClicked(@NonNull View clickedView, @Nullable ZCConnectionAuthorizationData currentSelectedOption,
                                      @NonNull ZCConnectionAuthorizationData data) {
                // The tapped account is the one to reuse; tapped again, none is.
                if (data == currentSelectedOption) {
                    adapter.clearSelectedOption();
                } else {
                    adapter.updateSelectedOption(data);
                }
            }

            @Override
            public void onReuseButtonClicked(@NonNull ZCConnectionAuthorizationData data, @Nullable String name) {
                runInBackground(() -> {
                    // With no name given, the authorisation's own name is used; for example a null
                    // name with data named Work reuses it as Work.
                    ConnectionFormTasks.reuse(zcApplication, zcConnection, data, name == null ? data.getName() : name);
                    // A null message finishes without a toast.
                    return () -> finishAuthorised(null);
                });
            }

            @Override
            public void onLinkNewAccountClicked() {
                runInBackground(() -> {
                    // The fields are built in showAuthParams; a null form leaves the options list
                    // on screen.
                    ZCConnectionForm form = ConnectionFormTasks.authParams(zcApplication, zcConnection);
                    return () -> showAuthParams(form);
                });
            }
        });
        optionsView.setLayoutManager(new LinearLayoutManager(requireContext()));
        optionsView.setAdapter(adapter);
        optionsView.setVisibility(View.VISIBLE);
    }

    /** The service's authorisation fields and the Connect button. */
    private void showAuthParams(ZCConnectionForm form) {
        if (form == null) {
            return;
        }
        zcConnectionForm = form;
        // The screen switches from choosing an account to filling in the authorisation form.
        optionsView.setVisibility(View.GONE);
        fragmentView.findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
        fieldsContainer.removeAllViews();
        // Held true across building every layout, so layouts that ask while being built see a
        // rebuild in progress.
        rebuildingUI = true;
        for (ZCField field : form.getZcFields()) {
            prepareField(field);
            fieldsContainer.addView(ConnectionZCFieldLayout.Companion.getInstance(this, field, 1));
        }
        rebuildingUI = false;
        buttonsContainer.removeAllViews();
        // A single submit-type Connect button; its click returns to doButtonClick through this
        // fragment, which the button layout receives as its form interface.
        ZCButton connect = new ZCButton(getString(R.string.connection_label_connect), "connect", ZCButtonType.SUBMIT);
        buttonsContainer.addView(new ZCButtonLayout(requireActivity(), connect, this));
    }

    /**
     * Gives each field a current and a previous record value, so layouts and the empty check in
     * doButtonClick never meet a null one; values already set are kept. For example a field with
     * neither gets an empty string for both.
     */
    private static void prepareField(ZCField field) {
        if (field.getRecordValue() == null) {
            field.setRecordValue(new ZCRecordValue(field, ""));
        }
        if (field.getPreviousRecordValue() == null) {
            field.setPreviousRecordValue(new ZCRecordValue(field, field.getRecordValue().getValue()));
        }
    }

    private void setTitle(String title) {
        Activity activity = getActivity();
        // The title is set only when the host is FormActivity; any other host is left alone.
        if (activity instanceof FormActivity) {
            ((FormActivity) activity).setFormTitle(title);
        }
    }

    private void finishAuthorised(String message) {
        Activity activity = requireActivity();
        // A null or empty message shows no toast. The application context is used so the toast can
        // outlive the finishing activity.
        if (message != null && !message.isEmpty()) {
            com.zoho.creator.ui.base.ZCToast.Companion.makeText(activity.getApplicationContext(), message, android.widget.Toast.LENGTH_LONG).show();
        }
        // Cleared before finishing, since the input has now been used.
        exitFormWithAlert = false;
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    public ZCApplication getZcApplication() {
        return zcApplication;
    }

    public ZCConnection getZcConnection() {
        return zcConnection;
    }

    public ZCConnectionForm getZcConnectionForm() {
        return zcConnectionForm;
    }

    /**
     * A changed field empties the fields whose choices depend on it, so their choices are fetched
     * again for the new value.
     */
    public void checkAndCallOnUserInput(ZCField field) {
        // Nothing to do before the authorisation form has loaded.
        if (zcConnectionForm == null || field == null) {
            return;
        }
        exitFormWithAlert = true;
        for (ZCField other : zcConnectionForm.getZcFields()) {
            // A field depends on the changed one when its lookup filter fields list that name. For
            // example, a change to region empties every field filtering by region, dropping its
            // pick and loaded choices and marking it to fetch them again.
            if (other.getLookupFilterFields() != null && other.getLookupFilterFields().contains(field.getFieldName())) {
                ZCRecordValue value = other.getRecordValue();
                value.setChoiceValue(null);
                value.clearChoices();
                value.setNeedToFetchFilteredChoices(true);
                other.setRebuildRequired(true);
            }
        }
        reBuildUI();
    }

    public void reBuildUI() {
        if (zcConnectionForm == null) {
            return;
        }
        rebuildingUI = true;
        for (ZCField field : zcConnectionForm.getZcFields()) {
            // Layouts are found by field name as tag. A field marked for rebuild with no layout on
            // screen keeps its flag for a later pass.
            View existing = fieldsContainer.findViewWithTag(field.getFieldName());
            if (field.isRebuildRequired() && existing != null) {
                field.setRebuildRequired(false);
                // The flag is cleared first, then the old layout is replaced in place by a newly
                // built one.
                ConnectionZCFieldLayout.Companion.removeAndReplaceFieldLayout(existing, ConnectionZCFieldLayout.Companion.getInstance(this, field, 1));
            }
        }
        rebuildingUI = false;
    }

    /** A choice picked in a sheet for one of the authorisation fields. */
    public void singleSelectChoiceValuesCallBack() {
        onChoicePicked();
    }

    public void multiSelectChoiceValuesCallBack() {
        onChoicePicked();
    }

    private void onChoicePicked() {
        // The picked record value arrives through the shared user object under choiceValue, not as
        // an argument; nothing happens when it is absent.
        ZCRecordValue recordValue = (ZCRecordValue) ZCBaseUtil.getUserObject("choiceValue");
        if (recordValue == null) {
            return;
        }
        // The changed field is marked too, besides its dependants, so its own layout shows the new
        // pick.
        recordValue.getField().setRebuildRequired(true);
        checkAndCallOnUserInput(recordValue.getField());
    }

    public boolean isExitFormWithAlert() {
        return exitFormWithAlert;
    }

    /**
     * The same value as isExitFormWithAlert, under a second getter name.
     */
    public boolean getExitFormWithAlert() {
        return exitFormWithAlert;
    }

    public void setExitFormWithAlert(boolean exitFormWithAlert) {
        this.exitFormWithAlert = exitFormWithAlert;
    }

    public boolean isRulesRunning() {
        return rulesRunning;
    }

    public void setRulesRunning(boolean rulesRunning) {
        this.rulesRunning = rulesRunning;
    }

    public boolean isRebuildingUI() {
        return rebuildingUI;
    }

    public boolean isBackButtonPressed() {
        return backButtonPressed;
    }

    public void setBackButtonPressed(boolean backButtonPressed) {
        this.backButtonPressed = backButtonPressed;
    }

    public View getExtraView() {
        return extraView;
    }

    public void setIgnoreOnSoftKeyBoardHideFocusHandling(boolean ignore) {
    }

    public ZCField getFocusedField() {
        return focusedField;
    }

    public void setFocusedField(ZCField focusedField) {
        this.focusedField = focusedField;
    }

    public void setfocusedFieldLocation(int location) {
        this.focusedFieldLocation = location;
    }

    // ---- ZCFormMethodsInterface ----

    @Nullable
    @Override
    public ZCForm getLoadedForm() {
        // No ZCForm backs this screen, so callers get null.
        return null;
    }

    @Override
    public List<ZCChoice> getTempChoices() {
        // Held for the field layouts between calls; this fragment only stores them.
        return tempChoices;
    }

    @Override
    public void setTempChoices(List<ZCChoice> choices) {
        tempChoices = choices;
    }

    @Override
    public void keyboard() {
        // Hides the soft keyboard from whichever view has focus; nothing happens when the fragment
        // is detached or no view has focus.
        Activity activity = getActivity();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void setButtonClickDone(boolean isButtonClickDone) {
    }

    @Override
    public void setZCButton(ZCButton zcButton) {
    }

    @Override
    public void requestFocusToDummyView() {
        // Moving focus to this dummy view takes it off the fields.
        fragmentView.findViewById(R.id.form_dummy_focus_view).requestFocus();
    }

    @Override
    public int delugeExectionThreadPoolSize() {
        return 0;
    }

    @Override
    public void showSubmitProgressBar(boolean show) {
    }

    /** Connect: the required fields must be filled; then the authorisation is created with their values. */
    @Override
    public void doButtonClick(@NonNull ZCButton zcButton, boolean isFromButtonLayout) {
        // Every field is checked without stopping at the first miss, so all empty required fields
        // are marked at once.
        boolean valid = true;
        for (ZCField field : zcConnectionForm.getZcFields()) {
            ZCRecordValue value = field.getRecordValue();
            // Empty means no record value, or no text together with no single and no multiple
            // choice; for example a required picklist with a choice picked but empty text counts
            // as filled.
            boolean empty = value == null || ((value.getValue() == null || value.getValue().isEmpty()) && value.getChoiceValue() == null
                    && value.getChoiceValues().isEmpty());
            if (field.isRequired() && empty) {
                valid = false;
                View layout = fieldsContainer.findViewWithTag(field.getFieldName());
                // The alert views are searched in the field's own layout; a field with no layout
                // on screen still blocks Connect but shows no alert.
                View alert = layout == null ? null : layout.findViewById(R.id.mandatoryAlertView);
                android.widget.TextView alertText = layout == null ? null : layout.findViewById(R.id.mandatoryAlertTextView);
                if (alert != null && alertText != null) {
                    alert.setVisibility(View.VISIBLE);
                    alertText.setVisibility(View.VISIBLE);
                    alertText.setText(getString(R.string.form_error_mandatoryfield, field.getDisplayName()));
                }
            }
        }
        // Nothing is sent while any required field is empty.
        if (!valid) {
            return;
        }
        runInBackground(() -> {
            ZCActionResult result = ConnectionFormTasks.create(zcApplication, zcConnection, zcConnectionForm);
            // A server-side error comes back in the result rather than as an exception, so it is
            // shown as an alert and the form stays open.
            if (result.isError()) {
                return () -> ZCBaseUtil.showAlertDialog(requireActivity(), result.getMainErrorMessage(), "");
            }
            return () -> finishAuthorised(result.getSuccessMessage());
        });
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets calls already running or queued finish, but their results are skipped
        // because the fragment is no longer added.
        executor.shutdown();
    }
}
