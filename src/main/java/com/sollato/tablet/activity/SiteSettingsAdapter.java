/*
 * Backs a two-level list of website data. With no current site it shows every origin known to
 * WebStorage or GeolocationPermissions; with one, it shows that site's stored-data and location
 * rows. Both platform queries answer through callbacks that refill the usage and location maps and
 * rebuild the sorted origins list, so the counts change as answers arrive. A tap on the top list
 * opens a site through showSite, which also retitles the activity. A tap on a site row raises a
 * confirmation whose OK passes a code to clearData, which clears and then queries again.
 */
package com.sollato.tablet.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollato.tablet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Lists the sites that hold web storage or a geolocation permission. Tapping a site opens its
 * page, whose rows clear that site's stored data or location access after a confirmation. Back
 * on a site page returns to the list.
 */
class SiteSettingsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context context;
    private final WebsiteSettingsActivity activity;
    private final LayoutInflater inflater;
    private final int layout;
    /**
     * Bytes stored by each origin with web storage.
     */
    private final HashMap<String, Long> usage = new HashMap<String, Long>();
    /**
     * Whether each origin with a remembered geolocation choice is allowed.
     */
    private final HashMap<String, Boolean> location = new HashMap<String, Boolean>();
    /**
     * Every origin in either map, sorted: the rows of the top list.
     */
    private final ArrayList<String> origins = new ArrayList<String>();
    /**
     * Null while the top list shows, otherwise the origin whose page is open; getCount, getItem,
     * getView and onItemClick all branch on it.
     */
    private String currentSite;

    SiteSettingsAdapter(Context context, WebsiteSettingsActivity activity, int layout) {
        this.context = context;
        this.activity = activity;
        this.layout = layout;
        inflater = LayoutInflater.from(context);
        // The rows start empty and appear only when the callbacks below answer.
        askForOrigins();
    }

    /**
     * Reloads both maps; each is replaced when its answer arrives.
     */
    void askForOrigins() {
        // The map's values are WebStorage.Origin objects. Clearing usage before refilling drops
        // any origin whose data is gone.
        WebStorage.getInstance().getOrigins(new ValueCallback<Map>() {
            @Override
            public void onReceiveValue(Map value) {
                usage.clear();
                if (value != null) {
                    for (Object o : value.values()) {
                        WebStorage.Origin origin = (WebStorage.Origin) o;
                        usage.put(origin.getOrigin(), origin.getUsage());
                    }
                }
                // Each callback rebuilds the rows on its own, so between the two answers the list
                // can hold only one source's origins.
                updateOrigins();
            }
        });
        GeolocationPermissions.getInstance().getOrigins(new ValueCallback<Set<String>>() {
            @Override
            public void onReceiveValue(Set<String> value) {
                location.clear();
                if (value != null) {
                    for (final String origin : value) {
                        // The origin is listed at once; its allowed flag follows.
                        location.put(origin, null);
                        GeolocationPermissions.getInstance().getAllowed(origin, new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean allowed) {
                                // An answer for an origin that a later reload has dropped is
                                // skipped, so it cannot put back a removed site.
                                if (location.containsKey(origin)) {
                                    location.put(origin, allowed);
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
                updateOrigins();
            }
        });
    }

    /**
     * A site page whose site has nothing left falls back to the list.
     */
    private void updateOrigins() {
        origins.clear();
        // An origin found in both maps is added once. For example, usage {a, c} and location {b,
        // c} give a, c, b, sorted to a, b, c.
        origins.addAll(usage.keySet());
        for (String origin : location.keySet()) {
            if (!usage.containsKey(origin)) {
                origins.add(origin);
            }
        }
        Collections.sort(origins);
        if (currentSite != null && !origins.contains(currentSite)) {
            showSite(null);
        }
        notifyDataSetChanged();
    }

    public String getCurrentSite() {
        return currentSite;
    }

    private void showSite(String site) {
        currentSite = site;
        // A null site restores the activity's list title.
        activity.setTitle(site == null ? WebsiteSettingsActivity.title : site);
        notifyDataSetChanged();
    }

    /**
     * True when Back was used to leave a site page.
     */
    public boolean handleBackKey() {
        // On the top list nothing changes and false is returned.
        if (currentSite == null) {
            return false;
        }
        showSite(null);
        return true;
    }

    /**
     * 0 clears every site, 1 the current site's stored data, 2 its location access.
     */
    void clearData(int what) {
        switch (what) {
            case 0:
                // Clearing everything also leaves any site page, since no site can remain.
                WebStorage.getInstance().deleteAllData();
                GeolocationPermissions.getInstance().clearAll();
                showSite(null);
                break;
            case 1:
                // The page stays open; if the site then has nothing left, updateOrigins returns to
                // the list once the reload answers.
                WebStorage.getInstance().deleteOrigin(currentSite);
                break;
            case 2:
                GeolocationPermissions.getInstance().clear(currentSite);
                break;
        }
        // Every case re-queries, so the maps and rows follow what was just cleared.
        askForOrigins();
    }

    /**
     * On a site page: 1 for the stored data row, which comes first when present, 2 for the
     * location row.
     */
    private int rowKind(int position) {
        // With usage for the site, position 0 gives 1 and position 1 gives 2; with only a location
        // entry, position 0 gives 2.
        return position == 0 && usage.containsKey(currentSite) ? 1 : 2;
    }

    @Override
    public int getCount() {
        if (currentSite == null) {
            return origins.size();
        }
        // A site page has one row for each map that holds the site.
        return (usage.containsKey(currentSite) ? 1 : 0) + (location.containsKey(currentSite) ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Top-list items are origin strings; site-page items are the row kind as an Integer.
        return currentSite == null ? origins.get(position) : Integer.valueOf(rowKind(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both levels share one layout, so a recycled row only needs its texts reset.
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        String site = currentSite == null ? origins.get(position) : currentSite;
        Long bytes = usage.get(site);
        // Usage is shown in megabytes with one decimal: 3,145,728 bytes divided by 1,048,576 gives
        // 3.0. An origin without usage gets an empty summary.
        String stored = bytes == null ? "" : context.getString(R.string.webstorage_origin_summary_mb_stored,
                String.format("%.1f", bytes / (1024f * 1024f)));
        if (currentSite == null) {
            title.setText(site);
            summary.setText(stored);
        } else if (rowKind(position) == 1) {
            title.setText(R.string.webstorage_clear_data_title);
            summary.setText(stored);
        } else {
            title.setText(R.string.geolocation_settings_page_title);
            // A null flag, whose getAllowed answer has not arrived yet, reads as not allowed.
            summary.setText(Boolean.TRUE.equals(location.get(site))
                    ? R.string.geolocation_settings_page_summary_allowed
                    : R.string.geolocation_settings_page_summary_not_allowed);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On the top list a tap opens that site. On a site page the row kind picks the
        // confirmation and its code, 1 or 2, for clearData.
        if (currentSite == null) {
            showSite(origins.get(position));
        } else if (rowKind(position) == 1) {
            confirm(R.string.webstorage_clear_data_dialog_title,
                    R.string.webstorage_clear_data_dialog_message, 1);
        } else {
            confirm(R.string.geolocation_settings_page_dialog_title,
                    R.string.geolocation_settings_page_dialog_message, 2);
        }
    }

    private void confirm(int title, int message, int what) {
        // Only OK acts, handing what to clearData through SiteClearConfirmListener; Cancel has no
        // listener and just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.label_ok, new SiteClearConfirmListener(this, what))
                .setNegativeButton(R.string.label_cancel, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
