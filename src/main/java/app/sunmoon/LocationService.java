/*
 * Gets a one-off location fix for an Activity. The constructor runs getLocation, which checks
 * whether the network and GPS providers are on. It registers this object for updates and stores
 * the last known fix in lastLocation, latitude and longitude, which callers read through
 * isLocationAvailable, getLatitude and getLongitude. onLocationChanged stores nothing, so those
 * fields change only when getLocation runs again. Turning a provider on or off switches static
 * views of the path-data or map-data screen, picked by MainActivity.screenName.
 */
package app.sunmoon;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.zenlelin.sunmoonpositioncalender.Activities.MainActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.MapDataActivity;
import com.zenlelin.sunmoonpositioncalender.Activities.PathdataActivity;

/**
 * Built with new and a Context rather than started as a service; the constructor registers this
 * listener at once and removes it when that Activity is destroyed. The context is cast to
 * Activity, so it must be given an Activity.
 */
public class LocationService extends Service implements LocationListener  {

    /**
     * The Activity given to the constructor; it supplies the LocationManager and is recreated in
     * onProviderEnabled.
     */
    private final Context context;

     public boolean gpsEnabled =false;
    public boolean networkEnabled =false;
    /**
     * Set true once either provider is on; getLocation never sets it back to false, so a later
     * call with both providers off leaves it true.
     */
    public boolean  locationAvailable=false;

    public Location lastLocation;
    /**
     * Copies of the last fix; they stay 0.0 until a last known location is found, and keep their
     * old values when a later lookup returns null.
     */
    public double latitude, longitude;

    protected LocationManager locationManager;

    public LocationService(Context context) {

        this.context = context;
        // getLocation assigns locationManager first, before the callback below can need it.
        getLocation();
        ((Activity) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            // One removeUpdates call drops this listener from every provider it was registered
            // with, network and GPS alike.
            @Override public void onActivityDestroyed(Activity activity) { locationManager.removeUpdates(LocationService.this); }
        });
    }


    public boolean isLocationAvailable() {
        return locationAvailable;
    }

    /**
     * Uses lastLocation when there is one, otherwise the cached value, which is 0.0 before any
     * fix.
     */
    public double getLatitude() {
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            if (gpsEnabled || networkEnabled) {
                locationAvailable = true;

                // Network is tried first; both providers use the same request of at most one
                // update per 60000 ms and per 10 m of movement.
                if (networkEnabled) {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();

                        }


                    }
                }
                if (gpsEnabled) {
                    // GPS is requested only while lastLocation is still null, so a cached network
                    // fix, or one left from an earlier call, skips it. Example: both providers on
                    // and the network has a fix, so only network updates are registered.
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }

                        }
                    }



                }

            }
            else
            {
                Log.d("providernotenable", "getLocation: ");

            }



        } catch (Exception e) {
            // Any failure, such as a SecurityException when location permission is missing, is
            // printed, and the method still returns lastLocation, which may be null.
            e.printStackTrace();
        }

        return lastLocation;
    }

    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Incoming fixes are ignored; a fresher position needs another getLocation call.
     */
    @Override
    public void onLocationChanged(Location location) {

    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * The activity is recreated first; the views are then switched by MainActivity.screenName,
     * and any other value does nothing more.
     */
    @Override
    public void onProviderEnabled(String provider) {
       Activity activity= (Activity) context;
       activity.recreate();
        if(MainActivity.screenName.equals("datapath")) {

           PathdataActivity.locationContentLayout.setVisibility(View.VISIBLE);
            PathdataActivity.locationNoteText.setVisibility(View.GONE);

        } else if(MainActivity.screenName.equals("mapdata")){

            MapDataActivity.mapContainer.setVisibility(View.VISIBLE);
            MapDataActivity.mapTitleText.setVisibility(View.VISIBLE);
            MapDataActivity.mapLegendView.setVisibility(View.VISIBLE);
            MapDataActivity.mapPlaceholder.setVisibility(View.GONE);
            // setupMap runs on a MapDataActivity built with new, and refreshMap goes to a Handler
            // on the calling thread's Looper, so it runs at least 100 ms later.
            MapDataActivity mapActivity=new MapDataActivity();
            mapActivity.setupMap();
            new Handler().postDelayed(mapActivity::refreshMap,100);

        }
    }

    @Override
    public void onProviderDisabled(String provider) {

       // Mirrors onProviderEnabled without the recreate: content is hidden and the note or
       // placeholder shown; other screen names change nothing.
       if(MainActivity.screenName.equals("datapath")) {

           PathdataActivity.locationContentLayout.setVisibility(View.GONE);
           PathdataActivity.locationNoteText.setVisibility(View.VISIBLE);

        } else if(MainActivity.screenName.equals("mapdata")){

            MapDataActivity.mapContainer.setVisibility(View.GONE);
            MapDataActivity.mapTitleText.setVisibility(View.GONE);
            MapDataActivity.mapLegendView.setVisibility(View.GONE);
            MapDataActivity.mapPlaceholder.setVisibility(View.VISIBLE);
        }
    }

}
