/*
 * Runs the sign-in screen: an email address leads to a cloud lookup and an AUP fetch, and then, by
 * the company's default auth type, to a password login, a SAML or ZPA redirect in a browser tab or
 * IDPAuthActivity, or a OneId flow. Each server call goes through a ServerRequest whose callback
 * hands the ServerResponseObject to a matching handle...Response method, and every subscription is
 * held in one CompositeSubscription that onDestroy releases. Browser and OneId results come back
 * as new intents, and onCreate and onNewIntent dispatch on their data URL or extras. Progress is
 * kept in a few fields (userTypeFetched, domain, emailDomain) and in the shared session and device
 * managers. The layout must be inflated before any handler touches the input fields.
 */
package com.landeto.activities;

import app.constants.AuthServiceType;
import app.constants.PolicyDownloadType;
import app.constants.ServerErrorCode;
import app.constants.ServiceType;
import app.constants.ZsaErrorCode;

import app.api.model.CloudServiceInfo;

import app.auth.PolicyManager;

import app.device.DeviceInfoRetriever;

import app.devicemanager.DeviceManager;
import app.devicemanager.OneIdManager;

import app.dns.EmailValidator;

import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import app.rx.CompositeSubscription;

import app.appinfo.AppInfoProvider;

import network.ServerRequest;

import callbacks.ResponseCallback;

import dialogs.CloudSelectDialog;
import app.dialogs.ConfirmDialog;
import app.dialogs.DialogFactory;

import listeners.CloudSelectListener;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util.ExceptionFormatter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.authinterface.OneIdAuthLibraryInterface;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.DeviceObject;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.SamlObject;
import com.landeto.modelobjects.ServerResponseObject;
import com.landeto.modelobjects.UserObject;
import com.landeto.oneidentity.interfaceimpl.IOneIdDiscoveryCompletionImpl;

import java.util.List;

/**
 * The username field serves both as the email entry and as the source of the login name, and the
 * password field only becomes visible once the user-type reply asks for a password. The login
 * button, the IME "next" action on both fields and an ad hoc user name left over from a restart
 * all enter the flow through authenticateLoginName.
 */
public class LoginActivity extends BaseNavDrawerActivity {
   private static final String TAG = "LoginActivity";
   private EditText usernameField;
   private EditText passwordField;
   private Button loginButton;

   /**
    * Restored from the "USERNAME" key in onCreate and written into the field by inflateView, so it
    * has to be read before inflateView runs.
    */
   private String savedUsername;
   /**
    * The domain part of the user's address, set in onAupAccepted. authenticatePassword uses it to
    * build the login name, and the ZPA redirect URLs send it as the "domain" query parameter.
    */
   private String domain;
   /**
    * Set only after a successful user-type reply. While it is true, authenticateLoginName skips
    * the cloud and AUP steps and goes straight to password authentication. The back handler and a
    * failed mobile admin IDP reply reset it.
    */
   private boolean userTypeFetched;
   private String emailDomain;
   private DeviceManager deviceManager;
   /**
    * The most recent cloud select dialog. The back-key handlers dismiss whichever one is current.
    */
   private CloudSelectDialog cloudDialog;
   /**
    * PAC URL copied from the proxy policy on a successful registration. It is written to the
    * session only when ZPA is off for the user and ZIA or ZDX is on.
    */
   private String PAC;
   /**
    * Collects the subscription of every server request, so that onDestroy can stop callbacks from
    * reaching views that are gone.
    */
   private final CompositeSubscription subscriptions = new CompositeSubscription();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      ZLogger.d(TAG, "onCreate called");
      super.onCreate(savedInstanceState);
      // The lock is static and shared, so it is allocated only by the first instance that finds it
      // null.
      if (BaseActivity.sLock == null) {
         ZLogger.d(TAG, "Allocating waitLock object!!");
         BaseActivity.sLock = new Object();
      }

      deviceManager = DeviceManager.getInstance();

