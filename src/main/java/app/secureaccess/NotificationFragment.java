/*
 * Shows the current user's in-app notifications from NotificationDatabase, limited to a date
 * window chosen in a spinner. applyFilter empties the adapter's list, queries the rows dated on or
 * after the window's start and notifies the adapter by size difference. The clear dialog deletes
 * every stored notification for the user, empties the list and cancels the app's posted system
 * notifications. The loaded list, the date filter and the filter index are saved in
 * onSaveInstanceState and restored in onCreateView instead of requerying.
 */
package app.secureaccess;

import app.adapters.NotificationListAdapter;

import app.database.NotificationDatabase;

import app.dialogs.ConfirmDialog;

import app.dns.DateTimeManager;

import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;
import com.landeto.modelobjects.NotificationObject;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment {

    public static final String TAG = "NotificationFragment";

    /**
     * Bundle keys used by onSaveInstanceState and the restore branch of onCreateView.
     */
    private static final String NOTIFS = "notif_objects";
    private static final String DATE_FILTER = "date_filter";
    private static final String NOTIF_FILTER_INDEX = "notif_filter_index";;

    /**
     * Created in onCreateView; applyFilter, showClearDialog and onClearAllClicked all work on
     * adapter.getNotifications() and must run after it exists.
     */
    private NotificationListAdapter adapter;
    private ArrayList<NotificationObject> notifications;
    /**
     * Start of the date window passed to getNotificationsSince; it keeps its last value when
     * applyFilter receives an index outside 0 to 3.
     */
    private String dateFilter;
    private ConfirmDialog clearDialog;
    private int filterIndex;

    private void onCancelClearClicked(View v) {
        ZLogger.d(TAG, "Cancelled, not clearing notifications");
        if (clearDialog != null) {
            clearDialog.dismiss();
        }
    }

    /**
     * Clears the database before touching the list, then captures the old size before clear()
     * because the size afterwards is zero. For example, 6 rows clear to 0 and removal of positions
     * 0 to 5 is reported. cancelAll also removes this app's notifications from the system tray.
     */
    private void onClearAllClicked(View v) {
        final NotificationDatabase notificationDB = new NotificationDatabase(Application.getAppContext());
        notificationDB.clearAllNotifications(Application.getCurrentUser().getUserId());
        notificationDB.close();

        ZLogger.d(TAG, "Clearing all in-app notifications");
        int oldListSize = adapter.getNotifications().size();
        adapter.getNotifications().clear();
        adapter.notifyItemRangeRemoved(0, oldListSize);

        if (clearDialog != null) {
            clearDialog.dismiss();
        }
        NotificationManagerCompat.from(Application.getAppContext()).cancelAll();
    }

    private void onCancelEmptyClicked(View v) {
        ZLogger.d(TAG, "Cancelled, no notifications to clear");
        if (clearDialog != null) {
            clearDialog.dismiss();
        }
    }

    private void onClearButtonClicked(View v) {
        showClearDialog();
    }

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    /**
     * The dialog takes one of two forms. With rows listed, it shows Cancel and Clear. With an
     * empty list, Clear is hidden and the cancel button is relabelled Dismiss, so nothing can be
     * deleted.
     */
    private void showClearDialog() {
        clearDialog = new ConfirmDialog(getActivity(), LayoutIds.dialog_clear_notifications, getString(StringIds.clear_notifications_title));

        TextView txtBody = clearDialog.findViewById(ViewIds.txt_clear_message);
        TextView deleteButton = clearDialog.findViewById(ViewIds.btn_cancel);
        TextView confirmButton = clearDialog.findViewById(ViewIds.btn_confirm);
        confirmButton.setText(StringIds.clear);

        if (!adapter.getNotifications().isEmpty()) {
            txtBody.setText(getString(StringIds.clear_notifications_message));
            deleteButton.setOnClickListener(this::onCancelClearClicked);
            confirmButton.setOnClickListener(this::onClearAllClicked);
        } else {
            txtBody.setText(getString(StringIds.no_notifications_message));
            confirmButton.setVisibility(View.GONE);
            deleteButton.setText(StringIds.dismiss);
            deleteButton.setOnClickListener(this::onCancelEmptyClicked);
        }

        ZLogger.d(TAG,"Showing dialog to confirm for Clearing All In-App Notifications");
        clearDialog.show();
    }

    /**
     * Spinner positions map to date windows: 0 is today, 1 is seven days back, 2 is ten days back,
     * and 3 is the zero date, which takes every stored row.
     */
    private void applyFilter(int selectedIndex) {
        List<NotificationObject> appNotifications = adapter.getNotifications();
        // The old size must be read before clear() so the size comparison below has both counts.
        int oldSize = appNotifications.size();
        appNotifications.clear();

        switch(selectedIndex) {
            case 0:
                dateFilter = DateTimeManager.getDateAfterDays(0);
                break;
            case 1:
                dateFilter = DateTimeManager.getDateAfterDays(-7);
                break;
            case 2:
                dateFilter = DateTimeManager.getDateAfterDays(-10);
                break;
            case 3:
                dateFilter = DateTimeManager.getZeroDate();
                break;
        }

        final NotificationDatabase db = new NotificationDatabase(getActivity());
        // A new database helper is opened and closed around each query; nothing is kept open
        // between filter changes.
        List<NotificationObject> tempListNotes = db.getNotificationsSince(Application.getCurrentUser().getUserId(), dateFilter);
        db.close();

        appNotifications.addAll(tempListNotes);

        // For example, going from 5 rows to 8 notifies the first 5 rows as changed and an insert
        // of 3 rows at position 5. Equal sizes notify every row as changed.
        int newSize = appNotifications.size();
        if (newSize > oldSize) {
            adapter.notifyItemRangeChanged(0, oldSize);
            adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
        } else if (newSize < oldSize) {
            adapter.notifyItemRangeChanged(0, newSize);
            adapter.notifyItemRangeRemoved(newSize, oldSize - newSize);
        } else {
            // Equal sizes, including zero to zero, still report every row as changed, because the
            // contents may differ even when the count does not.
            adapter.notifyItemRangeChanged(0, newSize);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list is stored in the bundle, so a recreated fragment shows it without a database
        // query until the spinner fires.
        outState.putParcelableArrayList(NOTIFS, notifications);
        outState.putString(DATE_FILTER, dateFilter);
        outState.putInt(NOTIF_FILTER_INDEX, filterIndex);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ZLogger.d(TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        // Registers the fragment as contributing to the options menu, though this class defines no
        // menu callbacks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {

        ZLogger.d(TAG, "onCreateView called");
        View rootView = inflater.inflate(LayoutIds.fragment_notifications, container, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView recyclerView = rootView.findViewById(ViewIds.notifications_recycler);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Read before any adapter is set, so on a fresh view this position is not a real saved
        // scroll offset.
        int scrollPosition = 0;
        if (recyclerView.getLayoutManager() != null) {
            scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
        }

        // Defaults to the today window at index 0, overwritten below when a saved state exists.
        dateFilter = DateTimeManager.getDateAfterDays(0);
        filterIndex = 0;
        recyclerView.scrollToPosition(scrollPosition);

        // Restore the saved state, or load the notifications from the DB
        if( savedInstanceState != null) {
            // The class-typed overload exists from API 33; older versions use the untyped call.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
                notifications = savedInstanceState.getParcelableArrayList(NOTIFS, NotificationObject.class);
            } else {
                notifications = savedInstanceState.getParcelableArrayList(NOTIFS);
            }
            dateFilter = savedInstanceState.getString(DATE_FILTER);
            filterIndex = savedInstanceState.getInt(NOTIF_FILTER_INDEX);
        } else {
            notifications = new ArrayList<>();
            final NotificationDatabase notificationDB = new NotificationDatabase(getActivity());
            // The first load always uses the today window set just above.
            List<NotificationObject> tempListNotes = notificationDB.getNotificationsSince(Application.getCurrentUser().getUserId(), dateFilter);
            notifications.addAll(tempListNotes);
            notificationDB.close();
        }

        adapter = new NotificationListAdapter(getActivity(), notifications);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if(getActivity() != null)
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        ImageView clearButton = rootView.findViewById(ViewIds.clear_button);
        Spinner filterSpinner = rootView.findViewById(ViewIds.filter_spinner);
        // A Spinner reports its initial selection after layout, so applyFilter runs once on first
        // display and reloads the list for the spinner's current position.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyFilter(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        clearButton.setOnClickListener(this::onClearButtonClicked);
        return rootView;
    }

    @Override
    public void onDestroy() {
        ZLogger.d(TAG, "onDestroy called");

        super.onDestroy();

        // Dismisses a still-open clear dialog so its window does not outlive the fragment.
        if(clearDialog != null){
            if(clearDialog.isShowing()){
                clearDialog.dismiss();
            }
            clearDialog = null;
        }
    }
}
