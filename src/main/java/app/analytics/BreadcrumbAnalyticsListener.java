/*
 * Turns analytics events into Crashlytics breadcrumbs. Once registerBreadcrumbHandler stores a
 * handler, each onEvent serializes the event name and bundle parameters to JSON and passes that
 * text, prefixed with "$A$:", to the handler. Events that arrive before a handler is registered
 * are dropped, and serialization failures are only logged.
 */
package app.analytics;

import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener that records Firebase Analytics events as breadcrumbs.
 */
public class BreadcrumbAnalyticsListener implements FirebaseEventListener, BreadcrumbSource {
  private BreadcrumbHandler breadcrumbRecorder;

  /** Convert a Firebase Analytics Event and Parameters to a Breadcrumb JSON representation. */
  private static String toJson(String name, Bundle params) throws JSONException {
    JSONObject breadcrumb = new JSONObject();
    JSONObject parameters = new JSONObject();

    // Each bundle entry becomes one JSON member, so event "login" with method=email yields name
    // "login" and parameters {"method":"email"}.
    for (String key : params.keySet()) {
      parameters.put(key, params.get(key));
    }

    breadcrumb.put("name", name);
    breadcrumb.put("parameters", parameters);
    return breadcrumb.toString();
  }

  @Override
  public void registerBreadcrumbHandler(BreadcrumbHandler recorder) {
    this.breadcrumbRecorder = recorder;
    Logger.getLogger().d("Registered Firebase Analytics event receiver for breadcrumbs");
  }

  @Override
  public void onEvent(String eventName, Bundle params) {
    // Reads the field once, so the null check and the call use the same handler.
    BreadcrumbHandler recorder = breadcrumbRecorder;
    if (recorder != null) {
      try {
        recorder.handleBreadcrumb("$A$:" + toJson(eventName, params));
      } catch (JSONException exception) {
        Logger.getLogger().w("Unable to serialize Firebase Analytics event to breadcrumb.");
      }
    }
  }
}
