/*
 * Builds the service-selection menu as a list of OptionItemObject rows shown through
 * OptionsAdapter. The "services" boolean array and "selectedOption" come from the fragment
 * arguments. Entries 0, 1 and 2 of the array gate the zpa, zia and zdx rows. Notifications and
 * more are always added after them, and the row whose string id equals the selection is marked
 * selected. In portrait the rows form one grid row with one column per option; otherwise they
 * stack in a vertical list.
 */
package app.secureaccess;

import app.adapters.OptionsAdapter;

import app.resourceids.DrawableIds;
import app.resourceids.LayoutIds;
import app.resourceids.StringIds;
import app.resourceids.ViewIds;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landeto.modelobjects.OptionItemObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceOptionsFragment extends Fragment {

    /**
     * Stays null when no services array arrives, and is then passed to setLayoutManager as is.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Gives one column per enabled service plus two for the fixed notifications and more options,
     * so in portrait the grid holds every option on one row. For example, [true, false, true]
     * gives 2 + 2 = 4 columns.
     */
    private int countSpanCount(boolean[] services) {
        int cnt = 0;
        for (boolean service: services) {
            if (service) {
                cnt++;
            }
        }

        cnt += 2;
        return cnt;
    }

    /**
     * The array must have at least three entries, read as zpa, zia, zdx, or the indexing throws.
     * String resource ids serve both as map keys and as the option ids passed to OptionItemObject.
     */
    private List<OptionItemObject> buildOptionItems(boolean[] services, int selection) {
        boolean zpaService = services[0];
        boolean ziaService = services[1];
        boolean zdxService = services[2];

        // The LinkedHashMap keeps insertion order, so rows appear as zia, zpa, zdx, notifications,
        // more, whatever order the array uses.
        final Map<Integer, OptionItemObject> optionsMap = new LinkedHashMap<>();

        if (ziaService) {
            int ziaState = StringIds.zia;
            optionsMap.put(
                    ziaState,
                    new OptionItemObject(
                            ziaState,
                            getString(ziaState),
                            DrawableIds.ic_zia,
                            DrawableIds.ic_zia_selected,
                            false
                    )
            );
        }

        if (zpaService) {
            int zpaState = StringIds.zpa;
            optionsMap.put(
                    zpaState,
                    new OptionItemObject(
                            zpaState,
                            getString(zpaState),
                            DrawableIds.ic_zpa,
                            DrawableIds.ic_zpa_selected,
                            false
                    )
            );
        }

        if (zdxService) {
            int zdxState = StringIds.zdx;
            optionsMap.put(
                    zdxState,
                    new OptionItemObject(
                            zdxState,
                            getString(zdxState),
                            DrawableIds.ic_zdx,
                            DrawableIds.ic_zdx_selected,
                            false
                    )
            );
        }

        int notificationsState = StringIds.notifications;
        optionsMap.put(
                notificationsState,
                new OptionItemObject(
                        notificationsState,
                        getString(notificationsState),
                        DrawableIds.ic_notifications,
                        DrawableIds.ic_notifications_selected,
                        false
                )
        );

        int moreState = StringIds.more;
        optionsMap.put(
                moreState,
                new OptionItemObject(
                        moreState,
                        getString(moreState),
                        DrawableIds.ic_more,
                        DrawableIds.ic_more_selected,
                        false
                )
        );

        // A selection naming a disabled service, or matching none of the ids, leaves every row
        // unselected. Re-putting an existing key keeps its position in the map, so the order does
        // not change.
        if (selection == StringIds.zpa) {
            if (zpaService) {
                OptionItemObject optionItem = optionsMap.get(StringIds.zpa);
                if (optionItem != null) {
                    optionItem.setSelected(true);
                }
                optionsMap.put(StringIds.zpa, optionItem);
            }
        } else if (selection == StringIds.zia) {
            if (ziaService) {
                OptionItemObject optionItem = optionsMap.get(StringIds.zia);
                if (optionItem != null) {
                    optionItem.setSelected(true);
                }
                optionsMap.put(StringIds.zia, optionItem);
            }
        } else if (selection == StringIds.zdx) {
            if (zdxService) {
                OptionItemObject optionItem = optionsMap.get(StringIds.zdx);
                if (optionItem != null) {
                    optionItem.setSelected(true);
                }
                optionsMap.put(StringIds.zdx, optionItem);
            }
        } else if (selection == StringIds.notifications) {
            OptionItemObject optionItem = optionsMap.get(StringIds.notifications);
            if (optionItem != null) {
                optionItem.setSelected(true);
            }
            optionsMap.put(StringIds.notifications, optionItem);
        } else if (selection == StringIds.more) {
            OptionItemObject optionItem = optionsMap.get(StringIds.more);
            if (optionItem != null) {
                optionItem.setSelected(true);
            }
            optionsMap.put(StringIds.more, optionItem);
        }

        return new ArrayList<>(optionsMap.values());
    }

    /**
     * Sets no arguments; the "services" and "selectedOption" keys must be supplied on the fragment
     * before onCreateView, or the menu comes out empty.
     */
    public static ServiceOptionsFragment newInstance() {
        return new ServiceOptionsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(LayoutIds.fragment_service_options, container, false);
        RecyclerView recyclerView = rootView.findViewById(ViewIds.options_recycler);

        // Without arguments or a services array, optionItems stays empty and no layout manager is
        // created.
        boolean[] services = null;
        if (getArguments() != null) {
            services = getArguments().getBooleanArray("services");
        }

        // Build menu options based on available services
        List<OptionItemObject> optionItems = new ArrayList<>();
        if (services != null) {

            // With no activity attached, the orientation cannot be read and the vertical list is
            // used.
            if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutManager = new GridLayoutManager(getActivity(), countSpanCount(services));
            } else {
                layoutManager = new LinearLayoutManager(getActivity());
            }
            // getInt returns 0 when the key is missing, which matches no option id, so nothing is
            // selected.
            int selection = getArguments().getInt("selectedOption");
            optionItems = buildOptionItems(services, selection);
        }

        OptionsAdapter adapter = new OptionsAdapter(getActivity(), optionItems);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return rootView;
    }
}
