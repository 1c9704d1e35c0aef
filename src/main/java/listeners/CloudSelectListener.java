package listeners;

import app.api.model.CloudServiceInfo;

/**
 * Told which One ID mobile admin server the user picked in a CloudSelectDialog.
 */
public interface CloudSelectListener {
    void onCloudSelected(CloudServiceInfo cloudServiceInfo);
}
