package dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import app.api.model.CloudServiceInfo;
import app.resourceids.StringIds;

import listeners.CloudSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Lets the user pick one of several clouds: the mobile admin hostnames found for the e-mail, or
 * the One ID mobile admin servers. A pick dismisses the dialog and is handed to the caller.
 */
public class CloudSelectDialog extends AppCompatDialog {

    /** Asked first on back; returns true when it consumed the back press. */
    private BooleanSupplier onBackKeyListener;

    private CloudSelectDialog(Context context, List<String> labels, Consumer<Integer> onPicked) {
        super(context);
        setTitle(context.getString(StringIds.cloud_name));
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            onPicked.accept(position);
        });
        setContentView(listView);
    }

    public static CloudSelectDialog forHostnames(Context context, List<String> hostnames, Consumer<String> onSelected) {
        return new CloudSelectDialog(context, hostnames, position -> onSelected.accept(hostnames.get(position)));
    }

    public static CloudSelectDialog forServices(Context context, List<CloudServiceInfo> services,
                                                CloudSelectListener listener) {
        List<String> labels = new ArrayList<>();
        for (CloudServiceInfo service : services) {
            labels.add(service.name != null && !service.name.isEmpty() ? service.name : service.hostname);
        }
        return new CloudSelectDialog(context, labels, position -> listener.onCloudSelected(services.get(position)));
    }

    public void setOnBackKeyListener(BooleanSupplier onBackKeyListener) {
        this.onBackKeyListener = onBackKeyListener;
    }

    @Override
    public void onBackPressed() {
        if (onBackKeyListener != null && onBackKeyListener.getAsBoolean()) {
            return;
        }
        super.onBackPressed();
    }
}
