/*
 * Drives one form screen through a FormViewModel whose integer state chooses the background task
 * to run: load, submit, subform row add or delete, address coordinates or deletion of an offline
 * entry. Each finished task comes back through onTaskCompleted, which builds the field layouts,
 * finishes the activity or rebuilds fields. On-load scripts, field scripts and file uploads run
 * one at a time on a single-thread executor, counted by runningFieldCalls, and each posts its end
 * to the main thread. There, onFieldCallDone rebuilds marked fields and replays a submit held back
 * while calls ran. Picker and recorder results arrive in onActivityResult and are put on the
 * waiting field's record value, found through user objects, before the field is rebuilt, uploaded
 * and its on-input call run.
 */
package com.zoho.creator.ui.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.form.ZCActionResult;
import com.zoho.creator.framework.model.components.form.ZCButton;
import com.zoho.creator.framework.model.components.form.ZCButtonType;
import com.zoho.creator.framework.model.components.form.ZCChoice;
import com.zoho.creator.framework.model.components.form.ZCField;
import com.zoho.creator.framework.model.components.form.ZCFieldType;
import com.zoho.creator.framework.model.components.form.ZCForm;
import com.zoho.creator.framework.model.components.report.ZCRecord;
import com.zoho.creator.framework.model.components.report.ZCRecordValue;
import com.zoho.creator.framework.utils.JSONParserKt;
import com.zoho.creator.framework.utils.OnUserInputThread;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.AsyncProperties;
import com.zoho.creator.ui.base.ZCAsyncTaskHelper;
import com.zoho.creator.ui.base.ZCAsyncTaskInterface;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCBaseUtilKt;
import com.zoho.creator.ui.base.ZCCustomEditText;
import com.zoho.creator.ui.base.ZCFragment;
import com.zoho.creator.ui.form.model.FormViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The form screen: loads the form of the current component (or a report's form for add or edit,
 * a lookup's form, a subform row), shows one field layout per field and the form's buttons, runs
 * the fields' on-input calls, takes the results of the pickers, cameras and recorders its fields
 * open, uploads picked files, and submits the record, showing the server's message.
 */
public class FormFragment extends ZCFragment implements ZCFormMethodsInterface, ZCAsyncTaskInterface {

    /** Video compressions still running for the form's video fields. */
    public static final List<VideoCompressionManager> videoQueue = Collections.synchronizedList(new ArrayList<VideoCompressionManager>());

    /**
     * These request codes tell onActivityResult which screen answered; a code its switch doesn't
     * name is ignored there.
     */
    static final int REQUEST_SUBFORM_ENTRY = 3;
    static final int REQUEST_LOOKUP_ADD_ENTRY = 8;
    static final int REQUEST_CRM_LOOKUP = 9;
    static final int REQUEST_IMAGE_ANNOTATE = 12;
    static final int REQUEST_SIGNATURE = 14;
    static final int REQUEST_FILE = 15;
    static final int REQUEST_CRM_LOOKUP_VALUE = 16;
    static final int REQUEST_USERS_LOOKUP = 17;
    static final int REQUEST_IMAGE_CAMERA = 24;
    static final int REQUEST_VIDEO_RECORD = 30;
    static final int REQUEST_VIDEO_GALLERY = 31;
    static final int REQUEST_IMAGE_GALLERY = 32;
    static final int REQUEST_CONTACT = 42;
    static final int REQUEST_AUDIO = 53;
    static final int REQUEST_CONNECTION = 57;
    static final int REQUEST_ADJUST_LOCATION = 997;

    /**
     * States of the view model's tasks. onTaskCompleted branches on them, and a state it doesn't
     * name, such as STATE_ADDRESS_COORDINATES, only rebuilds the fields.
     */
    private static final int STATE_LOAD = 100;
    private static final int STATE_SUBMIT = 101;
    private static final int STATE_SUBFORM_ADD_ROW = 105;
    private static final int STATE_SUBFORM_DELETE_ROW = 116;
    private static final int STATE_ADDRESS_COORDINATES = 118;
    private static final int STATE_UNSYNCED = 112;
    private static final int STATE_OFFLINE_EDIT = 113;
    private static final int STATE_DELETE_FAILED_ENTRY = 400;

    /**
     * Captures the value of an src attribute in either kind of quote, with spaces allowed around
     * the equals sign.
     */
    private static final Pattern IMG_SRC = Pattern.compile("src\\s*=\\s*['\"]([^'\"]*)['\"]");

    private FormViewModel viewModel;
    private View fragmentView;
    private LinearLayout fieldsContainer;
    private ViewGroup buttonsContainer;
    private View extraView;
    private View dummyFocusView;
    /**
     * Passed to every field layout the fragment creates, so all fields use the same layout kind.
     */
    private final int formLayoutType = 1;

    /**
     * True once the user has changed something since the form was built or submitted. FormActivity
     * asks before leaving while it is true.
     */
    private boolean exitFormWithAlert;
    /**
     * While field actions run, checkAndCallOnUserInput ignores calls, so changes made by the rules
     * start no server call.
     */
    private boolean rulesRunning;
    /**
     * While layouts are being created or rebuilt, checkAndCallOnUserInput returns early, so values
     * set by the rebuild start no server call.
     */
    private boolean rebuildingUI;
    private boolean backButtonPressed;
    private boolean ignoreOnSoftKeyBoardHideFocusHandling;
    /**
     * Set by showSubmitProgressBar(true). When the last field call ends, onFieldCallDone clears it
     * and clicks the stored button again.
     */
    private boolean submitPending;
    private ZCField focusedField;
    private int focusedFieldLocation;
    private List<ZCChoice> tempChoices;
    private Snackbar snackbar;

    /**
     * The one intent waiting for a permission; a newer stored intent replaces an older one.
     */
    private Intent pendingIntent;
    private int pendingRequestCode = -1;

    /**
     * Raised on the main thread before a call is queued and lowered in onFieldCallDone on the main
     * thread, so zero means no field call is queued or running.
     */
    private final AtomicInteger runningFieldCalls = new AtomicInteger();
    /**
     * A single thread runs on-load, on-input and upload calls in the order they were queued, never
     * two at once.
     */
    private final ExecutorService fieldCallExecutor = Executors.newSingleThreadExecutor();
    /**
     * Posts executor results back to the main thread, where views and counters change.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FormFragment() {
    }

    /**
     * Example: "<img src = 'a.png'>" gives "a.png". A string with no src attribute comes back
     * unchanged.
     */
    public static String getSrcFromImageTag(String imageTag) {
        Matcher matcher = IMG_SRC.matcher(imageTag);
        return matcher.find() ? matcher.group(1) : imageTag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_form, container, false);
        fieldsContainer = fragmentView.findViewById(R.id.form_fields_container);
        buttonsContainer = fragmentView.findViewById(R.id.form_buttons_container);
        extraView = fragmentView.findViewById(R.id.keyboardView);
        dummyFocusView = fragmentView.findViewById(R.id.form_dummy_focus_view);
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment, so it survives recreation. A form it already
        // holds is rebuilt at once, without loading it again.
        viewModel = new ViewModelProvider(this).get(FormViewModel.class);
        ZCBaseUtilKt.INSTANCE.initViewModel(requireActivity(), viewModel, fragmentView, null, getViewLifecycleOwner());
        // Observed with the view's lifecycle, so no task result reaches views that have been
        // destroyed.
        viewModel.getLoadFormActionEvent().observe(getViewLifecycleOwner(), this::onTaskCompleted);
        if (viewModel.getLoadedForm() != null) {
            buildForm();
            return;
        }
        Intent intent = requireActivity().getIntent();
        // The intent's entry type, record and subform flags go onto the view model before any task
        // reads them.
        viewModel.extractIntentData(intent, false);
        viewModel.setZcComponent(ZOHOCreator.INSTANCE.getCurrentComponent());
        viewModel.setFilesDirectoryFilePath(requireContext().getFilesDir().getAbsolutePath());
        viewModel.setProgressBarId(R.id.relativelayout_progressbar);
        viewModel.setReloadPageId(R.id.networkerrorlayout);
        // A subform row is built from objects the opening screen already holds, so no load task
        // runs.
        if (viewModel.isSubFormEntry()) {
            loadSubFormRow();
            return;
        }
        // An offline entry edit takes precedence over unsynced entries. A state of 334 already on
        // the view model is left as it is; any other state becomes STATE_LOAD.
        if (viewModel.isOfflineEntryEdit()) {
            viewModel.setState(STATE_OFFLINE_EDIT);
        } else if (viewModel.isUnsyncedEntries()) {
            viewModel.setState(STATE_UNSYNCED);
        } else if (viewModel.getState() != 334) {
            viewModel.setState(STATE_LOAD);
        }
        startTask(false);
    }

    /** Runs the view model's task for its current state; its loader and error page show in this screen. */
    private void startTask(boolean retry) {
        // The state is captured now, so a retry runs the task that failed even if later tasks
        // changed the view model's state.
        final int state = viewModel.getState();
        AsyncProperties properties = new AsyncProperties(viewModel);
        properties.setProgressbarId(R.id.relativelayout_progressbar);
        properties.setNetworkErrorId(R.id.networkerrorlayout);
        properties.setTaskCompleteListener(this);
        properties.setRetryFun(() -> {
            viewModel.setState(state);
            startTask(true);
            return Unit.INSTANCE;
        });
        viewModel.startCoroutineTask(properties, this);
    }

    /** A subform row: the subform's fields, each with a fresh value; Done adds the row to the subform field. */
    private void loadSubFormRow() {
        // The subform field comes from ZCBaseUtil's user objects. When a parent form is stored,
        // the key is suffixed with that form's component link name; otherwise the plain key is
        // used.
        ZCForm parentForm = (ZCForm) ZCBaseUtil.getUserObject("LOADEDFORM");
        Object base = parentForm == null ? ZCBaseUtil.getUserObject("BASESUBFORMFIELD")
                : ZCBaseUtil.getUserObject("BASESUBFORMFIELD" + parentForm.getComponentLinkName());
        ZCField subFormField = (ZCField) base;
        ZCForm subForm = subFormField.getSubForm();
        subForm.setBaseSubFormField(subFormField);
        // Each field gets a fresh empty value but keeps its template's choices, their last-reached
        // flag and the allow-other-choice flag. The previous value is cleared so that prepareField
        // rebuilds it from the fresh value.
        for (ZCField field : subForm.getFields()) {
            ZCRecordValue template = field.getRecordValue();
            ZCRecordValue value = new ZCRecordValue(field, "");
            if (template != null) {
                value.addChoices(template.getChoices());
                value.setLastReachedForChoices(template.isLastReachedForChoices());
                value.setAllowotherchoice(template.isAllowotherchoice());
            }
            field.setBaseForm(subForm);
            field.setRecordValue(value);
            field.setPreviousRecordValue(null);
        }
        viewModel.setBaseSubFormField(subFormField);
        viewModel.setLoadedForm(subForm);
        buildForm();
    }

    /**
     * A load-type state builds the form only when the task succeeded and a form was loaded; a
     * failed load builds nothing here. A completed offline-entry delete returns RESULT_OK and
     * closes the screen.
     */
    private void onTaskCompleted(Boolean isCompleted) {
        int state = viewModel.getState();
        if (state == STATE_LOAD || state == STATE_UNSYNCED || state == STATE_OFFLINE_EDIT || state == 334) {
            if (Boolean.TRUE.equals(isCompleted) && viewModel.getLoadedForm() != null) {
                buildForm();
                // The on-load script runs only after a plain load, not for unsynced, offline or
                // state-334 loads, and not for a form of type 3.
                if (state == STATE_LOAD && viewModel.getLoadedForm().getFormType() != 3) {
                    runOnLoad();
                }
            }
        } else if (state == STATE_SUBMIT) {
            onSubmitCompleted();
        } else if (state == STATE_DELETE_FAILED_ENTRY) {
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        } else if (state == STATE_SUBFORM_ADD_ROW) {
            onSubFormRowAdded();
        } else {
            // Marking the subform field makes the rebuild below recreate its layout with the
            // remaining rows.
            if (state == STATE_SUBFORM_DELETE_ROW && viewModel.getBaseSubFormField() != null) {
                viewModel.getBaseSubFormField().setRebuildRequired(true);
            }
            reBuildUI();
        }
    }

    /**
     * The form's on-load script, then (for a component's form) the connections the form uses that
     * the user has not authorised yet: the first is offered for authorisation.
     */
    private void runOnLoad() {
        // Runs on the executor like a field call; onFieldCallDone balances the count even when the
        // fragment has gone.
        final ZCForm form = getLoadedForm();
        // Connections are checked only for a component's own form (entry type 1) that has an
        // application.
        final boolean isComponentForm = viewModel.getFormEntryType() == 1 && form.getZCApp() != null;
        runningFieldCalls.incrementAndGet();
        fieldCallExecutor.execute(() -> {
            List<String> alerts = new ArrayList<>();
            List<com.zoho.creator.framework.model.connection.ZCConnection> connections = new ArrayList<>();
            ZCException failure = null;
            try {
                // If the on-load script throws, connections stays empty, so a failure shows its
                // error and offers no connection.
                alerts = ZCFormUtil.runFormOnLoad(form);
                if (isComponentForm) {
                    connections = ConnectionFormTasks.unauthorisedConnectionsOfForm(form.getZCApp(), form.getComponentLinkName());
                }
            } catch (ZCException e) {
                failure = e;
            }
            final List<String> messages = alerts;
            final List<com.zoho.creator.framework.model.connection.ZCConnection> toAuthorise = connections;
            final ZCException error = failure;
            mainHandler.post(() -> {
                // The flag is saved before onFieldCallDone and restored after it, so the rebuild
                // that call runs leaves the unsaved-changes state as the user left it.
                final boolean edited = exitFormWithAlert;
                onFieldCallDone(error);
                if (!isAdded()) {
                    return;
                }
                exitFormWithAlert = edited;
                if (!messages.isEmpty()) {
                    ZCBaseUtil.showAlertDialog(requireActivity(), android.text.TextUtils.join("\n", messages), "");
                }
                // Only the first unauthorised connection is offered, in another FormActivity that
                // shows a ConnectionFormFragment.
                if (!toAuthorise.isEmpty()) {
                    Intent intent = new Intent(requireContext(), FormActivity.class);
                    intent.putExtra(ConnectionFormFragment.CONNECTION_LINK_NAME, toAuthorise.get(0).getConnectionLinkName());
                    startActivityForResult(intent, REQUEST_CONNECTION);
                }
            });
        });
    }

    /** One field layout per field, then the form's buttons. */
    private void buildForm() {
        // Builds all layouts from the view model's form; the containers are emptied first because
        // this also runs again for a retained form or after a reload.
        ZCForm form = viewModel.getLoadedForm();
        fieldsContainer.removeAllViews();
        buttonsContainer.removeAllViews();
        Activity activity = requireActivity();
        if (activity instanceof FormActivity) {
            ((FormActivity) activity).setFormTitle(viewModel.isSubFormEntry() && form.getBaseSubFormField() != null
                    ? form.getBaseSubFormField().getDisplayName() : form.getComponentName());
        }
        // Kept true while layouts are created, so values they set start no on-input call.
        rebuildingUI = true;
        for (ZCField field : shownFields(form)) {
            prepareField(field);
            ZCFieldlLayoutAndroid layout = ZCFieldlLayoutAndroid.Companion.getInstance(this, field, formLayoutType);
            applyFieldState(layout, field);
            fieldsContainer.addView(layout);
        }
        rebuildingUI = false;
        // A subform row shows a single Done button of type SUBMIT, so doButtonClick validates the
        // row and adds it instead of submitting.
        if (viewModel.isSubFormEntry()) {
            ZCButton done = new ZCButton(getString(R.string.ui_label_done), "done", ZCButtonType.SUBMIT);
            buttonsContainer.addView(new com.zoho.creator.ui.form.view.ZCButtonLayout(activity, done, this));
        } else {
            for (ZCButton button : form.getButtons()) {
                // Hidden buttons get no layout.
                if (!button.isHidden()) {
                    buttonsContainer.addView(new com.zoho.creator.ui.form.view.ZCButtonLayout(activity, button, this));
                }
            }
        }
        // Building may set values, so the freshly built form counts as unedited.
        exitFormWithAlert = false;
    }

    /** The fields the form shows: in bulk edit (entry type 4) only those chosen to edit. */
    private List<ZCField> shownFields(ZCForm form) {
        // Entry type 4 shows only the bulk-edit fields; both validation and layout use this same
        // list.
        return viewModel.getFormEntryType() == 4 ? form.getBulkEditFields() : form.getFields();
    }

    /** Every field needs a value and a last-typed value before its layout is built. */
    private void prepareField(ZCField field) {
        // A missing value becomes an empty one, and a missing previous value becomes a copy of the
        // current value and choice, so layouts never see null.
        if (field.getRecordValue() == null) {
            field.setRecordValue(new ZCRecordValue(field, ""));
        }
        if (field.getPreviousRecordValue() == null) {
            ZCRecordValue previous = new ZCRecordValue(field, field.getRecordValue().getValue());
            previous.setChoiceValue(field.getRecordValue().getChoiceValue());
            field.setPreviousRecordValue(previous);
        }
    }

    private void applyFieldState(ZCFieldlLayoutAndroid layout, ZCField field) {
        // A disabled field is switched off; an enabled one keeps its layout's default. reBuildUI
        // later sets the enabled state both ways.
        layout.setFieldVisiblity(field);
        if (field.isDisabled()) {
            layout.setFieldEnabled(false);
        }
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }

    @Override
    public void reloadComponent() {
        // Dropping the loaded form and starting STATE_LOAD makes onTaskCompleted build the form
        // again and rerun its on-load script.
        viewModel.setLoadedForm(null);
        viewModel.setState(STATE_LOAD);
        startTask(false);
    }

    public FormViewModel getViewModel() {
        return viewModel;
    }

    // ---- what the field layouts ask of the form ----

    @Override
    public ZCForm getLoadedForm() {
        // Null until the view model exists in onViewCreated.
        return viewModel == null ? null : viewModel.getLoadedForm();
    }

    /** The record being edited ("-1" when the form adds one). */
    public String getRecordID() {
        if (viewModel == null) {
            return "-1";
        }
        // An open-URL edit takes its record id from the view model's open-URL value, otherwise
        // from the intent.
        return viewModel.getOpenurleditRecord() ? viewModel.getOpenurl_edit_record_id() : viewModel.getRecordID_fromIntent();
    }

    public ZCField getBaseSubFormField() {
        return viewModel.getBaseSubFormField();
    }

    public boolean isExitFormWithAlert() {
        return exitFormWithAlert;
    }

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
        // Mirrored onto the view model so its tasks see the same flag.
        this.rulesRunning = rulesRunning;
        if (viewModel != null) {
            viewModel.setRulesRunning(rulesRunning);
        }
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
        this.ignoreOnSoftKeyBoardHideFocusHandling = ignore;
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

    public void setUserObject(String key, Object value) {
        viewModel.getUserObjects().put(key, value);
    }

    public Object getUserObject(String key) {
        return viewModel.getUserObjects().get(key);
    }

    public void writeLog(String occurredPlace, String logMessage) {
        if (viewModel != null) {
            viewModel.writeLog(occurredPlace, logMessage);
        }
    }

    public boolean isVideoCompressionRunning() {
        return viewModel != null && viewModel.isVideoCompressionRunning();
    }

    /** Moves focus from [parent] (a list that must not keep it) to the field's own box, or away. */
    public void focusHandler(View parent, ZCCustomEditText editText, boolean clearParentFocus, boolean showKeyboard) {
        // Clears the parent's focus first, so the edit box's requestFocus is not taken back by the
        // parent.
        if (clearParentFocus && parent != null) {
            parent.clearFocus();
        }
        if (editText != null && showKeyboard) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Scanned values are kept on the field itself; no list of earlier scans is offered. */
    public void checkForScannedValuesList(ZCField field, ZCCustomEditText editText, ZCRecordValue recordValue, ZCFieldlLayoutAndroid layout) {
    }

    /** The form offers no typed-value suggestions, so there are none to clear. */
    public void clearSuggestions() {
    }

    /** Tells the user that a disabled field can't be changed. */
    public void showSnackbar(View view) {
        View anchor = view != null ? view : fragmentView;
        // Each call replaces the stored snackbar, so dismissSnackbarIfShowing reaches only the
        // latest one.
        snackbar = Snackbar.make(anchor, getString(R.string.form_message_fielddisabled), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    public void dismissSnackbarIfShowing() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    public void storeCameraDetails(Intent intent, int requestCode) {
        storePendingIntent(intent, requestCode);
    }

    public void storeGalleryIntentDetails(Intent intent, int requestCode) {
        storePendingIntent(intent, requestCode);
    }

    public void storeContactIntentDetails(Intent intent, int requestCode) {
        storePendingIntent(intent, requestCode);
    }

    public void storeFileUploadPickerIntent(Intent intent, int requestCode) {
        storePendingIntent(intent, requestCode);
    }

    /** The intent a field is about to start, kept so it can start once the permission it waits for is granted. */
    private void storePendingIntent(Intent intent, int requestCode) {
        // All four store methods share this slot, so a camera, gallery, contact or file intent
        // waiting for a permission replaces any other.
        pendingIntent = intent;
        pendingRequestCode = requestCode;
    }

    /**
     * The request code of the permission request is not compared: any fully granted request starts
     * the pending intent under its own stored request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a cancelled request, counts as denied, and every entry
        // must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        if (granted && pendingIntent != null) {
            Intent intent = pendingIntent;
            pendingIntent = null;
            startActivityForResult(intent, pendingRequestCode);
        }
    }

    /** Picks a video for the video field waiting for one (its record value is the VIDEO_FIELD_RECORD_VALUE_OBJ). */
    public void openVideoGalleryFolder() {
        // The chosen record value is stored under VIDEO_FIELD_RECORD_VALUE_OBJ, where onFilePicked
        // reads it back for REQUEST_VIDEO_GALLERY.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("video/*");
        ZCRecordValue recordValue = findWaitingVideoValue();
        ZCBaseUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ", recordValue);
        storeGalleryIntentDetails(galleryIntent, REQUEST_VIDEO_GALLERY);
        startActivityForResult(galleryIntent, REQUEST_VIDEO_GALLERY);
        // The intent was started directly, so it is cleared and a later permission grant won't
        // start it a second time.
        pendingIntent = null;
    }

    /**
     * A record value already stored for a waiting video field wins; otherwise the first VIDEO
     * field of the form gives its value, and a form with none gives null.
     */
    private ZCRecordValue findWaitingVideoValue() {
        Object stored = ZCBaseUtil.getUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ");
        if (stored instanceof ZCRecordValue) {
            return (ZCRecordValue) stored;
        }
        for (ZCField field : getLoadedForm().getFields()) {
            if (field.getType() == ZCFieldType.VIDEO) {
                return field.getRecordValue();
            }
        }
        return null;
    }

    // ---- ZCFormMethodsInterface ----

    @Override
    public List<ZCChoice> getTempChoices() {
        return tempChoices;
    }

    @Override
    public void setTempChoices(List<ZCChoice> choices) {
        this.tempChoices = choices;
    }

    @Override
    public void keyboard() {
        Activity activity = getActivity();
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void setButtonClickDone(boolean isButtonClickDone) {
        viewModel.setButtonClickDone(isButtonClickDone);
    }

    @Override
    public void setZCButton(ZCButton zcButton) {
        viewModel.setZcButton(zcButton);
    }

    @Override
    public void requestFocusToDummyView() {
        if (dummyFocusView != null) {
            dummyFocusView.requestFocus();
        }
    }

    @Override
    public int delugeExectionThreadPoolSize() {
        // Reports the number of queued or running field calls, which is not a thread count; the
        // executor has one thread.
        return runningFieldCalls.get();
    }

    @Override
    public void showSubmitProgressBar(boolean show) {
        // Remembers that a submit waits for field calls; onFieldCallDone replays the button once
        // the count reaches zero.
        submitPending = show;
        if (show) {
            ZCBaseUtil.setLoaderType(998);
            ZCBaseUtil.showProgressBar(requireActivity(), fragmentView.findViewById(R.id.relativelayout_progressbar));
        } else {
            ZCBaseUtil.dismissProgressBar(fragmentView.findViewById(R.id.relativelayout_progressbar));
        }
    }

    /**
     * RESET reloads the form, discarding edits, and CANCEL closes the screen. Every other type
     * must pass validation, then either adds a subform row or submits.
     */
    @Override
    public void doButtonClick(@NonNull ZCButton zcButton, boolean isFromButtonLayout) {
        writeLog("FormFragment.doButtonClick", zcButton.getName());
        ZCButtonType type = zcButton.getButtonType();
        if (type == ZCButtonType.RESET) {
            reloadComponent();
            return;
        }
        if (type == ZCButtonType.CANCEL) {
            requireActivity().finish();
            return;
        }
        if (!validateMandatoryFields()) {
            return;
        }
        if (viewModel.isSubFormEntry()) {
            addSubFormRow();
            return;
        }
        viewModel.setState(STATE_SUBMIT);
        startTask(false);
    }

    /**
     * A required field with no value shows its own alert under the field; the screen scrolls to the
     * first. True when every shown required field has a value.
     */
    boolean validateMandatoryFields() {
        // Hidden fields and fields that are not required are skipped. A required field whose
        // layout isn't found by its name tag still makes the form invalid, but shows no alert.
        boolean valid = true;
        View firstInvalid = null;
        for (ZCField field : shownFields(getLoadedForm())) {
            if (!field.isRequired() || field.isHidden() || hasValue(field)) {
                continue;
            }
            valid = false;
            View layout = fieldsContainer.findViewWithTag(field.getFieldName());
            if (layout == null) {
                continue;
            }
            View alert = layout.findViewById(R.id.mandatoryAlertView);
            android.widget.TextView alertText = layout.findViewById(R.id.mandatoryAlertTextView);
            if (alert != null) {
                alert.setVisibility(View.VISIBLE);
            }
            if (alertText != null) {
                alertText.setVisibility(View.VISIBLE);
                alertText.setText(getString(R.string.form_error_mandatoryfield, field.getDisplayName()));
            }
            if (firstInvalid == null) {
                firstInvalid = layout;
            }
        }
        if (firstInvalid != null) {
            final View target = firstInvalid;
            View scrollView = fragmentView.findViewById(R.id.scrollview);
            // The scroll is posted so it runs after the layout pass that places the newly shown
            // alerts; then the top of the first invalid field is measured.
            scrollView.post(() -> scrollView.scrollTo(0, target.getTop()));
        }
        return valid;
    }

    private static boolean hasValue(ZCField field) {
        ZCRecordValue value = field.getRecordValue();
        ZCFieldType type = field.getType();
        // Section, notes, formula and auto-number fields take no user value, so they always count
        // as filled.
        if (type == ZCFieldType.SECTION || type == ZCFieldType.NOTES || type == ZCFieldType.FORMULA || type == ZCFieldType.AUTO_NUMBER) {
            return true;
        }
        if (type == ZCFieldType.SUB_FORM) {
            // A subform counts as filled when it holds at least one row.
            return field.getSubFormEntriesSize() > 0;
        }
        if (value == null) {
            return false;
        }
        if (ZCFieldType.isMultiChoiceField(type)) {
            return !value.getChoiceValues().isEmpty();
        }
        if (ZCFieldType.isSingleChoiceField(type)) {
            // A choice with an empty key counts as no choice.
            return value.getChoiceValue() != null && !value.getChoiceValue().getKey().isEmpty();
        }
        if (type == ZCFieldType.AR_FIELD) {
            return value.getSelectedARModel() != null;
        }
        if (ZCFieldType.isMediaField(type)) {
            // A media field is filled by a non-empty value or by a file held in memory.
            return (value.getValue() != null && !value.getValue().isEmpty()) || value.getFileValue() != null;
        }
        // Whitespace alone counts as empty: "  " trims to "".
        return value.getValue() != null && !value.getValue().trim().isEmpty();
    }

    private void onSubmitCompleted() {
        // The progress dialog closes first, whatever the response; a missing response then ends
        // silently.
        ZCBaseUtil.dismissProgressDialog(ZCBaseUtil.dialog);
        ZCActionResult result = viewModel.getResponse();
        if (result == null) {
            return;
        }
        if (result.isError()) {
            ZCBaseUtil.showAlertDialog(requireActivity(), result.getMainErrorMessage(), "");
            return;
        }
        String message = result.getSuccessMessage();
        exitFormWithAlert = false;
        Activity activity = requireActivity();
        if (message != null && !message.isEmpty()) {
            com.zoho.creator.ui.base.ZCToast.Companion.makeText(activity.getApplicationContext(), message, android.widget.Toast.LENGTH_LONG).show();
        }
        if (viewModel.isOfflineEntryEdit()) {
            // An entry kept on the device was sent: it leaves the device, and its list reloads.
            viewModel.setState(STATE_DELETE_FAILED_ENTRY);
            startTask(false);
            return;
        }
        ZCButton button = viewModel.getZcButton();
        if (button != null && button.getButtonType() == ZCButtonType.BUTTON) {
            // A custom button's script changed the open form's fields: they are shown, not reloaded.
            reBuildUI();
            return;
        }
        // The screen returns to its opener, with the first record's id as RECORDLINKID when there
        // is one, for a form of type 3, any entry type other than 1, or a popup. Otherwise it
        // stays open and reloads for the next entry.
        if (getLoadedForm().getFormType() == 3 || viewModel.getFormEntryType() != 1 || viewModel.isOpenedAsPopup()) {
            Intent data = new Intent();
            if (!result.getRecordActionResults().isEmpty()) {
                data.putExtra("RECORDLINKID", result.getRecordActionResults().get(0).getRecordId());
            }
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            // the screen that opened the form for an added record refreshes when it is shown again
            activity.setResult(Activity.RESULT_OK);
            reloadComponent();
        }
    }

    // ---- subform rows ----

    private void addSubFormRow() {
        // The row is stored as a new record with id "-1", holding the same record value objects
        // that the row's fields hold.
        ZCForm subForm = getLoadedForm();
        ZCField subFormField = viewModel.getBaseSubFormField();
        List<ZCRecordValue> values = new ArrayList<>();
        for (ZCField field : subForm.getFields()) {
            values.add(field.getRecordValue());
        }
        subFormField.addSubFormEntry(new ZCRecord("-1", values));
        // The position becomes the new entry count: after adding a third row it is 3.
        subFormField.setSubFormEntryPosition(subFormField.getSubFormEntriesSize());
        viewModel.setState(STATE_SUBFORM_ADD_ROW);
        startTask(false);
    }

    private void onSubFormRowAdded() {
        // The row's task has finished, so the row screen closes with RESULT_OK.
        ZCBaseUtil.dismissProgressDialog(ZCBaseUtil.dialog);
        Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /** Deletes a row of a subform field and runs its delete-row scripts. */
    public void deleteSubFormRow(ZCField subFormField, int position) {
        // The position and the subform field go onto the view model, where the
        // STATE_SUBFORM_DELETE_ROW task reads them.
        subFormField.setSubFormEntryPosition(position);
        viewModel.setBaseSubFormField(subFormField);
        viewModel.setState(STATE_SUBFORM_DELETE_ROW);
        startTask(false);
    }

    // ---- field calls ----

    /**
     * Runs the field's on-input (and formula) call on the server when it has one; the events it
     * answers with change other fields, which are rebuilt once it is done.
     */
    public void checkAndCallOnUserInput(ZCField field) {
        // Calls are ignored while rules run or layouts are rebuilt, so values set by code start no
        // server call.
        if (field == null || rulesRunning || rebuildingUI) {
            return;
        }
        // Any accepted change marks the form edited, even on a field with no script.
        exitFormWithAlert = true;
        // An address field that captures coordinates starts its geocoding task and then still goes
        // on to the script check below.
        if (field.getType() == ZCFieldType.ADDRESS && field.isCaptureGeoCoordinates()) {
            viewModel.setChangedInputField(field);
            viewModel.setState(STATE_ADDRESS_COORDINATES);
            startTask(false);
        }
        if (!field.isHasOnUserInput() && !field.isHasOnUserInputForFormula() && !field.isHasZiaField()) {
            return;
        }
        // A subform field's script runs against its own subform, other fields against the loaded
        // form.
        final ZCForm form = field.isSubformField() ? field.getBaseForm() : getLoadedForm();
        runningFieldCalls.incrementAndGet();
        viewModel.setOnUserInputRunning(true);
        writeLog("FormFragment.checkAndCallOnUserInput", field.getFieldName());
        fieldCallExecutor.execute(() -> {
            ZCException failure = null;
            try {
                List<OnUserInputThread> threads = new ArrayList<>();
                threads.add(new OnUserInputThread(field, form));
                // runThreadsAndWait blocks the executor thread until the call ends, so the next
                // queued call waits for it.
                JSONParserKt.INSTANCE.runThreadsAndWait(threads);
            } catch (ZCException e) {
                failure = e;
            }
            final ZCException error = failure;
            // Posted, so the counter, the view model's flag and the views change only on the main
            // thread.
            mainHandler.post(() -> onFieldCallDone(error));
        });
    }

    private void onFieldCallDone(ZCException error) {
        // The count drops even when the fragment is detached, which keeps it balanced; the view
        // model's flag stays on while other calls remain.
        int running = runningFieldCalls.decrementAndGet();
        viewModel.setOnUserInputRunning(running > 0);
        if (!isAdded()) {
            return;
        }
        if (error != null) {
            ZCBaseUtil.showAlertDialog(requireActivity(), error.getMessage(), "");
        }
        // Every finished call rebuilds the fields it marked. The held submit is replayed only when
        // the last call finishes, with submitPending cleared first so the replay can't loop.
        reBuildUI();
        if (running == 0 && submitPending) {
            submitPending = false;
            showSubmitProgressBar(false);
            ZCButton button = viewModel.getZcButton();
            if (button != null) {
                doButtonClick(button, true);
            }
        }
    }

    /**
     * Rebuilds the layouts of the fields that rules or field calls marked, and applies every
     * field's shown and enabled state again.
     */
    public void reBuildUI() {
        // Does nothing before a form is loaded or the view exists.
        ZCForm form = getLoadedForm();
        if (form == null || fieldsContainer == null) {
            return;
        }
        // The earlier flag is restored afterwards, so a rebuild inside buildForm doesn't end
        // buildForm's own guard early.
        boolean wasRebuilding = rebuildingUI;
        rebuildingUI = true;
        for (ZCField field : form.getFields()) {
            View existing = fieldsContainer.findViewWithTag(field.getFieldName());
            // Fields without a layout, such as those left out of a bulk edit, are skipped.
            if (!(existing instanceof ZCFieldlLayoutAndroid)) {
                continue;
            }
            ZCFieldlLayoutAndroid layout = (ZCFieldlLayoutAndroid) existing;
            // The flag is cleared before the new layout is made, so one mark causes one rebuild.
            if (field.isRebuildRequired()) {
                field.setRebuildRequired(false);
                prepareField(field);
                ZCFieldlLayoutAndroid replacement = ZCFieldlLayoutAndroid.Companion.getInstance(this, field, formLayoutType);
                ZCFieldlLayoutAndroid.Companion.removeAndReplaceFieldLayout(layout, replacement);
                layout = replacement;
            }
            layout.setFieldVisiblity(field);
            // Unlike applyFieldState, this sets enabled both ways, so a field that a rule
            // re-enables becomes usable again.
            layout.setFieldEnabled(!field.isDisabled());
        }
        rebuildingUI = wasRebuilding;
    }

    /** Rebuilds one field's layout from its record value. */
    public void rebuildField(ZCField field) {
        // Marks the field so that reBuildUI replaces its layout; the other fields only get their
        // visibility and enabled state applied again.
        field.setRebuildRequired(true);
        reBuildUI();
    }

    /** A choice picked in a single-choice sheet: the field shows it and runs its rules and call. */
    public void singleSelectChoiceValuesCallBack(ZCRecordValue recordValue) {
        // Single-choice and multi-choice sheets share one handler.
        onChoiceChanged(recordValue);
    }

    public void multiSelectChoiceValuesCallBack(ZCRecordValue recordValue) {
        onChoiceChanged(recordValue);
    }

    private void onChoiceChanged(ZCRecordValue recordValue) {
        if (recordValue == null) {
            return;
        }
        ZCField field = recordValue.getField();
        exitFormWithAlert = true;
        // For a single-choice field the previous value takes the new choice at once.
        if (field.getPreviousRecordValue() != null && ZCFieldType.isSingleChoiceField(field.getType())) {
            field.getPreviousRecordValue().setChoiceValue(recordValue.getChoiceValue());
        }
        // Field actions run with rulesRunning set, so the changes they make start no on-input
        // call. A failure is only logged, and the flag is cleared in both cases.
        if (field.isFieldActionsExists() && field.isConditionField() && !rulesRunning) {
            setRulesRunning(true);
            try {
                field.executeFieldActions();
            } catch (ZCException e) {
                writeLog("FormFragment.onChoiceChanged", e.getMessage());
            }
            setRulesRunning(false);
        }
        // When the value is the one the field holds, only that field is rebuilt; any other value
        // rebuilds every marked field.
        if (field.getRecordValue() == recordValue) {
            rebuildField(field);
        } else {
            reBuildUI();
        }
        checkAndCallOnUserInput(field);
    }

    /** Uploads the file now held by a media field's value (in the background); its path comes back on the value. */
    public void checkAndDoUploadFile(ZCField field, ZCRecordValue recordValue) {
        // A subform field uploads against the form that holds the subform field, which needs the
        // base form and its base subform field; any other field uploads against the loaded form.
        final ZCForm form = field.isSubformField() && field.getBaseForm() != null && field.getBaseForm().getBaseSubFormField() != null
                ? field.getBaseForm().getBaseSubFormField().getBaseForm() : getLoadedForm();
        // Marked as selected before the upload starts, so the value counts as chosen while the
        // upload runs.
        recordValue.setFileSelected(true);
        runningFieldCalls.incrementAndGet();
        fieldCallExecutor.execute(() -> {
            ZCException failure = null;
            try {
                ZCFormUtil.uploadFile(recordValue, form);
            } catch (ZCException e) {
                failure = e;
                // A failed upload is recorded on the form, and its error is shown when the call
                // ends.
                form.addToFailedFileuploadFields(recordValue);
            }
            final ZCException error = failure;
            mainHandler.post(() -> onFieldCallDone(error));
        });
    }

    // ---- results of the screens the fields open ----

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stored intent has been used (started directly, its permission already held).
        if (requestCode == pendingRequestCode) {
            pendingIntent = null;
        }
        // Cancelled or failed results end here, after the pending intent has been cleared.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A row screen that asks to delete its row is handled before the switch, which would
        // otherwise only rebuild the subform.
        if (requestCode == REQUEST_SUBFORM_ENTRY && data != null && data.hasExtra("DELETE_ROW_POSITION")) {
            ZCField subFormField = (ZCField) ZCBaseUtil.getUserObject("BASESUBFORMFIELD" + getLoadedForm().getComponentLinkName());
            deleteSubFormRow(subFormField, data.getIntExtra("DELETE_ROW_POSITION", 0));
            return;
        }
        switch (requestCode) {
            case REQUEST_SUBFORM_ENTRY:
            case REQUEST_SIGNATURE:
            case REQUEST_AUDIO:
            case REQUEST_IMAGE_ANNOTATE:
                onMediaOrRowChanged(requestCode);
                break;
            case REQUEST_IMAGE_CAMERA:
                onImageCaptured(data);
                break;
            case REQUEST_IMAGE_GALLERY:
            case REQUEST_FILE:
            case REQUEST_VIDEO_GALLERY:
            case REQUEST_VIDEO_RECORD:
                onFilePicked(requestCode, data);
                break;
            case REQUEST_CONTACT:
                onContactPicked(data);
                break;
            case REQUEST_ADJUST_LOCATION:
                onLocationAdjusted(data);
                break;
            case ZCFormUtil.SCANNER_REQUEST_CODE:
                onCodeScanned(data);
                break;
            case REQUEST_LOOKUP_ADD_ENTRY:
            case REQUEST_CRM_LOOKUP:
            case REQUEST_CRM_LOOKUP_VALUE:
            case REQUEST_USERS_LOOKUP:
                // The lookup screens leave the chosen value under "choiceValue"; it then runs
                // through the same path as a single choice.
                ZCRecordValue choiceValue = (ZCRecordValue) ZCBaseUtil.getUserObject("choiceValue");
                if (choiceValue != null) {
                    singleSelectChoiceValuesCallBack(choiceValue);
                }
                break;
            default:
                break;
        }
    }

    private void onMediaOrRowChanged(int requestCode) {
        exitFormWithAlert = true;
        for (ZCField field : getLoadedForm().getFields()) {
            // A row result marks the subform fields; signature, audio and annotation results mark
            // every media field.
            boolean changed = requestCode == REQUEST_SUBFORM_ENTRY ? field.getType() == ZCFieldType.SUB_FORM
                    : ZCFieldType.isMediaField(field.getType());
            if (changed) {
                field.setRebuildRequired(true);
            }
        }
        reBuildUI();
        if (requestCode == REQUEST_SIGNATURE) {
            ZCRecordValue recordValue = (ZCRecordValue) ZCBaseUtil.getUserObject("SIGNATURERECVALUE");
            // A signature held as a bitmap is saved as a PNG named with the current time, such as
            // signature_<millis>.png. The upload runs only when saving worked; the on-input call
            // runs either way.
            if (recordValue != null && recordValue.getFileValue() instanceof Bitmap) {
                File file = saveBitmap((Bitmap) recordValue.getFileValue(), "signature_" + System.currentTimeMillis() + ".png");
                if (file != null) {
                    recordValue.setFilePath(file.getAbsolutePath());
                    recordValue.setFileName(file.getName());
                    recordValue.setValue(file.getName());
                    checkAndDoUploadFile(recordValue.getField(), recordValue);
                }
                checkAndCallOnUserInput(recordValue.getField());
            }
        }
    }

    private void onImageCaptured(Intent data) {
        // The fragment's own user object is read first, then the shared one; a FIELD_ID extra
        // overrides both.
        ZCRecordValue recordValue = (ZCRecordValue) getUserObject("CAMERA_FIELD");
        if (recordValue == null) {
            recordValue = (ZCRecordValue) ZCBaseUtil.getUserObject("CAMERA_FIELD");
        }
        if (data != null && data.hasExtra("FIELD_ID")) {
            ZCField field = getLoadedForm().getField(data.getStringExtra("FIELD_ID"));
            if (field != null) {
                recordValue = field.getRecordValue();
            }
        }
        String path = data == null ? null : data.getStringExtra("CAPTURED_IMAGE_FILE_PATH");
        if (recordValue == null || path == null || path.isEmpty()) {
            return;
        }
        setFileOnValue(recordValue, new File(path));
    }

    private void onFilePicked(int requestCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        ZCRecordValue recordValue;
        // Files come from "UPLOADFILE", gallery images from "CAMERA_FIELD", and videos from the
        // shared VIDEO_FIELD_RECORD_VALUE_OBJ.
        if (requestCode == REQUEST_FILE) {
            recordValue = (ZCRecordValue) getUserObject("UPLOADFILE");
        } else if (requestCode == REQUEST_IMAGE_GALLERY) {
            recordValue = (ZCRecordValue) getUserObject("CAMERA_FIELD");
        } else {
            recordValue = (ZCRecordValue) ZCBaseUtil.getUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ");
        }
        if (uri == null || recordValue == null) {
            return;
        }
        // The picked content is copied into the app's files, because the upload and the layout
        // read a local path.
        File file = copyToFormCache(uri, recordValue.getField().getType());
        if (file == null) {
            ZCBaseUtil.showAlertDialog(requireActivity(), getString(R.string.form_mediafield_error_message), "");
            return;
        }
        setFileOnValue(recordValue, file);
    }

    /** The media file now held by a field: shown in its layout and uploaded. */
    private void setFileOnValue(ZCRecordValue recordValue, File file) {
        ZCField field = recordValue.getField();
        recordValue.setFilePath(file.getAbsolutePath());
        recordValue.setOrgFilePath(file.getAbsolutePath());
        recordValue.setFileName(file.getName());
        recordValue.setValue(file.getName());
        recordValue.setFileSelected(true);
        // An image is decoded into a bitmap for its layout.
        if (field.getType() == ZCFieldType.IMAGE) {
            recordValue.setFileValue(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else {
            // The uploader reads a file field's value as a stream; audio and video are read again from their path.
            recordValue.setFileValue(ZCForm.getFile(file.getAbsolutePath()));
        }
        exitFormWithAlert = true;
        // The field is rebuilt to show the file, then the upload is queued ahead of the on-input
        // call on the single executor.
        rebuildField(field);
        checkAndDoUploadFile(field, recordValue);
        checkAndCallOnUserInput(field);
    }

    private File copyToFormCache(Uri uri, ZCFieldType type) {
        Context context = requireContext();
        // Video and audio get their own folders; anything else, including plain files, goes to the
        // image folder.
        String folder = type == ZCFieldType.VIDEO ? ZCBaseUtil.getInternalStorageVideoPathForForm(context)
                : type == ZCFieldType.AUDIO ? ZCBaseUtil.getInternalStorageAudioPathForForm(context)
                : ZCBaseUtil.getInternalStorageImagePathForForm(context);
        // The folder path is appended to the files directory path as a string.
        File dir = new File(context.getFilesDir() + folder);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = displayNameOf(uri);
        // A file of the same name in that folder is overwritten.
        File target = new File(dir, name);
        try (InputStream input = context.getContentResolver().openInputStream(uri); FileOutputStream output = new FileOutputStream(target)) {
            if (input == null) {
                return null;
            }
            // Copies in 16 KB chunks until read returns 0 or -1.
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            return target;
        } catch (java.io.IOException | SecurityException e) {
            return null;
        }
    }

    private String displayNameOf(Uri uri) {
        String name = null;
        // A content URI's display name is preferred, then the last path segment, then "file_" with
        // the current time.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        name = cursor.getString(index);
                    }
                }
            } catch (RuntimeException ignored) {
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        // getName drops directory parts: "a/b/c.jpg" gives "c.jpg".
        return name == null || name.isEmpty() ? "file_" + System.currentTimeMillis() : new File(name).getName();
    }

    private File saveBitmap(Bitmap bitmap, String name) {
        File dir = new File(requireContext().getFilesDir() + ZCBaseUtil.getInternalStorageImagePathForForm(requireContext()));
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, name);
        try (FileOutputStream output = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            return file;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private void onContactPicked(Intent data) {
        ZCRecordValue recordValue = (ZCRecordValue) ZCBaseUtil.getUserObject("choiceValue");
        Uri uri = data == null ? null : data.getData();
        if (recordValue == null || uri == null) {
            return;
        }
        String number = null;
        try (Cursor cursor = requireContext().getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                if (index >= 0) {
                    number = cursor.getString(index);
                }
            }
        } catch (RuntimeException ignored) {
        }
        if (number != null) {
            // Keeps digits and plus signs: "+1 (555) 010-2000" becomes "+15550102000".
            recordValue.setValue(number.replaceAll("[^0-9+]", ""));
            rebuildField(recordValue.getField());
            checkAndCallOnUserInput(recordValue.getField());
        }
    }

    private void onLocationAdjusted(Intent data) {
        ZCRecordValue recordValue = (ZCRecordValue) ZCBaseUtil.getUserObject("choiceValue");
        String latLong = data == null ? null : data.getStringExtra("LAT_LONG");
        if (recordValue == null || latLong == null) {
            return;
        }
        // Expects "latitude, longitude" with a comma and a space: "12.9, 77.6" splits in two; any
        // other shape changes nothing.
        String[] parts = latLong.split(", ");
        if (parts.length == 2) {
            recordValue.setLatitude(parts[0]);
            recordValue.setLongitude(parts[1]);
            exitFormWithAlert = true;
            rebuildField(recordValue.getField());
        }
    }

    private void onCodeScanned(Intent data) {
        String fieldId = data == null ? null : data.getStringExtra(QRCodeBarCodeScannerActivity.FIELD_ID);
        String text = data == null ? null : data.getStringExtra(QRCodeBarCodeScannerActivity.SCANNED_TEXT);
        ZCForm form = getLoadedForm();
        ZCField field = fieldId == null || form == null ? null : form.getField(fieldId);
        if (field == null || text == null) {
            return;
        }
        // The scanned text becomes the field's value whatever the field's type.
        field.getRecordValue().setValue(text);
        exitFormWithAlert = true;
        rebuildField(field);
        checkAndCallOnUserInput(field);
    }

    // ---- ZCAsyncTaskInterface: the view model's tasks report here ----

    @Nullable
    @Override
    public Object doInBackground(int requestCode, @NonNull ZCAsyncTaskHelper helper, @NonNull Continuation<? super Unit> continuation) {
        // The view model's tasks report through the live data observed in onViewCreated, so these
        // callbacks do nothing.
        return Unit.INSTANCE;
    }

    @Override
    public void onPostExecute(int requestCode) {
    }

    @Override
    public void onAsyncTaskFinished(int requestCode, @Nullable ZCException ex) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets calls already queued finish but takes no new ones. Their posted ends find
        // the fragment detached and only lower the count.
        fieldCallExecutor.shutdown();
    }

    /** The form screen's view of the current app's user; a submit from a popup returns to its opener. */
    AppCompatActivity hostActivity() {
        // The host must be an AppCompatActivity; any other host makes the cast throw.
        return (AppCompatActivity) requireActivity();
    }
}
