/*
 * Dialog that offers two root-certificate install choices under a title whose resource id comes
 * from the arguments. onCreateDialog builds a themed AlertDialog with an icon, a negative button
 * that dismisses it, and a custom view holding two text rows labelled from a string array. Tapping
 * either row asks the hosting BaseActivity to start the matching install flow, then dismisses the
 * dialog.
 */
package app.secureaccess;

import app.resourceids.AttrIds;
import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.StyleIds;
import app.resourceids.ViewIds;
import app.resourceids.MipmapIds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.landeto.Logger.ZLogger;
import com.landeto.activities.BaseActivity;

public class InstallCertDialogFragment extends DialogFragment implements View.OnClickListener {
    private AlertDialog alertDialog;

    /**
     * titleId is a string resource id, stored under "title" and passed to setTitle in
     * onCreateDialog.
     */
    public static InstallCertDialogFragment newInstance(int titleId) {
        InstallCertDialogFragment dialogFragment = new InstallCertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Matches the DialogInterface.OnClickListener shape; the second argument, the button index, is
     * ignored.
     */
    private static void dismissDialog(DialogInterface d, int x) {
        d.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = null;
        // The builder, its title and its buttons depend on the arguments set by newInstance.
        if (getArguments() != null) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), StyleIds.b))
                    .setIcon(MipmapIds.o)
                    .setTitle(getArguments().getInt("title"))
                    .setNegativeButton(StringIds.s, (d, x) -> dismissDialog(d, x));
        }

        // Read by position: index 0 labels the first row and index 1 the second, so the array
        // needs at least two entries.
        String[] fileOptions = getResources().getStringArray(AttrIds.b);

        LayoutInflater inflater = getActivity() != null ? getActivity().getLayoutInflater() : null;

        // Inflated with no parent because setView hands the view to the AlertDialog.
        View customView = inflater.inflate(LayoutIds.p, null);

        TextView caCertDownloadId = customView.findViewById(ViewIds.c1);
        caCertDownloadId.setText(fileOptions[0]);
        caCertDownloadId.setOnClickListener(this);
        TextView customInstall = customView.findViewById(ViewIds.D);
        customInstall.setText(fileOptions[1]);
        customInstall.setOnClickListener(this);

        builder.setView(customView);

        alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    public void onClick(View view) {
        // Both rows share this listener, and the view id picks which BaseActivity flow to start.
        if (view.getId() == ViewIds.c1) {
            ZLogger.d("InstallCertDialogFragment", "Installing Acme Root Certificate");
            if (getActivity() != null) {
                ((BaseActivity)getActivity()).openRootCertDownload();
            }
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
        else if (view.getId() == ViewIds.D) {
            ZLogger.d("InstallCertDialogFragment", "Installing Custom Root Certificate");
            if (getActivity() != null) {
                ((BaseActivity)getActivity()).installCustomRootCert();
            }
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
        // This also runs after either branch, so the dialog is dismissed for any click that
        // reaches this listener.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
