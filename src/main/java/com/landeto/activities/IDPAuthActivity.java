/*
 * Runs an identity-provider sign-in in a WebView and turns its redirect into server calls that
 * register the device. onCreate either handles a token URI from the intent data directly or opens
 * the SAML page through showSamlLayout, whose client catches the redirect URL and calls
 * requestSamlRedirect for the proxy service or requestZpaRedirect for ZPA. Their callbacks pass
 * results to handleSamlRedirectResult or handleZpaRedirectResult, which call registerDevice, while
 * onProxyRegistered either completes login or starts the ZPA sign-in. Every pending request is
 * held in requestExecutor, which onDestroy unsubscribes.
 */
package com.landeto.activities;

import app.constants.ServerErrorCode;
import app.constants.ServiceType;
import app.constants.ZsaErrorCode;
import app.dns.WebViewUtilities;
import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;
import app.rx.CompositeSubscription;

import app.appinfo.AppInfoProvider;
import network.ServerRequest;
import callbacks.ResponseCallback;
import app.dialogs.DialogFactory;
import app.util.ExceptionFormatter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.PolicyInfoObject;
import com.landeto.modelobjects.ServerResponseObject;

public class IDPAuthActivity extends BaseNavDrawerActivity {
	/**
	 * Holds the subscription of every ServerRequest this activity starts, so onDestroy can
	 * unsubscribe them together.
	 */
	private final CompositeSubscription requestExecutor = new CompositeSubscription();

