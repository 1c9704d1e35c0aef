/*
 * Collects an issue report from the user and sends it with device logs to the support service.
 * Send first switches logging to verbose and raises the verbose export count. validateInputs then
 * gates startReportSubmission, which shows a progress dialog and hands collectAndSendLogs to
 * LogFetchManager.execute. That method bundles the logs and any picked attachment into an
 * encrypted zip, and submitReport uploads it. Each outcome posts a LogOperationResult code on the
 * inherited handler, and showCodeMessage turns a code into a result dialog and a notification,
 * while attachmentUri and serverErrorCode carry state between the picker, the worker and the
 * dialog.
 */
package com.landeto.activities;

import app.auth.LogFetchManager;

import app.constants.LogLevel;
import app.constants.LogOperationResult;
import app.constants.ServiceEvent2;

import app.devicemanager.AppNotificationManager;
import app.devicemanager.FileManager;
import app.devicemanager.SessionPreferences;

import app.dns.EmailValidator;

import app.resourceids.ColorIds;
import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import app.appinfo.AppInfoProvider;

import network.ServerRequest;

import callbacks.ResponseCallback;

import app.dialogs.ConfirmDialog;
import app.dialogs.DialogFactory;

import app.util.ExceptionFormatter;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NavUtils;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.business.requestcontracts.SupportTicketContract;
import com.landeto.customviews.ScrollingEditText;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.ServerResponseObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportIssueActivity extends BaseActivity {

    private EditText nameEditText;
    private TextView attachmentNameView;
    private Spinner categorySpinner;
    private Spinner prioritySpinner;
    private EditText companyEditText;
    private ScrollingEditText descriptionEditText;
    private EditText ccEmailsEditText;
    /**
     * Set by onFilePicked and read by collectAndSendLogs; it is nulled when the picked file
     * exceeds the size limit, so that file is not copied into the bundle.
     */
    private Uri attachmentUri;
    /**
     * Registered in onCreate, since AndroidX requires result launchers to be registered before the
     * activity starts; openFilePicker launches it and onFilePicked receives the result.
     */
    private ActivityResultLauncher<Intent> filePickerLauncher;
    /**
     * Cleared when a submission starts and set when the server answers with a failure. It
     * selects the learn-more link in showCodeMessage.
     */
    private int serverErrorCode;

    /**
     * Read once in onCreate from AppInfoProvider. Its support info supplies the company name, the
     * bundle key and file extension, and the host and keys for the upload, and both are
     * dereferenced without null checks.
     */
    private CompanyObject companyObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d("ReportIssueActivity", "onCreate called");
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_report_issue);
        this.setSupportActionBar(this.findViewById(ViewIds.toolbar));

        //ActionBar
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            ZLogger.e("ReportIssueActivity", "getSupportActionBar() is null");
        }

        companyObject = AppInfoProvider.getInstance().getAppInfo().companyObject;
        nameEditText = this.findViewById(ViewIds.name_edit_text);
        companyEditText = this.findViewById(ViewIds.company_edit_text);
        //Disabling companyEdidText
        companyEditText.setEnabled(false);
        // The company field only displays the support info's company name; disabling it keeps the
        // user from changing the value that goes into the ticket.
        companyEditText.setText(companyObject.getSupportInfo().getCompanyName());
        ccEmailsEditText = this.findViewById(ViewIds.cc_emails_edit_text);
        descriptionEditText = this.findViewById(ViewIds.description_edit_text);
        categorySpinner = this.findViewById(ViewIds.category_spinner);
        prioritySpinner = this.findViewById(ViewIds.priority_spinner);

        Button reportButton = this.findViewById(ViewIds.report_button);
        Button cancelButton = this.findViewById(ViewIds.cancel_button);
        Button attachFileButton = this.findViewById(ViewIds.attach_file_button);

        attachmentNameView = this.findViewById(ViewIds.attachment_name_text); //Textview to show filename

        attachFileButton.setOnClickListener(this::onAttachClicked);
        reportButton.setOnClickListener(this::onSendClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);

        //Register the file picker launcher
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onFilePicked
        );
    }

    /**
     * Handles the picker result. A cancelled result changes nothing, so an earlier attachment
     * stays. An OK result replaces attachmentUri and then either shows the file name or clears the
     * label.
     */
    private void onFilePicked(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            if (result.getData() != null) {
                attachmentUri = result.getData().getData();
                String filePath = null;
                if (attachmentUri != null) {
                    // Prefers a filesystem path from FileManager and falls back to the URI's last
                    // path segment, which is what the label shows as the attachment name.
                    filePath = FileManager.resolveFilePath(this, attachmentUri);
                    if (filePath == null) {
                        filePath = attachmentUri.getLastPathSegment();
                    }
                }
                // With no usable name the pick is reported as unreadable. Otherwise a size above
                // 1024 * 1024 = 1,048,576 bytes is rejected, so a 2,000,000-byte file is refused
                // while one of exactly 1,048,576 bytes is accepted.
                if (filePath == null) {
                    Toast.makeText(this, StringIds.attachment_read_failed, Toast.LENGTH_LONG).show();
                    ZLogger.logToast("ReportIssueActivity", this.getString(StringIds.attachment_read_failed));
                } else if (getAttachmentSize(attachmentUri) > 1024 * 1024) {
                    // The resolved path is deleted only when it contains no '..' and starts with
                    // the app cache directory, so this branch never deletes a file outside that
                    // directory; a failed delete is only logged.
                    Toast.makeText(this, StringIds.attachment_too_large, Toast.LENGTH_LONG).show();
                    ZLogger.logToast("ReportIssueActivity", this.getString(StringIds.attachment_too_large));
                    //Delete the copied file
                    if (!filePath.contains("..") && filePath.startsWith(getCacheDir().getAbsolutePath())) {
                        try {
                            File tempFile = new File(filePath);
                            if (!tempFile.delete()) {
                                ZLogger.e("ReportIssueActivity", "File delete failed for: " + tempFile.getName());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // Dropping the URI keeps the oversized file out of the next submission.
                    attachmentUri = null;
                } else {
                    attachmentNameView.setText(filePath);
                    ZLogger.i("ReportIssueActivity", "Uri: " + filePath);
                    // Returning here keeps the file name on screen; every other OK outcome falls
                    // through and blanks the label.
                    return;
                }
            }
            attachmentNameView.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        ZLogger.d("ReportIssueActivity", "onDestroy called");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes to MainActivity through returnToMainActivity instead of the
        // default up handling.
        if (item.getItemId() == android.R.id.home) {
            ZLogger.d("ReportIssueActivity", "Home selected, Navigating to Main Activity");
            returnToMainActivity();
            return true;
        } // Call super if not home
        return super.onOptionsItemSelected(item);
    }

    /**
     * The option id is put in a Bundle, and that Bundle is stored as an extra under the same
     * OPTION_TAG key, so the int sits one level down inside a Bundle extra. navigateUpTo then
     * leaves this screen for MainActivity.
     */
    private void returnToMainActivity() {
        final Intent upIntent = new Intent(this, MainActivity.class);
        Bundle data = new Bundle();
        data.putInt("OPTION_TAG", StringIds.main_menu_option);
        upIntent.putExtra("OPTION_TAG", data);
        NavUtils.navigateUpTo(this, upIntent);
    }

    private void openFilePicker() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("*/*"); // Allow all file types
        Intent chooserIntent = Intent.createChooser(pickIntent, "Choose a file");
        filePickerLauncher.launch(chooserIntent);
    }

    /**
     * Shows the outcome of a submission. It dismisses the progress dialog and maps the code with
     * LogOperationResult.fromCode. It then fills a result dialog whose text and colour depend on
     * the outcome, posts a matching notification and shows the dialog.
     */
    @Override
    public void showCodeMessage(int code) {
        // Once the activity is destroyed no dialog is built here, and the code goes to the base
        // implementation instead.
        if (isDestroyed()) {
            super.showCodeMessage(code);
            return; //abort showing dialog-edge case
        }
        this.dismissProgressDialog();
        LogOperationResult enumCode = LogOperationResult.fromCode(code);
        ServiceEvent2 eventCode;
        String learnMoreUrl;
        ConfirmDialog confirmDialog = new ConfirmDialog(ReportIssueActivity.this, LayoutIds.dialog_report_issue_result, getString(StringIds.report_issue_dialog_title));
        TextView descriptionHelpTextView = confirmDialog.findViewById(ViewIds.description_help_text);
        TextView returnToMainView = confirmDialog.findViewById(ViewIds.return_to_main_button);

        TextView viewLearnMore = confirmDialog.findViewById(ViewIds.learn_more_button);
        // A null link hides the button. serverErrorCode holds only the current submission's
        // server error, if any.
        learnMoreUrl = BaseActivity.getLearnMoreUrl(serverErrorCode);

        //learnMore button to be hidden when not needed
        if (learnMoreUrl == null) {
            viewLearnMore.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden; a view set to GONE receives no
        // taps.
        viewLearnMore.setOnClickListener(
                v -> onViewAttachmentClicked(learnMoreUrl, v)
        );

        // NO_ERROR and LOG_COLLECT_FAILED get their own text and event. Every other code,
        // including REPORT_ISSUE_ERROR from submitReport, is shown as a reporting error in the
        // error colour.
        switch (enumCode) {
            case NO_ERROR -> {
                eventCode = ServiceEvent2.ISSUE_REPORTED;
                descriptionHelpTextView.setText(getResources().getString(StringIds.issue_reported));
                setTextColorRes(descriptionHelpTextView, ColorIds.success_text);
            }
            case LOG_COLLECT_FAILED -> {
                descriptionHelpTextView.setText(getResources().getString(StringIds.error_collecting_logs));
                eventCode = ServiceEvent2.ERROR_COLLECTING_LOGS;
                setTextColorRes(descriptionHelpTextView, ColorIds.error_text);
            }
            default -> {
                descriptionHelpTextView.setText(getResources().getString(StringIds.error_reporting_issue));
                eventCode = ServiceEvent2.ERROR_REPORTING_ISSUE;

                //Setting color for text
                setTextColorRes(descriptionHelpTextView, ColorIds.error_text);
            }

        }

        // The notification uses the same event chosen for the dialog text, so a success and each
        // failure kind raise different events.
        AppNotificationManager notificationManager = new AppNotificationManager(this, eventCode);
        notificationManager.buildNotification(StringIds.report_issue_notification);
        notificationManager.handleEvent();

        ZLogger.d("ReportIssueActivity", "Showing Process Dialog for Report Issue: " + descriptionHelpTextView.getText().toString());
        confirmDialog.show();
        // The return handler is set after show(). It captures the dialog so it can dismiss it
        // before navigating away.
        returnToMainView.setOnClickListener(
                v -> onResultDialogReturnClicked(descriptionHelpTextView, confirmDialog, v)
        );
    }

    /**
     * Dismissing first keeps the dialog from outliving the screen that returnToMainActivity
     * leaves.
     */
    private void onResultDialogReturnClicked(TextView descriptionHelpTextView, ConfirmDialog confirmDialog, View v) {
        ZLogger.d("ReportIssueActivity", descriptionHelpTextView.getText().toString() + " calling Main Activity");
        confirmDialog.dismiss();
        returnToMainActivity();
    }

    private void onAttachClicked(View v) {
        ZLogger.d("ReportIssueActivity", "attachFile: Report An Issue");
        openFilePicker();
    }

    /**
     * Verbose logging is switched on before validation. When it was off, the export count goes up
     * by one, for example from 0 to 1, and decrementVerboseCounter later lowers it and, at 1,
     * restores the user's mode.
     */
    private void onSendClicked(View v) {
        ZLogger.d("ReportIssueActivity", "Send: Report An Issue");
        if (sessionManager.getUserLogMode() != LogLevel.VERBOSE.getCode()) {
            ZLogger.d("ReportIssueActivity", "Current log mode is : " + sessionManager.getUserLogMode());
            setLogMode(LogLevel.VERBOSE.getCode());
            settings.setVerboseLogExportCount(settings.getVerboseLogExportCount() + 1);
            startReportSubmission();
        } else {
            ZLogger.d("ReportIssueActivity", "Current log mode is already Verbose");
            //Collect logs and send this to report server
            startReportSubmission();
        }
    }

    private void onCancelClicked(View v) {
        ZLogger.d("ReportIssueActivity", "Cancelled reporting an issue, calling Main Activity");
        this.returnToMainActivity();
    }

    /**
     * Runs through LogFetchManager.execute. It copies the attachment to a temp file, builds the
     * encrypted bundle with the policy's log public key and file extension, then submits. Failures before
     * submission post LOG_COLLECT_FAILED and give back the verbose count.
     */
    private void collectAndSendLogs() {
        ZLogger.i("ReportIssueActivity", "reportLogs: Run called");
        try {
            FileManager fileManager = new FileManager(Application.getAppContext());
            List<String> fileNames = new ArrayList<>();
            // Stays empty when nothing is attached, which skips the temp-file delete below.
            String attachedFilePath = "";
            //Copy attached file if available
            if (attachmentUri != null) {
                // copyUriToTempFile may give null or an empty path. Only a non-empty path without
                // '..' is added to the list, so an empty fileNames list is passed when the copy
                // fails.
                attachedFilePath = fileManager.copyUriToTempFile(attachmentUri);
                // Add filepath to support bundle
                if (attachedFilePath != null && !attachedFilePath.isEmpty() && !attachedFilePath.contains("..")) {
                    fileNames.add(attachedFilePath);
                }
            } else {
                ZLogger.d("ReportIssueActivity", "No additional attachment for support bundle.");
            }

            //get support bundle
            String encryptedFilePath = fileManager.createEncryptedZipBundle(fileNames, false, companyObject.getSupportInfo().getZappLogsPublicKey(), companyObject.getSupportInfo().getZappLogsFileExtension());

            // The temp copy is deleted once the bundle call returns, whether or not a bundle was
            // made. A non-empty path that was kept out of the list for containing '..' is still
            // deleted here.
            if (attachedFilePath != null && !attachedFilePath.isEmpty()) {
                File tempFile = new File(attachedFilePath);
                if (!tempFile.delete()) {
                    ZLogger.e("ReportIssueActivity", "File delete failed for: " + tempFile.getName());
                }
            }
            // The details text fills the string resource's format with the app version, the name
            // typed in the form and the signed-in user's id, in that order.
            String logDetails = String.format(
                    getResources().getString(StringIds.report_issue_log_details),
                    Application.getAppVersionName(),
                    nameEditText.getText().toString(),
                    SessionPreferences
                            .getInstance()
                            .getUserObject()
                            .getUserId()
            );

            // A null or empty bundle path counts as a log collection failure, which the dialog
            // reports under LOG_COLLECT_FAILED.
            if (encryptedFilePath != null && !encryptedFilePath.isEmpty()) {
                // Both spinners need a selection because their values are read with toString for
                // the ticket. Without both, the verbose count is given back and no ticket is
                // built.
                if (categorySpinner.getSelectedItem() != null && prioritySpinner.getSelectedItem() != null) {
                    SupportTicketContract supportTicketContract = new SupportTicketContract(
                            nameEditText.getText().toString(),
                            companyEditText.getText().toString(),
                            descriptionEditText.getText().toString(),
                            logDetails,
                            ccEmailsEditText.getText().toString(),
                            categorySpinner.getSelectedItem().toString(),
                            prioritySpinner.getSelectedItem().toString(),
                            0,
                            companyObject.getCompanyOrgId(),
                            Application.getAppVersionName(),
                            companyObject.getSupportInfo().getZappLogsFileExtension()
                    );
                    // The company id passed here is 0. The bundle path is handed on so that
                    // submitReport's callbacks delete the bundle after the upload finishes or
                    // fails.
                    this.submitReport(supportTicketContract, encryptedFilePath, 0);
                } else {
                    decrementVerboseCounter();
                }
            } else {
                handler.sendEmptyMessage(LogOperationResult.LOG_COLLECT_FAILED.getCode());
                decrementVerboseCounter();
            }
        } catch (Exception ex) {
            // Any exception, including one from bundling or from the string format, gives back the
            // verbose count and reports a collection failure.
            decrementVerboseCounter();
            handler.sendEmptyMessage(LogOperationResult.LOG_COLLECT_FAILED.getCode());
            ZLogger.e("ReportIssueActivity", "Exception in Report Issue thread : " + ex.getLocalizedMessage());
            Log.e("ReportIssueActivity", "Exception: " + ExceptionFormatter.format(ex));
        }
        ZLogger.i("ReportIssueActivity", "Ending");
    }

    /**
     * Proceeds only if validateInputs passes. On failure the verbose count raised by onSendClicked
     * is given back at once, and the user stays on the form with the errors shown.
     */
    private void startReportSubmission() {
        if (validateInputs()) {
            ZLogger.d("ReportIssueActivity", "Showing Process Dialog for Reporting Issue");
            // A new dialog for each submission: showCodeMessage dismisses and clears the last one.
            serverErrorCode = 0;
            progressDialog = DialogFactory.createProgressDialog(this, this.getString(StringIds.reporting_issue_progress));
            progressDialog.show();
            // collectAndSendLogs runs through LogFetchManager.execute; the progress dialog stays
            // up until showCodeMessage dismisses it.
            LogFetchManager.execute(() -> collectAndSendLogs());
        } else {
            // If validation failed then revert settings to previous logMode
            decrementVerboseCounter();
        }
    }

    /**
     * Uploads the ticket and the bundle. Both onSuccess and onError give back the verbose count
     * and delete the bundle file before posting a result code; onComplete does nothing.
     */
    private void submitReport(SupportTicketContract contract, String filePath, int companyId) {
        ResponseCallback<ServerResponseObject> responseCallback = new ResponseCallback<ServerResponseObject>() {
            @Override
            public void onSuccess(ServerResponseObject response) {
                decrementVerboseCounter();
                if (filePath != null) {
                    File tempFile = new File(filePath);

                    if (!tempFile.delete()) {
                        ZLogger.e("ReportIssueActivity", "File delete failed for: " + tempFile.getName());
                    }
                }

                // On a failed response the error code is stored before the message is posted, so
                // it is in place when the message is handled.
                if (response.isSuccess()) {
                    //No error
                    handler.sendEmptyMessage(LogOperationResult.NO_ERROR.getCode());
                } else {
                    //Error found
                    ReportIssueActivity.this.serverErrorCode = response.getErrorCode();
                    handler.sendEmptyMessage(LogOperationResult.REPORT_ISSUE_ERROR.getCode());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ZLogger.errorWithStackTrace("ReportIssueActivity", "Error Occurred while reportIssue", throwable);
                decrementVerboseCounter();
                //Deleting file base on error
                if (filePath != null) {
                    File tempFile = new File(filePath);
                    if (!tempFile.delete()) {
                        ZLogger.e("ReportIssueActivity", "File delete failed for: " + tempFile.getName());
                    }
                }
                // A transport failure leaves serverErrorCode as startReportSubmission cleared it.
                handler.sendEmptyMessage(LogOperationResult.REPORT_ISSUE_ERROR.getCode());
            }

            @Override
            public void onComplete() {
                //No Action needed on complete
            }
        };
        // The returned subscription is added to the inherited disposables. The device id comes
        // from the session, and the host and keys come from the company's support info.
        disposables.add(new ServerRequest(responseCallback).reportIssue(contract, filePath, sessionManager.getUserObject().getDeviceId(), companyObject.getSupportInfo().getMsHostname(), companyObject.getSupportInfo().getMobileSupportApiKey(), companyObject.getSupportInfo().getMobileSupportPublicKey(), companyId));
    }

    /**
     * Returns the attachment size in bytes: a file: URI is measured on disk, and other URIs are
     * measured through the content resolver's SIZE column. It returns -1 when the size is unknown,
     * and -1 never exceeds the limit, so files of unknown size are accepted.
     */
    private long getAttachmentSize(Uri uri) {
        long size = -1;
        if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("file")) {
            size = new File(uri.getPath()).length();
        } else {
            // The cursor is closed after reading the first row; a missing row or SIZE column
            // leaves -1.
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (sizeIndex >= 0) size = cursor.getLong(sizeIndex);
                }
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Gives back one verbose export. A count of 2 drops to 1 and logging stays verbose. A count of
     * 1 restores the mode from sessionManager.getUserLogMode() and drops to 0, and a count of 0
     * changes nothing.
     */
    private void decrementVerboseCounter() {
        //if verbose logs were only enabled for exporting Zcc Logs, disable it.
        if (settings.getVerboseLogExportCount() > 0) {
            ZLogger.v("ReportIssueActivity", "VerboseLog was enabled for exporting ZCC Logs");
            if (settings.getVerboseLogExportCount() == 1) {
                ZLogger.v("ReportIssueActivity", "Disabling verbose logs");
                setLogMode(sessionManager.getUserLogMode());
            }
            settings.setVerboseLogExportCount(settings.getVerboseLogExportCount() - 1);
        }
    }

    /**
     * Resolves the colour resource against the current theme.
     */
    private void setTextColorRes(TextView textView, int colorRes) {
        textView.setTextColor(getResources().getColor(colorRes, getTheme()));
    }

    /**
     * Marks the field with the error message and takes focus off it.
     */
    private void showFieldError(EditText editText, String message) {
        editText.setError(message);
        editText.clearFocus();
    }

    /**
     * Opens the learn-more link computed when the result dialog was built.
     */
    private void onViewAttachmentClicked(String url, View v) {
        this.openUrl(url);
    }

    /**
     * Every check runs before returning, so all invalid fields show their error at once rather
     * than only the first.
     */
    private boolean validateInputs() {
        boolean isValid = true;

        // The name must be letters in words joined by single spaces. 'Sam Lee' passes, while 'Sam
        // Lee', ' Sam', 'Sam-Lee' and names with accents or digits fail.
        if (TextUtils.isEmpty(nameEditText.getText())) {
            showFieldError(nameEditText, this.getResources().getString(StringIds.name_required));
            isValid = false;
        } else if (!nameEditText.getText().toString().matches("^[A-Za-z]+( [A-Za-z]+)*$")) {
            showFieldError(nameEditText, this.getResources().getString(StringIds.name_invalid));
            isValid = false;
        }
        if (!TextUtils.isEmpty(ccEmailsEditText.getText())) {
            String[] emailArray = ccEmailsEditText.getText().toString().split(",");
            EmailValidator emailValidator = new EmailValidator();
            for (String email : emailArray) {
                if (!emailValidator.isValidEmail(email)) {
                    showFieldError(ccEmailsEditText, this.getResources().getString(StringIds.email_invalid));
                    isValid = false;
                }
            }
        }
        return isValid;
    }
}
