/*
 * Abstract base for service pages. It inflates a layout named by the subclass and, once the view
 * exists, subscribes on the main thread to two singleton status streams: tunnel status and ZDX
 * status. Each tunnel state is saved to the session preferences before any lifecycle check. Both
 * observers pass events to the subclass hooks only while the fragment is at least STARTED.
 * onCreate loads the settings store and the service info parcel from the arguments, and tries a
 * support-info migration when the company has none. Subscriptions are cleared on each
 * onViewCreated and disposed in onDestroy.
 */
package app.secureaccess;

import app.resourceids.StringIds;

import app.devicemanager.SessionPreferences;
import app.constants.TunnelState;

import app.status.TunnelStatusNotifier;
import app.status.ZdxStatusStream;

import app.util.ExceptionFormatter;

import app.appinfo.AppInfoProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.ApplicationInfoObject;
import com.landeto.modelobjects.CompanyObject;
import com.landeto.modelobjects.ServiceInfoObject;
import com.landeto.modelobjects.SupportInfoObject;

/**
 * Class that acts as a base for ZDX service page
 */
public abstract class BaseServiceFragment extends Fragment {
    private static final String TAG = "BaseServiceFragment";
    /**
     * Both status streams from onViewCreated are registered here; onDestroy calls dispose() on it.
     */
    protected final CompositeDisposable subscriptions = new CompositeDisposable();
    protected boolean restarting = false;
    /**
     * Assigned in onCreate, which runs before onViewCreated subscribes the observers that write to
     * it.
     */
    protected SessionPreferences settingsStore;
    protected TunnelState tunnelStatus;
    /**
     * Null when the fragment has no arguments or nothing is stored under the string-resource key.
     */
    protected ServiceInfoObject serviceInfo;

    /**
     * The default does nothing, so subclasses that ignore ZDX status need not override it; when it
     * is called, it runs on the main thread while the fragment is at least STARTED.
     */
    protected void onZdxStatus(String status) {
        // Subclasses can implement if they care about ZDX status.
    }

    /**
     * Receives each tunnel state on the main thread, after it has been saved, and only while the
     * fragment is at least STARTED.
     */
    protected abstract void onTunnelStatus(String state);

    /**
     * Resource id that onCreateView inflates as the fragment's root view.
     */
    protected abstract int getLayoutId();

    private class TunnelStatusObserver extends DisposableObserver<String> {
        @Override
        public void onNext(String state) {
            try {
                // The state is saved before the lifecycle check, so the latest value is kept even
                // when the UI is not updated.
                settingsStore.setTunStatus(state);
                // Below STARTED, for example while stopped, the event reaches no subclass code.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }

                onTunnelStatus(state);
            } catch (Exception e) {
                // Exceptions from saving or from the subclass hook are logged and swallowed here,
                // so they do not leave onNext.
                ZLogger.e(TAG, "Error occurred getting state or updating values: " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }
        }
        @Override
        public void onError(Throwable e) {
            // Under the Rx contract an error ends the stream, so this observer receives nothing
            // more until onViewCreated subscribes again.
            ZLogger.e(TAG, "Error Occurred while receiving TunnelStatus : " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
        }
        @Override
        public void onComplete(){
        }
    }

    /**
     * Unlike tunnel status, ZDX status is not saved here, so an event that arrives before STARTED
     * reaches no hook.
     */
    private class ZdxStatusObserver extends DisposableObserver<String> {
        @Override
        public void onNext(String status) {
            try {
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }

                onZdxStatus(status);
            } catch (Exception e) {
                ZLogger.e(TAG, "Error occurred getting state or updating values: " + e.getLocalizedMessage());
                Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
            }
        }
        @Override
        public void onError(Throwable e) {
            ZLogger.e(TAG, "Error Occurred while receiving ZDXStatus : " + e.getLocalizedMessage());
            Log.e(TAG, "Exception: " + ExceptionFormatter.format(e));
        }
        @Override
        public void onComplete(){

        }
    }

    @Override
    public void onStart() {
        ZLogger.d(TAG, "onStart called");
        super.onStart();
    }

    @Override
    public void onStop() {
        ZLogger.d(TAG, "onStop called");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ZLogger.d(TAG, "onViewCreated called");
        // Clearing first disposes observers left from an earlier view, so a recreated view does
        // not get two per stream; clear(), unlike dispose(), leaves the container usable.
        subscriptions.clear();
        // observeOn routes every event to the main thread, so the subclass hooks can touch views
        // directly.
        subscriptions.add(TunnelStatusNotifier.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new TunnelStatusObserver())
        );
        subscriptions.add(ZdxStatusStream.getInstance().getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ZdxStatusObserver())
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsStore = SessionPreferences.getInstance();
        if (getArguments() != null){
            // API 33 and later use the typed getParcelable overload; older versions use the
            // untyped one with a cast.
            if (Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.TIRAMISU) {
                // The key is the same string resource that ZdxFragment.newInstance uses to store
                // the parcel.
                this.serviceInfo = getArguments().getParcelable(getString(StringIds.R2), ServiceInfoObject.class);
            } else {
                this.serviceInfo = (ServiceInfoObject) getArguments().getParcelable(getString(StringIds.R2));
            }
        }
        // Migration is tried only when a company exists but has no support info. Only a null
        // result is logged, and the returned object is not used here.
        ApplicationInfoObject appInfoObject = AppInfoProvider.getInstance().getApplicationInfo();
        if (appInfoObject != null) {
            CompanyObject companyObject = appInfoObject.companyObject;
            if(companyObject != null){
                SupportInfoObject supportInfoObject = companyObject.getSupportInfo();
                if((supportInfoObject==null) && (AppInfoProvider.getInstance().migrateToSupportInfoObject() == null)) {
                    ZLogger.e(TAG, "migrateToSupportInfoObject returned null");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetch the id of the layout for this fragment.
        int layoutId = getLayoutId();
        View rootView = inflater.inflate(layoutId, container, false);

        // Return the view.
        return rootView;
    }

    @Override
    public void onDestroy() {
        ZLogger.d(TAG, "onDestroy called");
        // dispose() is final: the container rejects later additions, which matches the end of the
        // fragment's life.
        subscriptions.dispose();
        super.onDestroy();
    }
}