	/**
	 * Configures the SAML WebView and attaches a client whose handlers drive the sign-in;
	 * serviceType is captured by shouldOverrideUrlLoading and decides which redirect request a
	 * matching URL triggers.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showSamlLayout(String samlUrl, ServiceType serviceType) {
		ZLogger.d("IDPAuthActivity", "Showing SamlLayout for samlUrl : " + samlUrl);

		WebView webView = findViewById(ViewIds.SAML_WEBVIEW);
		// The mask isolates the night-mode bits of uiMode, so darkening is allowed only when the
		// WebView supports the feature and the system is in night mode.
		if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING") && (getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
			WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.getSettings(), true);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		// Long presses are consumed and haptic feedback is off, so pressing and holding in the
		// page gives no default WebView action and no vibration.
		webView.setOnLongClickListener(IDPAuthActivity::consumeLongClick);

		webView.setHapticFeedbackEnabled(false);

		// Pinch zoom is allowed while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.loadUrl(samlUrl);

		webView.setWebViewClient(new SamlWebViewClient(this) {

			// Prompts for HTTP authentication credentials in a dialog that can't be cancelled by
			// back or an outside touch, so it closes only through OK, which passes the typed
			// username and password to the handler, or Cancel, which stops the page load.
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				EditText usernameEditText = new EditText(IDPAuthActivity.this);
				usernameEditText.setHint(StringIds.HINT_USERNAME);
				usernameEditText.setSingleLine(true);

				EditText passwordEditText = new EditText(IDPAuthActivity.this);
				passwordEditText.setHint(StringIds.HINT_PASSWORD);
				// The password variation only takes effect together with TYPE_CLASS_TEXT;
				// combined, they mask the typed characters.
				passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);

				LinearLayout layout = new LinearLayout(IDPAuthActivity.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(usernameEditText);
				layout.addView(passwordEditText);

				AlertDialog.Builder builder = new AlertDialog.Builder(IDPAuthActivity.this)
						.setTitle(StringIds.AUTH_REQUIRED_TITLE)
						.setView(layout)
						.setCancelable(false)
						.setPositiveButton("OK", (dialogInterface, i) -> {
							ZLogger.d("IDPAuthActivity", "Accepted Authentication Required AlertDialog...");
							dialogInterface.dismiss();
							handler.proceed(usernameEditText.getText().toString(),
									passwordEditText.getText().toString());
						})
						.setNegativeButton("Cancel", (dialogInterface, i) -> {
							ZLogger.d("IDPAuthActivity", "Dismissing Authentication Required AlertDialog...");
							dialogInterface.dismiss();
							view.stopLoading();
						});
				if (view != null) {
					ZLogger.d("IDPAuthActivity", "Showing Dialog for Authentication Required");
					builder.show();
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

				ZLogger.e("IDPAuthActivity", " onReceivedSslError");

				// Cancel this request and pop-up SSL Error dialog.
				handler.cancel();
				// Code 0 is passed because the failure comes from the WebView, not from a server
				// response.
				showErrorDialogSafely(0, getString(StringIds.SSL_ERROR_MESSAGE));
			}

			// Returning true keeps the WebView from loading the URL itself. Checks run in order: a
			// OneID redirect hands the URL to LoginActivity, any URL not containing
			// getRedirectUrl() goes to handleUrlOverride and its result is returned, and a URL
			// with the redirect is sent to the server according to serviceType.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
				if (appInfo.oneIdDataObject.isOneIdEnabled() && url.startsWith(appInfo.oneIdDataObject.getRedirectUrl())) {
					final Bundle bundle = new Bundle();
					// The OneID callback URL travels to LoginActivity under one_id_saml_done with
					// isReauth false, and launchLoginActivity finishes this activity.
					bundle.putString("one_id_saml_done", url);
					bundle.putBoolean("isReauth", false);
					launchLoginActivity(bundle);
					return true;
				}

				if (!url.contains(getRedirectUrl())) {
					ZLogger.d("IDPAuthActivity", "URl doesn't contain RedirectUrl, trying on PlayStore");
					return handleUrlOverride(view, url);
				}

				// UNKNOWN, used for the OneID entry from onCreate, matches neither case, so a
				// redirect URL is consumed without any request.
				switch (serviceType) {
					case PROXY:
						requestSamlRedirect(url);
						break;
					case ZPA:
						// The PKCE verifier and challenge are read from settings at the moment the
						// redirect is caught.
						requestZpaRedirect(url, settings.getPkceCodeVerifier(), settings.getPkceCodeChallenge());
						break;
					default:
						break;
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the progress indicator after each finished page, including every page
				// reached during the sign-in.
				postProgressVisible(false);

				ZLogger.d("IDPAuthActivity", " onPageFinished");

				ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
				// When the company enables username autofill, the script from
				// buildUsernameAutofillScript runs after every finished page; its result goes to
				// onJavascriptResult, which ignores it.
				if (appInfo != null && appInfo.companyObject.isAutofillIDPUsername()) {
					String username = buildUsernameAutofillScript();
					webView.evaluateJavascript(username, text -> onJavascriptResult(text));
				}
			}

			private static void onJavascriptResult(String text) {
			}
		});
	}

	/**
	 * Dismissing an error dialog takes the same path as pressing back.
	 */
	@Override
	protected void onErrorDismissed() {
		ZLogger.d("IDPAuthActivity", "errorDialogDismissed");
		getOnBackPressedDispatcher().onBackPressed();
	}

