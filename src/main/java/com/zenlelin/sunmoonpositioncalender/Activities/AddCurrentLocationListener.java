/*
 * Handles a tap on the "use current location" row of the add-location dialog. It closes the dialog
 * and reads the device position from LocationService. It then turns that position into a place
 * name through PathdataActivity's shared geocoder and saves the name in LoadsavedlayoutActivity's
 * static database, with both coordinates cut to two decimals, before rebuilding that activity's
 * list. A duplicate row gives an "already exist" toast, and any other failure gives the "not
 * found" toast. When no location is available, the GPS-disabled dialog is shown instead.
 * LoadsavedlayoutActivity.onCreate must already have set the database, the list views and the
 * geocoder.
 */
package com.zenlelin.sunmoonpositioncalender.Activities;

import android.app.Dialog;
import android.database.sqlite.SQLiteConstraintException;
import android.view.View;
import android.widget.Toast;

import app.sunmoon.LocationService;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class AddCurrentLocationListener implements View.OnClickListener {
    final Dialog dialog;
    final LoadsavedlayoutActivity activity;

    AddCurrentLocationListener(LoadsavedlayoutActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, so it is gone whichever branch below runs.
        dialog.dismiss();
        double curr_lati, curr_longi;

        LocationService locationService = new LocationService(activity);
        if (locationService.isLocationAvailable()) {
            curr_lati = locationService.getLatitude();
            curr_longi = locationService.getLongitude();
            // Each format keeps at most two fraction digits and uses a dot separator in every
            // locale; for example, 48.85661 becomes "48.86".
            DecimalFormat latdf = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
            DecimalFormat longdf = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US));
            String place;
            try {
                // Overwrites the shared PathdataActivity.addresses field. Any exception here,
                // including one from an empty result, ends in the "not found" toast.
                PathdataActivity.addresses = PathdataActivity.geocoder.getFromLocation(
                        curr_lati, curr_longi, 1);
                // The name falls back from locality to sub-admin area to admin area; if all three
                // are null, place stays null and is passed to addLocation as is.
                place = PathdataActivity.addresses.get(0).getLocality();

                if (place == null)
                    place = PathdataActivity.addresses.get(0).getSubAdminArea();

                if (place == null) {
                    place = PathdataActivity.addresses.get(0).getAdminArea();
                }
                try {

                    LoadsavedlayoutActivity.database.addLocation(place, String.valueOf(latdf.format(curr_lati)), String.valueOf(longdf.format(curr_longi)), "", "");
                    Toast.makeText(activity, "Location has been added.", Toast.LENGTH_SHORT).show();
                    LoadsavedlayoutActivity.refreshLocationList();
                } catch (SQLiteConstraintException e) {
                    Toast.makeText(activity, "Location already exist", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "latitude and longitude not found", Toast.LENGTH_SHORT).show();
            }
        } else {
            PathdataActivity.showGpsDisabledDialog(activity);
        }
    }
}
