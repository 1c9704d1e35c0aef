/*
 * Shows one of two connection-status pages, chosen by a section number passed through the fragment
 * arguments, and lets its action button switch that page between a connected and a disconnected
 * look. newInstance stores the section number in a Bundle. onCreateView reads it back, binds the
 * views and fills a fixed two-entry quick-actions list. It then applies that section's
 * disconnected defaults. The connected flag lives only in this fragment and is reset to false each
 * time the view is created. Each button tap flips the flag and repaints the page through the
 * matching update method.
 */
package app.secureaccess;

import app.resourceids.DrawableIds;
import app.resourceids.LayoutIds;
import app.resourceids.MipmapIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import app.adapters.MainMenuAdapter;
import app.constants.NavigationTarget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.Logger.ZLogger;
import com.landeto.modelobjects.ListItemInfoObject;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

public class BaseConnectionFragment extends Fragment {
    // Names.
    private final String TAG = "BaseConnectionFragment";
    /**
     * Bundle key that newInstance writes and onCreateView reads; both sides must use this same
     * string or the section number falls back to its default.
     */
    private final String ARG_SECTION_NUMBER = "section_number";

    // Fragment section number.
    private int sectionNumber;

    // Buttons.
    private Button actionButton;

    // Images.
    private ImageView iconView;
    /**
     * Side icons and their labels are always swapped together by updateSection1 and
     * updateSection2, so a new look must set all four.
     */
    private ImageView leftIcon;
    private ImageView rightIcon;

    // Text views.
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;

    // Current page state.
    private boolean connected;

    // Actions.
    private void onActionClick(final View view) {
        // Only sections 1 and 2 react; each flips connected and applies the matching look.
        switch(sectionNumber){
            case 1:
                // The flag is flipped before repainting so the update method reads the new value;
                // the first tap after the view is created turns false into true and shows the
                // connected look.
                connected = !connected;
                updateSection1();
                break;
            case 2:
                connected = !connected;
                updateSection2();
                break;
            // Any other section number, including 0 when no arguments were given, leaves the page
            // and the flag unchanged.
            default:
                break;
        }    
    }

    // Section management.
    private void updateSection1(){
        // Both branches set all seven views, so each tap fully overwrites the previous look. The
        // disconnected title, icon, button and label values match the section 1 defaults applied
        // in onCreateView.
        if (connected) {
            titleText.setText(StringIds.f2);
            iconView.setImageResource(DrawableIds.h);
            actionButton.setText(StringIds.n0);
            leftIcon.setImageResource(MipmapIds.b);
            rightIcon.setImageResource(MipmapIds.n);
            leftText.setText(StringIds.e);
            rightText.setText(StringIds.d);
        } else {
            titleText.setText(StringIds.q3);
            iconView.setImageResource(DrawableIds.g);
            actionButton.setText(StringIds.Q);
            leftIcon.setImageResource(MipmapIds.a);
            rightIcon.setImageResource(MipmapIds.l);
            leftText.setText(StringIds.p0);
            rightText.setText(StringIds.p0);
        }
    }

    /**
     * Same shape as updateSection1. Button text, label text and the disconnected side icons are
     * shared with section 1; the title, the main icon and the connected side icons differ.
     */
    private void updateSection2(){
        if (connected) {
            titleText.setText(StringIds.R);
            iconView.setImageResource(MipmapIds.h);
            actionButton.setText(StringIds.n0);
            leftIcon.setImageResource(MipmapIds.c);
            rightIcon.setImageResource(MipmapIds.m);
            leftText.setText(StringIds.e);
            rightText.setText(StringIds.d);
        } else {
            titleText.setText(StringIds.o3);
            iconView.setImageResource(DrawableIds.i);
            actionButton.setText(StringIds.Q);
            leftIcon.setImageResource(MipmapIds.a);
            rightIcon.setImageResource(MipmapIds.l);
            leftText.setText(StringIds.p0);
            rightText.setText(StringIds.p0);
        }
    }    

    // Fragment creation.
    public static BaseConnectionFragment newInstance(final int sectionNumber){
        // Init the fragment.
        final BaseConnectionFragment fragment = new BaseConnectionFragment();

        // Set fragment arguments.
        final Bundle args = new Bundle();
        // Stored in the arguments rather than a field so the section number survives when the
        // system recreates the fragment.
        args.putInt(fragment.ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        // Return the fragment object.
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Init.
        ZLogger.d(TAG,"onCreateView called");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(LayoutIds.B, container, false);

        // Define section number.
        if(getArguments() != null) {
            // Without arguments sectionNumber keeps its current value, 0 on a new instance, and
            // the section switches below then take their default branches.
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        }

        // Default connection state.
        this.connected = false;

        // Initialize elements.
        iconView = rootView.findViewById(ViewIds.w);
        titleText = rootView.findViewById(ViewIds.x);
        actionButton = rootView.findViewById(ViewIds.v);
        leftIcon = rootView.findViewById(ViewIds.n);
        rightIcon = rootView.findViewById(ViewIds.p);
        leftText = rootView.findViewById(ViewIds.o);
        rightText = rootView.findViewById(ViewIds.m);

        // Set actions.
        actionButton.setOnClickListener(this::onActionClick);

        // Bind RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView quickActionsRV = rootView.findViewById(ViewIds.O);
        quickActionsRV.setLayoutManager(layoutManager);
        List<ListItemInfoObject> items = new ArrayList<>();
        // The list has two fixed entries shown in this order: network activity first, then
        // notification.
        ListItemInfoObject itemInfo = new ListItemInfoObject(NavigationTarget.NETWORK_ACTIVITY);
        items.add(itemInfo);
        itemInfo = new ListItemInfoObject(NavigationTarget.NOTIFICATION);
        items.add(itemInfo);
        MainMenuAdapter adapter = new MainMenuAdapter(getActivity(), items);
        quickActionsRV.setAdapter(adapter);
        // The divider needs a non-null context, and its orientation follows the layout manager's
        // orientation, which is vertical by default.
        if(getActivity() != null) {
            quickActionsRV.addItemDecoration(new DividerItemDecoration(getActivity(), layoutManager.getOrientation()));
        }

        // Set up label defaults.
        actionButton.setText(StringIds.Q);
        // These label defaults equal the disconnected values that updateSection1 and
        // updateSection2 write, so the first tap starts from a consistent state.
        leftText.setText(StringIds.p0);
        rightText.setText(StringIds.p0);

        // Default section values.
        switch(sectionNumber){
            // Section 1 gets its own button background plus the title and icon that updateSection1
            // uses when connected is false.
            case 1:
                if(getActivity() != null) {
                    actionButton.setBackground(AppCompatResources.getDrawable(getActivity(), DrawableIds.a));
                }
                iconView.setImageResource(DrawableIds.g);
                titleText.setText(StringIds.q3);
                break;
            // Section 2 follows the same pattern with its own background, plus the disconnected
            // title and icon from updateSection2.
            case 2:
                if(getActivity() != null) {
                    actionButton.setBackground(AppCompatResources.getDrawable(getActivity(), DrawableIds.b));
                }
                iconView.setImageResource(DrawableIds.i);
                titleText.setText(StringIds.o3);
                break;
            default:
                break;
        }           

        // Return the rootview.
        return rootView;
    }
}