	/**
	 * Success stores the login name and, when ZIA or ZDX is enabled for the user, marks ZIA
	 * enrolled and saves both flags; without ZPA the device id is saved and login completes here.
	 * Success with ZPA, and the SERVICE_DISABLED_FOR_USER failure with ZPA, both fall through to
	 * the ZPA sign-in at the end. Example: SERVICE_DISABLED_FOR_USER with ZPA enabled turns ZIA
	 * and ZDX off, then opens the ZPA auth URL.
	 */
	@Override
	protected void onProxyRegistered(ServerResponseObject response) {
		ApplicationInfoObject appInfo = AppInfoProvider.getInstance().getApplicationInfo();
		if (response.isSuccess()) {
			ZLogger.d("IDPAuthActivity", "deviceRegistration (ZIA) successful");
			settings.setAdHocCloudName("");

			// The response data must be a PolicyInfoObject here, or the cast throws.
			PolicyInfoObject policyInfoObject = (PolicyInfoObject) response.getData();
			sessionManager.setLoginName(policyInfoObject.getLoginName());

			ZLogger.d("IDPAuthActivity", "ZPAEnabledForUser : " + appInfo.companyObject.isZpaEnabledForUser());

			if(appInfo.companyObject.isZiaEnabledForUser() || appInfo.companyObject.isZdxEnabledForUser()) {
				sessionManager.setZiaEnrolled(true);
				settings.setZiaEnabled(appInfo.companyObject.isZiaEnabledForUser());
				settings.setZdxEnabled(appInfo.companyObject.isZdxEnabledForUser());
			}

			if (!appInfo.companyObject.isZpaEnabledForUser()) {
				sessionManager.setDeviceId(policyInfoObject.getDeviceId());
				completeLogin();
				return;
			}
		} else {
			ZLogger.e("IDPAuthActivity", "ZIA registration error");
			int errKey = response.getErrorCode();
			// These two codes show the server's message unchanged; every other code except
			// SERVICE_DISABLED_FOR_USER gets the ZIA prefix and ends the flow.
			if (errKey == ZsaErrorCode.ZSA_NODEVICE.getCode() || errKey == ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
				showErrorDialogSafely(response.getErrorCode(), response.getErrorMessage());
				return;
			}

			if (errKey != ServerErrorCode.SERVICE_DISABLED_FOR_USER.getCode()) {
				showErrorDialogSafely(response.getErrorCode(), getResources().getString(StringIds.ZIA_ERROR_PREFIX) + ": " + response.getErrorMessage());
				return;
			}

			ZLogger.e("IDPAuthActivity", "ZIA and ZDX are disabled for user");
			settings.setZiaEnabled(false);
			settings.setZdxEnabled(false);

			// Without ZPA the flow ends with the ZIA/ZDX-disabled error; with ZPA it continues
			// below.
			if (!appInfo.companyObject.isZpaEnabledForUser()) {
				showErrorDialogSafely(response.getErrorCode(), getResources().getString(StringIds.ZIA_ZDX_DISABLED_PREFIX) + ": " + response.getErrorMessage());
				return;
			}
		}

		String samlUrl = buildAuthUrl();

		// Browser auth needs both the setting and an installed browser; then the custom tab takes
		// over and this activity finishes, otherwise the page opens here in ZPA mode so its
		// redirect reaches requestZpaRedirect.
		if (settings.isBrowserAuthEnabled() && isBrowserInstalled()) {
			launchCustomTab(samlUrl);
			finish();
		} else {
			ZLogger.i("IDPAuthActivity", "onRegisterWithZiaResponse: showSamlLayout");
			showSamlLayout(samlUrl, ServiceType.ZPA);
		}
	}

	/**
	 * Reached from requestSamlRedirect's onSuccess. Success registers the device for the proxy
	 * service; a maintenance error shows the server's text and any other failure a generic
	 * message.
	 */
	private void handleSamlRedirectResult(ServerResponseObject serverResponse) {
		super.hideKeyboard();
		if (serverResponse.isSuccess()) {
			ZLogger.d("IDPAuthActivity", "samlUrlRedirect was successful");
			registerDevice(ServiceType.PROXY);
		} else {
			ZLogger.e("IDPAuthActivity", "samlUrlRedirect failed");
			if (serverResponse.getErrorCode() == ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
				showErrorDialogSafely(serverResponse.getErrorCode(), serverResponse.getErrorMessage());
			} else {
				showErrorDialogSafely(serverResponse.getErrorCode(), getResources().getString(StringIds.GENERIC_ERROR));
			}
		}
	}

