package app.analytics;

import F2.g_2;

import H2.a_2;
import H2.b_2;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener that records Firebase Analytics events as breadcrumbs.
 */
public class BreadcrumbAnalyticsListener implements FirebaseEventListener, b_2 {
  private a_2 breadcrumbRecorder;

  /** Convert a Firebase Analytics Event and Parameters to a Breadcrumb JSON representation. */
  private static String toJson(String name, Bundle params) throws JSONException {
    JSONObject breadcrumb = new JSONObject();
    JSONObject parameters = new JSONObject();

    for (String key : params.keySet()) {
      parameters.put(key, params.get(key));
    }

    breadcrumb.put("name", name);
    breadcrumb.put("parameters", parameters);
    return breadcrumb.toString();
  }

  @Override
  public void a(a_2 recorder) {
    this.breadcrumbRecorder = recorder;
    g_2.f().b("Registered Firebase Analytics event receiver for breadcrumbs");
  }

  @Override
  public void onEvent(String eventName, Bundle params) {
    a_2 recorder = breadcrumbRecorder;
    if (recorder != null) {
      try {
        recorder.a("$A$:" + toJson(eventName, params));
      } catch (JSONException exception) {
        g_2.f().k("Unable to serialize Firebase Analytics event to breadcrumb.");
      }
    }
  }
}