      // Mirrors the activity's foreground state into the session through onLifecycleChanged.
      getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> LoginActivity.this
            .onLifecycleChanged(source, event));

      // A session email means the user has already passed the username step. Back then resets the
      // screen to a fresh username entry instead of leaving, and with no email it closes the
      // activity.
      OnBackPressedCallback callback = new OnBackPressedCallback(true) {
         @Override
         public void handleOnBackPressed() {
            if (sessionManager.getUserObject().getEmail() != null) {
               showCloudNameEntry(); // make cloud name entry visible
               clearUserSession(); // clear all the fields result in a fresh start
               userTypeFetched = false; // reset previous fetch
               usernameField.setEnabled(true); // enable username field
               // The watcher is removed so the domain part can be edited freely again after the
               // reset.
               usernameField.removeTextChangedListener(emailDomainWatcher);
               passwordField.setVisibility(View.GONE); // hide password field
               usernameField.requestFocus(); // set focus to username field
               passwordField.setError(null);
               usernameField.setError(null);
               passwordField.setText(null);
            } else {
               finish();
            }
         }
      };
      getOnBackPressedDispatcher().addCallback(this, callback);

      // Relaunch after the AUP is accepted. The view is built with the cloud entry hidden and the
      // session email filled in. The early return skips the config lookup, the redirect handling
      // and the AUP gate below.
      if (getIntent().getBooleanExtra("isAupAccepted", false)) {
         ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
         inflateView();
         hideCloudNameEntry();
         usernameField.setText(sessionManager.getUserObject().getEmail());
         String emailFormat = usernameField.getText().toString();

         // OneId continues by fetching service entitlements. Otherwise the prefilled text must be
         // a valid, non-empty email before onAupAccepted picks an auth route; anything else is
         // shown as an invalid email error.
         if (applicationInfo.oneIdDataObject.isOneIdEnabled()) {
            progressDialog = DialogFactory.createProgressDialog(
                  this,
                  getString(StringIds.progress_signing_in));
            postProgressVisible(true);
            OneIdManager.getInstance().fetchServiceEntitlements(this, false);
         } else if (!emailFormat.isEmpty() && validateEmail(emailFormat)) {
            postProgressVisible(true);
            onAupAccepted();
         } else {
            showUsernameError(getString(StringIds.invalid_email_error));
         }
         return;
      }

      // Kept as launchIntent so the later config lookup and redirect handling read this intent.
      launchIntent = getIntent();
      // With no browser auth pending, configuration is looked up. A "one_id_saml_done" extra
      // carries the OneId redirect string, and the "isReauth" flag (default false) is passed with
      // it to OneIdManager.
      if (!deviceManager.isBrowserAuthInProgress()) {
         lookForConfig();
         if (launchIntent.hasExtra("one_id_saml_done")) {
            ZLogger.i(TAG, "One ID SAML done");
            progressDialog = DialogFactory.createProgressDialog(
                  this,
                  getString(StringIds.progress_signing_in));
            postProgressVisible(true);
            OneIdManager.getInstance().handleAuthRedirect(
                  launchIntent.getStringExtra("one_id_saml_done"),
                  launchIntent.getBooleanExtra("isReauth", false),
                  this);
         }
      } else {
         if (launchIntent != null && launchIntent.getData() != null) {
            String idpResponseUrl = launchIntent.getDataString();

            if (idpResponseUrl != null && idpResponseUrl.startsWith("zsa://")) {
               // OneId handles the redirect itself, and the pending-browser-auth flag is cleared.
               // Without OneId, "ecode" anywhere in the URL shows the IDP error; any other URL is
               // handed to IDPAuthActivity as intent data.
               if (AppInfoProvider.getInstance().getApplicationInfo().oneIdDataObject.isOneIdEnabled()) {
                  OneIdManager.getInstance().handleAuthRedirect(idpResponseUrl,
                        sessionManager.isZpnAuthenticating(), this);
                  progressDialog = DialogFactory.createProgressDialog(
                        this, getString(StringIds.progress_signing_in));
                  postProgressVisible(true);
                  deviceManager.setBrowserAuthInProgress(false);
               } else {
                  if (idpResponseUrl.contains("ecode")) {
                     showErrorDialog(0, getString(StringIds.idp_auth_error));
                  } else {
                     launchIdpActivityWithToken(idpResponseUrl);
                  }
               }
            }
         }
      }
      // AUP gate. When the company enables the AUP and no browser auth is pending, the AUP screen
      // opens and onCreate returns, but only if each enabled service has a server address. For
      // example, proxy enabled with an empty SMCA server URL sets checkSmca to false, and the
      // normal login view is built instead.
      ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
      if (applicationInfo != null && applicationInfo.companyObject != null &&
            applicationInfo.companyObject.isAupEnabled() && !deviceManager.isBrowserAuthInProgress()) {
         boolean checkSmca = true;
         boolean checkZPA = true;
         if (applicationInfo.companyObject.isProxyEnabled()) {
            if (applicationInfo.smcaInfoObject == null ||
                  applicationInfo.smcaInfoObject.getServerUrl() == null ||
                  applicationInfo.smcaInfoObject.getServerUrl().isEmpty()) {
               checkSmca = false;
            }
         }
         if (applicationInfo.companyObject.isZpnEnabled()) {
            if (applicationInfo.zpnObject == null ||
                  applicationInfo.zpnObject.getZpnServer() == null ||
                  applicationInfo.zpnObject.getZpnServer().isEmpty()) {
               checkZPA = false;
            }
         }

         if (checkSmca && checkZPA) {
            navigateToAup(applicationInfo.aupObject.getAupData(), false);
            return;
         }
      }

      // Normal start: no user type has been fetched yet, and any username saved before a
      // recreation is restored before inflateView applies it.
      userTypeFetched = false;
      if (savedInstanceState != null) {
         savedUsername = savedInstanceState.getString("USERNAME");
      }

      inflateView();
      ZLogger.d(TAG, "onCreate: setting Application.setVpnServiceRunning : false");
      // The session is marked inactive while the login screen is shown.
      Application.setSessionActive(false);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      dismissPermissionDialog();
      // Unsubscribing drops any pending server reply, so its callback cannot touch this destroyed
      // activity's views.
      subscriptions.unsubscribe();
      ZLogger.d(TAG, "onDestroy Called");
   }

   @Override
   protected void onSaveInstanceState(Bundle savedState) {
      super.onSaveInstanceState(savedState);
      // The username is saved only while nobody is logged in and the view exists. usernameField
      // stays null when onCreate left for the AUP screen before inflating.
      if (!sessionManager.isLogged() && usernameField != null) {
         String username = usernameField.getText().toString();
         if (!TextUtils.isEmpty(username)) {
            savedState.putString("USERNAME", username);
         }
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      if (alertDialog != null) {
         // The alert dialog is hidden rather than dismissed, so the same dialog object stays
         // available.
         alertDialog.hide();
      }
      ZLogger.d(TAG, "onPause Called");
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      ZLogger.d(TAG,
            "onNewIntent called! Username: " + sessionManager.getUserObject().getEmail());
      launchIntent = intent;
      // With no email in the session, a new intent is treated as a fresh start and configuration
      // is looked up again.
      if (sessionManager.getUserObject().getEmail() == null) {
         lookForConfig();
      } else {
         if (intent != null) {
            if (intent.getData() != null) {
               String idpUrl = intent.getDataString();
               if (idpUrl != null && idpUrl.startsWith("zsa://")) {
                  if (AppInfoProvider.getInstance().getApplicationInfo().oneIdDataObject.isOneIdEnabled()) {
                     OneIdManager.getInstance().handleAuthRedirect(idpUrl,
                           sessionManager.isZpnAuthenticating(), this);
                     progressDialog = DialogFactory.createProgressDialog(
                           this, getString(StringIds.progress_signing_in));
                     postProgressVisible(true);
                     deviceManager.setBrowserAuthInProgress(false);
                  } else {
                     if (idpUrl.contains("ecode")) {
                        showErrorDialog(0, getString(StringIds.idp_auth_error));
                     } else {
                        launchIdpActivityWithToken(idpUrl);
                     }
                  }
               }
            } else {
               // Without data, the extras are checked in this fixed order and only the first one
               // present is acted on.
               ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
               if (intent.hasExtra("fetch_success")) {
                  intent.getBooleanExtra("fetch_success", false);
                  // "fetch_success" means the OneId fetch finished. The auth URL is prepared and
                  // opened in a browser tab when browser auth is enabled, or otherwise in
                  // IDPAuthActivity with an UNKNOWN service type and the OneId flag set.
                  OneIdManager.getInstance().prepareAuthUrl(false);
                  if (deviceManager.isBrowserAuthEnabled()) {
                     launchCustomTab(applicationInfo.oneIdDataObject.getAuthUrl());
                  } else {
                     launchIdpActivity(applicationInfo.oneIdDataObject.getAuthUrl(),
                           ServiceType.UNKNOWN, true);
                  }
               } else if (intent.hasExtra("ma_discovery_success")) {
                  // "ma_discovery_success" delivers the OneId list of mobile admin clouds to
                  // choose from.
                  List<CloudServiceInfo> cloudInfo = applicationInfo.oneIdDataObject.getMaCloudList();
                  handleMaDiscovery(cloudInfo);
               } else if (intent.hasExtra("call_aup_activity")) {
                  postProgressVisible(false);
                  navigateToAup(applicationInfo.aupObject.getAupData(), false);
               } else if (intent.hasExtra("policy_response")) {
                  ZLogger.d(TAG, "One::ID policy response received");
                  Bundle bundle = intent.getExtras();
                  String policyResponse =
                        bundle.getString("policy_response");
                  // The policy text is parsed with every download type. The ZIA and the ZPA
                  // handlers are checked one after the other, so both run when the user is
                  // enrolled in both.
                  ServerResponseObject serverResponseObject =
                        new PolicyManager(sessionManager.isZiaEnrolled(), false)
                              .handlePolicyResponse(policyResponse, PolicyDownloadType._ALL);

                  if (sessionManager.isZiaEnrolled()) {
                     ZLogger.d(TAG, "ZIA is enrolled");
                     onProxyRegistered(serverResponseObject);
                  }

                  if (sessionManager.isZpaEnrolled()) {
                     ZLogger.d(TAG, "ZPA is enrolled");
                     handleZpaRegistration(serverResponseObject);
                  }
               } else if (intent.hasExtra("register_success")) {
                  completeLogin();
               } else if (intent.hasExtra("one_id_show_error")) {
                  // The error code (default 0) and the description both come from the intent
                  // extras.
                  Bundle bundle = intent.getExtras();
                  int errorCode = bundle.getInt("one_id_show_error");
                  String errorString = bundle.getString("error_desc");
                  ZLogger.e(TAG, "Show One ID error dialog: " + errorCode + ": " + errorString);
                  showErrorDialog(errorCode, errorString);
               }
            }
         }
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      ZLogger.d(TAG, "onResume Called");
      // Device permission is checked on every resume, including each return from a browser or
      // dialog.
      checkDeviceAllowed();
   }

   private void authenticatePassword() {
      ZLogger.d(TAG, "authenticatePassword Called");
      super.hideKeyboard();
      // The button stays disabled until doLogin fails or has no login URL.
      loginButton.setEnabled(false);
      String password = passwordField.getText().toString();
      String loginName = usernameField.getText().toString().split("@")[0] + "@" + domain;
      sessionManager.setLoginName(loginName);
      ZLogger.i(TAG, "authenticatePassword for " + loginName);
      doLogin(password);
   }

   private void launchIdpActivity(String authorizationUrl, ServiceType serviceType,
                                  boolean oneId) {
      // IDPAuthActivity needs a WebView. Without one, the progress indicator and the login button
      // are restored and an error is shown.
      if (isWebViewAvailable()) {
         ZLogger.d(TAG, "Calling IDPAuthActivity");
         Intent intent = new Intent(this, IDPAuthActivity.class);
         intent.putExtra("samlUrl", authorizationUrl);
         // The service type is sent as its numeric value, and the OneId flag tells the IDP
         // activity which flow it serves.
         intent.putExtra("serviceType", serviceType.getValue());
         intent.putExtra("oneId", oneId);
         startActivity(intent);

         // clear the intent data before finishing
         getIntent().setData(null);
         // This activity's data is cleared before finishing, so a redirect URL is not processed a
         // second time.
         finish();
      } else {
         postProgressVisible(false);
         loginButton.setEnabled(true);
         showWebViewError();
      }
   }

   private void launchIdpActivityWithToken(String redirectUrlWithToken) {
      if (isWebViewAvailable()) {
         ZLogger.d(TAG, "Calling IDPAuthActivityWithToken");
         Intent intent = new Intent(this, IDPAuthActivity.class);
         // The redirect URL with its token travels as intent data, not as the "samlUrl" extra used
         // by launchIdpActivity.
         intent.setData(Uri.parse(redirectUrlWithToken));
         startActivity(intent);

         // clear the intent data before finishing
         getIntent().setData(null);
         finish();
      } else {
         postProgressVisible(false);
         loginButton.setEnabled(true);
         showWebViewError();
      }
   }

   private void getCloud(String emailId) {
      ZLogger.d(TAG, "getCloud Called");
      postProgressVisible(true);
      // Asks the server which clouds serve this email; a reply goes to handleCloudNameResponse. A
      // transport error only hides the progress indicator and shows a toast, leaving the screen as
      // it was.
      ResponseCallback getCloudCallback = new ResponseCallback<ServerResponseObject>() {
         @Override
         public void onNext(ServerResponseObject serverResponseObject) {
            handleCloudNameResponse(serverResponseObject);
         }

         @Override
         public void onError(Throwable e) {
            ZLogger.e(TAG, "Error Occurred while getCloud : " + e.getLocalizedMessage());
            postProgressVisible(false);
            Log.e(TAG,"Exception: " + ExceptionFormatter.format(e));
            Toast.makeText(LoginActivity.this, getString(StringIds.cloud_fetch_error),
                  Toast.LENGTH_SHORT).show();
            ZLogger.logToast(TAG, getString(StringIds.cloud_fetch_error));
         }

         @Override
         public void onComplete() {
         }
      };

      ServerRequest serverRequest = new ServerRequest(getCloudCallback);
      subscriptions.add(serverRequest.fetchCloudNames(emailId));
   }

   private void getUserType() {
      ZLogger.d(TAG, "getUserType Called");
      UserObject userObject = sessionManager.getUserObject();
      DeviceObject deviceObject = DeviceInfoRetriever.getInstance().getDeviceObject();

      // The singleton is fetched again if the field has not been set yet.
      if (deviceManager == null) {
         deviceManager = DeviceManager.getInstance();
      }

      // A missing device token is sent as an empty string rather than null.
      String zdxToken = deviceManager.getDeviceToken() != null ? deviceManager.getDeviceToken() : "";
      ResponseCallback userTypeCallback = new ResponseCallback<ServerResponseObject>() {
         @Override
         public void onNext(ServerResponseObject serverResponseObject) {
            ZLogger.d(TAG, "onNext");
            // A reply means the cloud is settled, so the cloud name entry is hidden before the
            // reply is examined.
            hideCloudNameEntry();
            handleUserTypeResponse(serverResponseObject);
         }

         @Override
         public void onError(Throwable e) {
            ZLogger.e(TAG, "Error Occurred while getUserType : " + e.getLocalizedMessage());
            postProgressVisible(false);
            Log.e(TAG,"Exception: " + ExceptionFormatter.format(e));
            Toast.makeText(LoginActivity.this, getString(StringIds.user_type_fetch_error),
                  Toast.LENGTH_SHORT).show();
            ZLogger.logToast(TAG, getString(StringIds.user_type_fetch_error));
         }

         @Override
         public void onComplete() {
         }
      };

      ServerRequest serverRequest = new ServerRequest(userTypeCallback);
      // The request carries the user's email, cloud, mobile admin host, redirect URL, device
      // identifiers, user id, device token and PKCE code challenge.
      subscriptions.add(serverRequest.fetchUserType(userObject.getEmail(),
            userObject.getZiaCloudName(), userObject.getMaHostName(), getRedirectUrl(),
            deviceObject.getUdid(), DeviceInfoRetriever.getInstance().getDeviceName(),
            String.valueOf(userObject.getUserId()), zdxToken,
            deviceManager.getPkceCodeChallenge()));
   }

   private void inflateView() {
      ZLogger.d(TAG, "inflateView Called");
      // The login layout goes into the base class's content container, and every field lookup
      // below depends on it.
      getLayoutInflater().inflate(LayoutIds.activity_login, contentContainer);
      usernameField = findViewById(ViewIds.username_field);

      if (!TextUtils.isEmpty(savedUsername)) {
         ZLogger.d(TAG,
               "Saved username is not empty, setting username field as : " + savedUsername);
         usernameField.setText(savedUsername);
      }

      // A non-empty ad hoc user name was stored before an app restart by the reboot flow in
      // authenticateLoginName.
      String adHocUserNameStr = deviceManager.getAdHocCloudUserName();

      usernameField.setOnEditorActionListener((arg0, actionID, arg2) ->
            LoginActivity.this.onUsernameEditorAction(arg0, actionID, arg2));

      passwordField = findViewById(ViewIds.password_field);

      passwordField.setOnEditorActionListener((arg0, actionID, arg2) ->
            LoginActivity.this.onPasswordEditorAction(arg0, actionID, arg2));

      loginButton = findViewById(ViewIds.login_button);
      loginButton.setOnClickListener(view -> LoginActivity.this.onLoginClicked(view));

      // The stored name is filled in and cleared, so it is used once, and authentication starts
      // without waiting for the user.
      if (!adHocUserNameStr.isEmpty()) {
         usernameField.setText(adHocUserNameStr);
         passwordField = findViewById(ViewIds.password_field);
         deviceManager.setAdHocCloudUserName("");
         authenticateLoginName();
      }

      // When a browser sign-in is still pending, a dialog is shown instead of leaving a bare form.
      if (deviceManager.isBrowserAuthInProgress()) {
         showBrowserAuthDialog();
      }
   }

   private boolean validateEmail(String email) {
      EmailValidator emailValidator = new EmailValidator();
      return emailValidator.isValidEmail(email);
   }

   private boolean onUsernameEditorAction(TextView v, int actionId, KeyEvent event) {
      // Only the IME "next" action starts authentication, and returning true consumes it. Other
      // actions fall through to the default handling.
      if (actionId == EditorInfo.IME_ACTION_NEXT) {
         authenticateLoginName();
         return true;
      }
      return false;
   }

   private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
      // The password field's "next" action also goes through authenticateLoginName, which routes
      // to password authentication once the user type is known.
      if (actionId == EditorInfo.IME_ACTION_NEXT) {
         authenticateLoginName();
         return true;
      }
      return false;
   }

   private void onLoginClicked(View v) {
      ZLogger.d(TAG, "Clicked on Login Button");
      authenticateLoginName();
   }

   private void onLifecycleChanged(LifecycleOwner source, Lifecycle.Event event) {
      // START and RESUME mark the screen visible, and STOP and PAUSE mark it hidden. Other events,
      // such as CREATE and DESTROY, leave the flag unchanged.
      if (event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME) {
         ZLogger.d(TAG, "Activity is in foreground");
         sessionManager.setLoginActivityVisible(true);
      } else if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_PAUSE) {
         ZLogger.d(TAG, "Activity is in background");
         sessionManager.setLoginActivityVisible(false);
      }
   }

   private boolean onCloudSelectBackPressed() {
      /* Close Cloud Selection Dialog */
      ZLogger.d(TAG, "Back Key Pressed, Closing Cloud Select Dialog...");
      // Returning true tells the dialog the back key was handled, so only the dialog closes and
      // the activity stays.
      cloudDialog.dismiss();
      return true;
   }

   private boolean onOneIdBackPressed() {

      /* Close Cloud One ID Selection Dialog */
      ZLogger.d(TAG, "Back Key Pressed, Closing Cloud One ID Select Dialog...");
      cloudDialog.dismiss();
      return true;
   }

   private void onRestartClicked(View v) {
      // The reboot flag is cleared before restarting, so the restarted app does not ask again. The
      // stored ad hoc user name then resumes the login.
      deviceManager.setAdHocCloudReboot(false);
      ZLogger.d(TAG, "Restarting Application...");
      Application.restartApp(this);
   }

   private void onRebootDismissed(DialogInterface dialog) {
      // Dismissing the dialog also restarts the app, so the restart happens whichever way the
      // dialog closes.
      deviceManager.setAdHocCloudReboot(false);
      ZLogger.d(TAG, "Restarting Application...");
      Application.restartApp(this);
   }

   private void doLogin(String password) {
      ZLogger.d(TAG, "doLogin Called");
      postProgressVisible(true);
      UserObject userObject = sessionManager.getUserObject();
      // A reply goes to handleLoginResponse. A transport error shows a toast and re-enables the
      // login button for another try.
      ResponseCallback loginCallback = new ResponseCallback<ServerResponseObject>() {
         @Override
         public void onNext(ServerResponseObject serverResponseObject) {
            handleLoginResponse(serverResponseObject);
         }

         @Override
         public void onError(Throwable e) {
            ZLogger.e(TAG, "Error Occurred while doLogin : " + e.getLocalizedMessage());
            Log.e(TAG,"Exception: " + ExceptionFormatter.format(e));
            Toast.makeText(LoginActivity.this,
                  getString(StringIds.login_error),
                  Toast.LENGTH_SHORT).show();
            ZLogger.logToast(TAG, getString(StringIds.login_error));
            postProgressVisible(false);
            loginButton.setEnabled(true);
         }

         @Override
         public void onComplete() {
         }
      };

      ServerRequest serverRequest = new ServerRequest(loginCallback);
      // The login URL is set by a non-SAML user-type reply. Without it, the form is only returned
      // to its idle state and nothing is sent.
      if (sessionManager.getDoLoginUrl() != null) {
         subscriptions.add(serverRequest
               .login(userObject.getEmail(), password, getRedirectUrl(),
                     String.valueOf(AppInfoProvider.getInstance()
                           .getApplicationInfo().companyObject
                           .getCompanyOrgId()),
                     userObject.getZiaCloudName(), deviceManager.getPkceCodeChallenge(), sessionManager.getDoLoginUrl()));
      } else {
         postProgressVisible(false);
         loginButton.setEnabled(true);
      }
   }

   private void onAupAccepted() {
      ZLogger.d(TAG, "onAupAccepted Called");
      // Every route below sends the PKCE challenge, and registration sends its verifier.
      updatePkceCodes();
      if (configFound) {
         domain = deviceManager.getUserDomain();
         if (deviceManager.getUserName().equals(DeviceInfoRetriever.getInstance().getAndroidId())) {
            usernameField.setText(String.format("@%s", deviceManager.getUserDomain()));
         } else {
            usernameField.setText(
                  String.format("%s@%s",
                        deviceManager.getUserName(), deviceManager.getUserDomain()));
         }
      } else {
         String[] nameAndDomain = usernameField.getText().toString().split("@");
         domain = nameAndDomain[1];
      }

      ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
      // The company's default auth type picks the route: ZIA fetches the user type next, and ZPA
      // opens the ZPA auth redirect directly.
      AuthServiceType authServiceType = AuthServiceType.fromCode(
            applicationInfo.companyObject.getDefaultAuthType());
      ZLogger.d(TAG, "Browser Auth : " + deviceManager.isBrowserAuthEnabled());

      switch (authServiceType) {
         case ZIA_AUTH:
            getUserType();
            break;
         case ZPA_AUTH:
            // The PKCE challenge is sent with method S256, and the redirect URL tells the server
            // where to return. With domain "x.com" the query starts "?domain=x.com&redrurl=".
            String zpnPassUrl =
                  applicationInfo.zpnObject.getZpnAuthRedirect() + "?domain=" + domain + "&redrurl="
                        + getRedirectUrl() + "&code_challenge=" + deviceManager.getPkceCodeChallenge() +
                        "&code_challenge_method=S256";
            ZLogger.i(TAG, "onAupAccepted: isBrowserAuthEnabled() : " +
                  deviceManager.isBrowserAuthEnabled());
            // A browser tab is used only when browser auth is enabled and a browser is installed,
            // and this activity then finishes. Otherwise the redirect is loaded in
            // IDPAuthActivity.
            if (deviceManager.isBrowserAuthEnabled() && isBrowserInstalled()) {
               launchCustomTab(zpnPassUrl);
               finish();
            } else {
               launchIdpActivity(zpnPassUrl, ServiceType.ZPA, false);
            }
            break;
         default:
            // An unknown auth type stops the flow with an error on the username field.
            postProgressVisible(false);
            ZLogger.e(TAG, "Default Auth type is unknown");
            showUsernameError(getString(StringIds.aup_fetch_error));
            break;
      }
   }

   private void handleAupResponse(ServerResponseObject serverResponseObject) {
      if (serverResponseObject.isSuccess()) {
         ZLogger.d(TAG, "getAup was successful");

         ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();

         // Crash report collection follows the user privacy setting delivered with the AUP reply.
         boolean collectionEnabled = !applicationInfo.userPrivacyObject.isDisableCrashlytics();
         FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(collectionEnabled);

         // OneId continues asynchronously through OpenID discovery on the OneId cloud host.
         // Otherwise the AUP screen is shown when enabled, or the flow goes on as if it were
         // accepted.
         if (applicationInfo.oneIdDataObject.isOneIdEnabled()) {
            OneIdAuthLibraryInterface.fetchOpenIdConfig(applicationInfo.oneIdDataObject.getOneIdCloudHost(),
                  new IOneIdDiscoveryCompletionImpl(this));
         } else {
            onAupReceived();
            if (applicationInfo.companyObject.isAupEnabled()) {
               postProgressVisible(false);
               navigateToAup(applicationInfo.aupObject.getAupData(), false);
            } else {
               onAupAccepted();
            }
         }
      } else {
         postProgressVisible(false);
         // Failures map to three messages: maintenance opens a dialog, DNS or network errors show
         // a network error, and anything else shows the cloud fetch error.
         if (serverResponseObject.getErrorCode() ==
               ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
            showErrorDialog(serverResponseObject.getErrorCode(), serverResponseObject.getErrorMessage());
         } else if (serverResponseObject.getErrorCode() ==
               ServerErrorCode.ZSA_DNSEXCEPTION.getCode() ||
               serverResponseObject.getErrorCode() ==
                     ServerErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
            showUsernameError(getString(StringIds.network_error));
         } else {
            showUsernameError(getString(StringIds.cloud_fetch_error));
         }
      }
   }

   /**
    * The AUP reply fixes the cloud, so the cloud name entry is hidden, as on the relaunch after
    * the AUP is accepted.
    */
   private void onAupReceived() {
      hideCloudNameEntry();
   }

   private void handleCloudNameResponse(ServerResponseObject serverResponseObject) {
      postProgressVisible(false);
      // A null reply is only logged; the progress indicator has already been hidden above.
      if (serverResponseObject == null) {
         ZLogger.e(TAG, "CloudName fetch for particular user was failed as " +
               "serverResponseObject is null ");
         return;
      }
      if (serverResponseObject.isSuccess()) {
         ZLogger.d(TAG, "CloudName fetch for particular user was successful ");
         // A successful reply carries the list of mobile admin hostnames for this email.
         List<String> mobileAdminHostnames = (List<String>) serverResponseObject.getData();
         showCloudChoices(mobileAdminHostnames);
      } else if (serverResponseObject.getErrorCode() ==
            ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
         showErrorDialog(serverResponseObject.getErrorCode(), serverResponseObject.getErrorMessage());
      } else if (serverResponseObject.getErrorCode() ==
            ServerErrorCode.ZSA_DNSEXCEPTION.getCode() ||
            serverResponseObject.getErrorCode() ==
                  ServerErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
         showUsernameError(getString(StringIds.network_error));
      } else {
         showUsernameError(getString(StringIds.cloud_fetch_error));
      }
   }

   private void handleLoginResponse(ServerResponseObject serverResponseObject) {
      postProgressVisible(false);
      // A good login continues with device registration for the proxy service.
      if (serverResponseObject.isSuccess()) {
         ZLogger.d(TAG, "doLogin was successful");
         registerDevice(ServiceType.PROXY);
      } else {
         ZLogger.e(TAG, "doLogin failed!");
         loginButton.setEnabled(true);
         if (serverResponseObject.getErrorCode() ==
               ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
            showErrorDialog(serverResponseObject.getErrorCode(), serverResponseObject.getErrorMessage());
         } else if (serverResponseObject.getErrorCode() ==
               ServerErrorCode.ZSA_DNSEXCEPTION.getCode() ||
               serverResponseObject.getErrorCode() ==
                     ServerErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
            showUsernameError(getString(StringIds.network_error));
         } else {
            // Any other failure is treated as rejected credentials, so the error is shown on the
            // password field.
            showPasswordError(getString(StringIds.login_error));
         }
      }
   }

   /**
    * Uses the confirm layout with its title view hidden and the cancel button relabelled. Both the
    * positive button and dismissal lead to a restart.
    */
   void showRebootDialog() {
      ZLogger.d(TAG, "Showing Example App Reboot Dialog...");
      ConfirmDialog rebootDialog =
              new ConfirmDialog(this,
                      LayoutIds.dialog_confirm,
                      getString(StringIds.reboot_dialog_title));

      TextView titleText = rebootDialog.findViewById(ViewIds.dialog_title);
      titleText.setVisibility(View.GONE);

      TextView cancelButton = rebootDialog.findViewById(ViewIds.dialog_cancel_button);
      cancelButton.setText(getString(StringIds.cancel));

      TextView positiveButton = rebootDialog.findViewById(ViewIds.dialog_positive_button);
      positiveButton.setOnClickListener(view -> LoginActivity.this.onRestartClicked(view));
      rebootDialog.setOnDismissListener(di -> LoginActivity.this.onRebootDismissed(di));

      rebootDialog.show();
   }

   private void handleMobileAdminIdpResponse(ServerResponseObject serverResponseObject) {
      super.hideKeyboard();
      if (serverResponseObject.isSuccess()) {
         ZLogger.d(TAG, "processMobileAdminIDPRequest was successful");
         registerDevice(ServiceType.PROXY);
      } else {
         ZLogger.e(TAG, "processMobileAdminIDPRequest failed!");
         // Clearing the flag makes the next login attempt fetch the user type again instead of
         // asking for a password.
         userTypeFetched = false;
         if (serverResponseObject.getErrorCode() ==
               ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
            showErrorDialog(serverResponseObject.getErrorCode(), serverResponseObject.getErrorMessage());
         } else {
            showUsernameError(getString(StringIds.mobile_admin_idp_error));
         }
      }
   }

   private void handleUserTypeResponse(ServerResponseObject serverResponseObject) {
      if (serverResponseObject.isSuccess()) {
         ZLogger.d(TAG, "UserType Fetch was successful");
         // Set before branching, so a later press of login skips the cloud and AUP steps.
         userTypeFetched = true;
         SamlObject samlObject = (SamlObject) serverResponseObject.getData();
         ZLogger.d(TAG, "Saml Enabled : " + samlObject.isSamlEnabled());
         if (samlObject.isSamlEnabled()) {
            ZLogger.d(TAG, "Mobile SSO : " + samlObject.isMobileSSO());
            // Mobile SSO sends the SAML URL to the mobile admin server itself, with no browser
            // step.
            if (samlObject.isMobileSSO()) {
               String mstRequest = samlObject.getSamlUrl();
               ZLogger.d(TAG, "Processing Mobile Admin as IDP request: " +
                     mstRequest);
               postProgressVisible(false);
               processMobileAdminIdpRequest(mstRequest);
            } else {
               String samlRequest =
                     samlObject.getSamlUrl() + "&code_challenge=" + deviceManager.getPkceCodeChallenge() +
                           "&code_challenge_method=S256";
               ZLogger.d(TAG, "SAML Request: " + samlRequest);
               if (deviceManager.isBrowserAuthEnabled() && isBrowserInstalled()) {
                  launchCustomTab(samlRequest);
                  finish();
               } else {
                  launchIdpActivity(samlRequest, ServiceType.PROXY, false);
               }
            }
         } else {
            ZLogger.d(TAG, "loginUrl, URL : " + samlObject.getLoginUrl());
            // Without SAML, the stored login URL is the one doLogin later posts the password to.
            sessionManager.setDoLoginUrl(samlObject.getLoginUrl());
            showPasswordField();
         }
      } else {
         postProgressVisible(false);
         if (serverResponseObject.getErrorCode() ==
               ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
            showErrorDialog(serverResponseObject.getErrorCode(), serverResponseObject.getErrorMessage());
         } else if (serverResponseObject.getErrorCode() ==
               ServerErrorCode.ZSA_DNSEXCEPTION.getCode() ||
               serverResponseObject.getErrorCode() ==
                     ServerErrorCode.ZSA_NETWORKEXCEPTION.getCode()) {
            showUsernameError(getString(StringIds.network_error));
         } else {
            showUsernameError(getString(StringIds.user_type_fetch_error));
         }
      }
   }

   private void processMobileAdminIdpRequest(String mstRequest) {
      ZLogger.d(TAG, "processMobileAdminIDPRequest Called");
      // The progress dialog is replaced with the "authenticating" text before it is shown.
      progressDialog = DialogFactory.createProgressDialog(
            this, getString(StringIds.progress_authenticating));
      postProgressVisible(true);
      CompanyObject companyObject =
            AppInfoProvider.getInstance().getApplicationInfo().companyObject;
      ResponseCallback mobileAdminCallback = new ResponseCallback<ServerResponseObject>() {
         @Override
         public void onNext(ServerResponseObject responseObject) {
            ZLogger.d(TAG, "onNext");
            handleMobileAdminIdpResponse(responseObject);
         }

         @Override
         public void onError(Throwable e) {
            ZLogger.e(TAG,
                  "Error Occurred while processMobileAdminIDPRequest : " +
                        e.getLocalizedMessage());
            postProgressVisible(false);
            Log.e(TAG,"Exception: " + ExceptionFormatter.format(e));
            Toast.makeText(LoginActivity.this, getString(StringIds.mobile_admin_idp_request_error),
                  Toast.LENGTH_SHORT).show();
            ZLogger.logToast(TAG, getString(StringIds.mobile_admin_idp_request_error));
         }

         @Override
         public void onComplete() {
         }
      };
      ServerRequest serverRequest = new ServerRequest(mobileAdminCallback);
      // The request sends the SAML URL with the company org id, and the reply goes to
      // handleMobileAdminIdpResponse.
      subscriptions.add(serverRequest
            .sendMobileAdminIdpRequest(mstRequest, String.valueOf(companyObject.getCompanyOrgId())));
   }

   private void showCloudChoices(List<String> mobileAdminServerHostnames) {
      // In the scenario where multiple hostnames are available
      if (mobileAdminServerHostnames.size() > 1) {
         ZLogger.d(TAG, "Showing Cloud Select Dialog...");
         // Choosing a host in the dialog calls onConfigApplied with that hostname, just as the
         // single-host case does.
         cloudDialog =
                 CloudSelectDialog.forHostnames(this,
                         mobileAdminServerHostnames,
                         this::onConfigApplied);
         cloudDialog.setOnBackKeyListener(() -> LoginActivity.this.onCloudSelectBackPressed());
         cloudDialog.show();
      } else if (mobileAdminServerHostnames.isEmpty()) {
         showUsernameError(getString(StringIds.cloud_fetch_error));
      } else {
         ZLogger.d(TAG, "Calling getAup directly since there is only one ma hostname");
         String selectedCloudName = mobileAdminServerHostnames.get(0);
         onConfigApplied(selectedCloudName);
      }
   }

   private void handleMaDiscovery(List<CloudServiceInfo> maServers) {
      // An empty OneId list shows only a toast and leaves the progress state as it is.
      if (maServers.isEmpty()) {
         Toast.makeText(LoginActivity.this, getString(StringIds.cloud_fetch_error),
               Toast.LENGTH_SHORT).show();
         ZLogger.logToast(TAG, getString(StringIds.cloud_fetch_error));
         return;
      }

      // In the scenario where multiple hostnames are available
      if (maServers.size() > 1) {
         ZLogger.d(TAG, "Showing Cloud Select Dialog...");
         cloudDialog =
                 CloudSelectDialog.forServices(this,
                         maServers,
                         new CloudSelectListener() {
                            @Override
                            public void onCloudSelected(CloudServiceInfo cloudServiceInfo) {
                               // The chosen host and its OneId service id are stored before the
                               // AUP fetch, which reads them.
                               sessionManager.setMaHostName(cloudServiceInfo.hostname);
                               sessionManager.setOneIdServiceId(cloudServiceInfo.serviceId);
                               OneIdManager.getInstance().fetchAup(LoginActivity.this);
                            }
                         });
         cloudDialog.setOnBackKeyListener(() -> LoginActivity.this.onOneIdBackPressed());
         cloudDialog.show();
      } else {
         // With exactly one server, it is used directly without a dialog.
         sessionManager.setMaHostName(maServers.get(0).hostname);
         sessionManager.setOneIdServiceId(maServers.get(0).serviceId);
         OneIdManager.getInstance().fetchAup(this);
      }
   }

   private void showPasswordField() {
      ZLogger.d(TAG, "Showing Password Field...");
      postProgressVisible(false);
      passwordField.setVisibility(View.VISIBLE);
      passwordField.requestFocus();
      passwordField.setError(null);

      // keep the domain part of the username fixed while the password field is shown
      String name = usernameField.getText().toString();
      emailDomain = name.substring(name.indexOf("@"));
      // The watcher stays attached until the back handler removes it.
      usernameField.addTextChangedListener(emailDomainWatcher);
   }

   private void showPasswordError(String msg) {
      postProgressVisible(false);
      // The login button is re-enabled so a corrected password can be submitted.
      loginButton.setEnabled(true);
      passwordField.setError(msg);
      passwordField.requestFocus();
   }

   private void showUsernameError(String msg) {
      postProgressVisible(false);
      // The user session is cleared, so the next attempt starts again from cloud discovery.
      clearUserSession();
      usernameField.setError(msg);
      usernameField.requestFocus();
   }

   /**
    * Keeps the domain part fixed while a password is being entered, so only the name before "@"
    * can change.
    */
   TextWatcher emailDomainWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
         String name = s.toString();
         int atPos = name.indexOf("@");
         // An edit that starts exactly at the "@" index is left alone.
         if (start == atPos) {
            return;
         }
         if (atPos == -1) {
            atPos = start;
         }

         if (start >= atPos) {
            // restore the saved domain after the edited name part
            usernameField
                  .setText(String.format("%s%s", s.subSequence(0, atPos), emailDomain));
         }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
   };

   private void authenticateLoginName() {
      ZLogger.d(TAG, "authenticateLoginName Called");
      super.hideKeyboard();

      /*
      Delete all cookies when login initiated
       */
      try {
         CookieManager.getInstance().removeAllCookies(null);
         CookieManager.getInstance().flush();
      } catch (RuntimeException exception) {
         logWebViewError(exception);
      }


      // Stays true unless the password field is visible and empty. Its false case routes to the
      // empty-password error below.
      boolean threadCondition = true;

      if (passwordField != null && passwordField.isShown()) {
         hideCloudNameEntry();
         threadCondition = !TextUtils.isEmpty(passwordField.getText());
      }

      // Each attempt gets a fresh progress dialog with the "authenticating" text.
      progressDialog =
              DialogFactory.createProgressDialog(
                      this,
                      getString(StringIds.progress_authenticating));

      // Once the user type is known and a password is present, the password is checked. Otherwise
      // the username is validated and cloud discovery starts.
      if (userTypeFetched && threadCondition) {
         authenticatePassword();
      } else {
         usernameField.setError(null);
         String emailName = usernameField.getText().toString().trim();
         // The checks run in order: empty username, empty password, invalid email, then a pending
         // restart.
         if (TextUtils.isEmpty(emailName)) {
            showUsernameError(getString(StringIds.empty_username_error));
         } else if (!threadCondition) {
            showPasswordError(getString(StringIds.empty_password_error));
         } else if (!validateEmail(emailName)) {
            showUsernameError(getString(StringIds.invalid_email_error));
         } else if (deviceManager.isAdHocCloudReboot()) {
            deviceManager.setAdHocCloudUserName(emailName);
            showRebootDialog();
         } else {
            // The session stores the local part (the text before the first "@") as the user name,
            // next to the full email.
            sessionManager.setUserNameAndEmail(emailName.split("@")[0], emailName);
            String seedCloud = deviceManager.getAdHocCloudName();
            String managedSeedCloud = deviceManager
                  .getCloudName();

            // An ad hoc cloud name takes precedence, and the managed cloud name is the fallback.
            // With neither, the server is asked which clouds serve the email.
            if (seedCloud.isEmpty()) {
               seedCloud = managedSeedCloud;
            }

            if (seedCloud == null || seedCloud.isEmpty()) {
               ZLogger.d(TAG, "seedCloud is either null or empty");
               getCloud(emailName);
            } else {
               ZLogger.d(TAG, "seedCloud is neither null nor empty");
               UserObject userObject = sessionManager.getUserObject();
               sessionManager.setCloudName(seedCloud);
               // The mobile admin hostname is built from the seed cloud, and the AUP is fetched
               // from it directly.
               String maHostName = userObject.buildMobileHostName(seedCloud);
               ZLogger.d(TAG, "maHostNameFromCloud is " +
                     (maHostName.isEmpty() ? "NULL" : maHostName));
               onConfigApplied(maHostName);
            }
         }
      }
   }

   @Override
   protected void onProxyRegistered(ServerResponseObject serverResponseObject) {
      // ZPA registration follows unless a branch below turns it off.
      boolean zpaRegister = true;
      ApplicationInfoObject applicationInfo = AppInfoProvider.getInstance().getApplicationInfo();
      if (serverResponseObject.isSuccess()) {
         ZLogger.d(TAG, "deviceRegistration (ZIA) successful");
         // A successful registration clears the last error and adopts the login name from the
         // policy.
         deviceManager.setLastError("");
         PolicyInfoObject policyInfoObject = (PolicyInfoObject) serverResponseObject.getData();
         sessionManager.setLoginName(policyInfoObject.getLoginName());
         PAC = applicationInfo.proxyPolicyObject.getPacURL();
         ZLogger.d(TAG, "ZPAEnabledForUser : " + applicationInfo.companyObject
               .isZpaEnabledForUser());

         // Either ZIA or ZDX being on counts as ZIA enrollment, and each service flag is stored
         // separately.
         if (applicationInfo.companyObject.isZiaEnabledForUser() || applicationInfo.companyObject.isZdxEnabled()) {
            sessionManager.setZiaEnrolled(true);
            deviceManager
                  .setZiaEnabled(applicationInfo.companyObject.isZiaEnabledForUser());
            deviceManager
                  .setZdxEnabled(applicationInfo.companyObject.isZdxEnabled());
         }

         // With ZPA off for the user, ZIA or ZDX alone finishes the login, and the PAC URL is
         // saved first.
         if (!applicationInfo.companyObject.isZpaEnabledForUser()) {
            zpaRegister = false;

            if (applicationInfo
                  .companyObject.isZiaEnabledForUser() || applicationInfo.companyObject.isZdxEnabled()) {
               sessionManager.setPacUrl(PAC);
               completeLogin();
            }
         }
      } else {
         postProgressVisible(false);
         int errorCode = serverResponseObject.getErrorCode();
         // No device and maintenance errors stop the flow with a dialog.
         if (errorCode == ZsaErrorCode.ZSA_NODEVICE.getCode() ||
               errorCode == ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
            showErrorDialog(serverResponseObject.getErrorCode(), serverResponseObject.getErrorMessage());
            zpaRegister = false;
         } else if (errorCode == ServerErrorCode.SERVICE_DISABLED_FOR_USER.getCode()) {
            ZLogger.e(TAG, "ZIA and ZDX are disabled for user");
            deviceManager.setZiaEnabled(false);
            deviceManager.setZdxEnabled(false);
            if (applicationInfo.companyObject.isZpaEnabledForUser()) {
               zpaRegister = true;
            } else {
               String errorMessage = getResources().getString(StringIds.service_disabled_error) + ": " +
                     serverResponseObject.getErrorMessage();
               showErrorDialog(serverResponseObject.getErrorCode(), errorMessage);
               zpaRegister = false;
            }
         } else {
            String errorMessage = getResources().getString(StringIds.registration_error) + ": " +
                  serverResponseObject.getErrorMessage();
            showErrorDialog(serverResponseObject.getErrorCode(), errorMessage);
            zpaRegister = false;
         }
         // Every failure re-enables the login button, even when ZPA registration still follows.
         loginButton.setEnabled(true);
         ZLogger.e(TAG, "ZIA register error");
      }

      // The ZPA step is skipped when OneId is enabled. Otherwise it uses the same redirect URL and
      // PKCE parameters as the ZPA route in onAupAccepted.
      if (zpaRegister && !applicationInfo.oneIdDataObject.isOneIdEnabled()) {
         String zpaPassUrl =
               applicationInfo.zpnObject.getZpnAuthRedirect() + "?domain=" + domain +
                     "&redrurl=" + getRedirectUrl() + "&code_challenge=" +
                     deviceManager.getPkceCodeChallenge() +
                     "&code_challenge_method=S256";

         if (deviceManager.isBrowserAuthEnabled() && isBrowserInstalled()) {
            // The progress indicator is hidden before leaving for the browser, because this
            // activity finishes right after.
            postProgressVisible(false);
            launchCustomTab(zpaPassUrl);
            finish();
         } else {
            launchIdpActivity(zpaPassUrl, ServiceType.ZPA, false);
         }
      }
   }

   @Override
   protected void onConfigApplied(String seedCloud) {
      ZLogger.d(TAG, "getAup Called");
      // The argument is the mobile admin hostname. It is stored first because the AUP request
      // reads it back from the user object.
      sessionManager.setMaHostName(seedCloud);
      UserObject userObject = sessionManager.getUserObject();
      postProgressVisible(true);
      ResponseCallback aupCallback = new ResponseCallback<ServerResponseObject>() {
         @Override
         public void onNext(ServerResponseObject serverResponseObject) {
            handleAupResponse(serverResponseObject);
         }

         @Override
         public void onError(Throwable e) {
            ZLogger.e(TAG, "Error Occurred while getAup : " + e.getLocalizedMessage());
            postProgressVisible(false);
            Log.e(TAG,"Exception: " + ExceptionFormatter.format(e));
            Toast.makeText(LoginActivity.this, getString(StringIds.aup_fetch_error),
                  Toast.LENGTH_SHORT).show();
            ZLogger.logToast(TAG, getString(StringIds.aup_fetch_error));
         }

         @Override
         public void onComplete() {
         }
      };
      // Fetches the AUP for the user's email, cloud and mobile admin host, and the reply goes to
      // handleAupResponse. A transport error shows an AUP fetch toast.
      ServerRequest getAup = new ServerRequest(aupCallback);
      subscriptions.add(getAup
            .fetchAup(userObject.getEmail(), userObject.getZiaCloudName(), userObject.getMaHostName()));
   }
}