	/**
	 * Reached from requestZpaRedirect's onSuccess. ZPN_SIGNING_FAILED gets one browser retry: with
	 * browser auth on and the retry count at 0, the count becomes 1, the auth URL reopens in a
	 * custom tab and this activity finishes. A second signing failure sees count 1 and gets the
	 * generic error; only a later success resets the count to 0.
	 */
	private void handleZpaRedirectResult(ServerResponseObject serverResponse) {
		postProgressVisible(false);
		if (serverResponse.isSuccess()) {
			ZLogger.d("IDPAuthActivity", "zpaUrlRedirect was successful");
			Application.setZpnRetryCount(0);
			registerDevice(ServiceType.ZPA);
		} else {
			ZLogger.e("IDPAuthActivity", "zpaUrlRedirect failed with errorCode: " + serverResponse.getErrorCode());
			if (serverResponse.getErrorCode() == ServerErrorCode.ZPN_SIGNING_FAILED.getCode() && settings.isBrowserAuthEnabled() && Application.getZpnRetryCount() == 0) {
				Application.setZpnRetryCount(1);
				launchCustomTab(buildAuthUrl());
				finish();
			} else if (serverResponse.getErrorCode() == ServerErrorCode.MOBILE_ADMIN_MAINTENANCE.getCode()) {
				showErrorDialogSafely(serverResponse.getErrorCode(), serverResponse.getErrorMessage());
			} else {
				showErrorDialogSafely(serverResponse.getErrorCode(), getResources().getString(StringIds.GENERIC_ERROR));
			}
		}
	}

	/**
	 * Returning true marks the long click consumed, so the WebView's default long-press behaviour
	 * doesn't run.
	 */
	private static boolean consumeLongClick(View v) {
		return true;
	}

	/**
	 * Starts LoginActivity with the given extras and finishes this activity so it is removed from
	 * the back stack.
	 */
	private void launchLoginActivity(Bundle extras) {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
		finish();
	}

	/**
	 * Posts the URL with the company's cookie blob. A network error only logs and shows a toast,
	 * leaving this screen open; onComplete clears the browser-auth-in-progress flag.
	 */
	private void requestSamlRedirect(String samlUrl) {
		ZLogger.d("IDPAuthActivity", "samlUrlRedirect Called");
		super.hideKeyboard();

		CompanyObject companyObject = AppInfoProvider.getInstance().getApplicationInfo().companyObject;

		ResponseCallback<ServerResponseObject> callback = new ResponseCallback<>() {
			@Override
			public void onSuccess(ServerResponseObject serverResponse) {
				handleSamlRedirectResult(serverResponse);
			}

			@Override
			public void onError(Throwable throwable) {
				ZLogger.e("IDPAuthActivity", "Error Occurred while samlUrlRedirect : " + throwable.getLocalizedMessage());
				Log.e("IDPAuthActivity", "Exception: " + ExceptionFormatter.format(throwable));
				Toast.makeText(IDPAuthActivity.this, getString(StringIds.REDIRECT_ERROR), Toast.LENGTH_SHORT).show();
				ZLogger.logToast("IDPAuthActivity", getString(StringIds.REDIRECT_ERROR));
			}

			@Override
			public void onComplete() {
				settings.setBrowserAuthInProgress(false);
			}
		};

		requestExecutor.add(
				new ServerRequest(callback).samlRedirect(samlUrl, companyObject.getCookieBlob())
		);

	}

	/**
	 * Errors are logged here, the progress indicator is hidden and a generic error is shown.
	 */
	private void requestZpaRedirect(String zpaUrl, String codeVerifier, String codeChallenge) {
		// Sends the redirect URL with the PKCE verifier and challenge; success goes to
		// handleZpaRedirectResult, and onComplete clears the browser-auth-in-progress flag.
		ZLogger.d("IDPAuthActivity", "zpaUrlRedirect Called");

		ResponseCallback<ServerResponseObject> callback = new ResponseCallback<>() {
			@Override
			public void onSuccess(ServerResponseObject serverResponse) {
				handleZpaRedirectResult(serverResponse);
			}

			@Override
			public void onError(Throwable throwable) {
				ZLogger.e("IDPAuthActivity", "Error Occurred while zpaUrlRedirect : " + throwable.getLocalizedMessage());
				Log.e("IDPAuthActivity", "Exception: " + ExceptionFormatter.format(throwable));
				postProgressVisible(false);
				showErrorDialogSafely(0, getString(StringIds.GENERIC_ERROR));
			}

			@Override
			public void onComplete() {
				settings.setBrowserAuthInProgress(false);
			}
		};

		requestExecutor.add(
				new ServerRequest(callback).zpaRedirect(zpaUrl, codeVerifier, codeChallenge)
		);

	}

	/**
	 * With intent data, the data is treated as a token URI: a zpatoken URI shows a progress dialog
	 * and goes to requestZpaRedirect, a token URI goes to requestSamlRedirect, and any other URI
	 * does nothing more. Without data, the samlUrl extra opens in the WebView, in UNKNOWN mode for
	 * OneID or with the type from the serviceType extra.
	 */
	@Override
	protected void onCreate(Bundle bundle) {

		ZLogger.d("IDPAuthActivity", "onCreate called");

		super.onCreate(bundle);
		getLayoutInflater().inflate(LayoutIds.IDP_AUTH_CONTENT, contentContainer);
		hideCloudNameEntry();
		Intent intent = getIntent();
		// Registered with this activity as lifecycle owner, so it is removed on destroy. It
		// deregisters the proxy first when a deregistration cluster URL is set, then clears the
		// WebView, returns to login and finishes.
		OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				ZLogger.d("IDPAuthActivity", "handling backPress!");
				if (BaseActivity.deregistrationClusterUrl != null) {
					deregisterDevice(ServiceType.PROXY, BaseActivity.deregistrationClusterUrl);
				}
				ZLogger.d("IDPAuthActivity", "Calling login activity");
				WebView webView = findViewById(ViewIds.SAML_WEBVIEW);
				WebViewUtilities.clearWebView(webView);
				navigateToLogin(true, null);
				finish();
			}
		};
		this.getOnBackPressedDispatcher()
				.addCallback(
						this,
						backPressCallback);

		if (getIntent() != null && getIntent().getData() != null) {
			String serverResponse = getIntent().getDataString();
			if (serverResponse.startsWith("zsa://token?zpatoken=")) {
				// This path loads no WebView page; progress stays visible until
				// handleZpaRedirectResult or the error callback hides it.
				progressDialog = DialogFactory.createProgressDialog(
						this,
						getString(StringIds.LOADING_MESSAGE));
				postProgressVisible(true);
				requestZpaRedirect(serverResponse, settings.getPkceCodeVerifier(), settings.getPkceCodeChallenge());
			} else {
				if(serverResponse.startsWith("zsa://token?token=")) {
					requestSamlRedirect(serverResponse);
				}
			}
		} else {
			String samlUrl = intent.getStringExtra("samlUrl");

			if (intent.hasExtra("oneId") && intent.getBooleanExtra("oneId", false)) {
				showSamlLayout(samlUrl, ServiceType.UNKNOWN);
			} else {
				// A missing serviceType extra gives code 0 to ServiceType.fromCode.
				ServiceType serviceType = ServiceType.fromCode(intent.getIntExtra("serviceType", 0));

				ZLogger.d("IDPAuthActivity", "Service type: " + serviceType.getName() + ", saml URL: " + samlUrl);

				showSamlLayout(samlUrl, serviceType);
			}
		}
	}

	/**
	 * Pending requests are unsubscribed before the WebView is cleared and the superclass tears
	 * down.
	 */
	@Override
	protected void onDestroy() {

		ZLogger.d("IDPAuthActivity", "onDestroy called");
		requestExecutor.unsubscribe();

		WebView webView = findViewById(ViewIds.SAML_WEBVIEW);
		WebViewUtilities.clearWebView(webView);

		super.onDestroy();
	}

}
