package sun.position;

import android.location.Location;

public abstract class LocationUtils {
    
    /**
     * significantTimeDelta is the gap in ms beyond which a newer fix wins outright and an older
     * one loses. accuracyTolerance is the accuracy loss in metres still tolerated for a newer fix
     * from the same provider.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation, long significantTimeDelta, float accuracyTolerance) {

        if (location == null) {

            return false;
        }

        if (currentBestLocation == null) {

            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        
        if (timeDelta > significantTimeDelta) {
    
            return true;
        
        } else if (timeDelta < -significantTimeDelta) {

            return false;
        }

        boolean isNewer = timeDelta > 0;

        // A smaller accuracy value is a tighter fix, so a negative delta means more accurate.
        float accuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > accuracyTolerance;

        boolean isFromSameProvider = providersEqual(location.getProvider(),

         currentBestLocation.getProvider());

        if (isMoreAccurate) {
            
            return true;

        } else if (accuracyDelta == 0 && isNewer) {

            return true;

        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {

            return true;
        }

        return false;
    }

    /**
     * Two null providers count as equal.
     */
    private static boolean providersEqual(String provider1, String provider2) {
        
        if (provider1 == null) {

            return provider2 == null;
        }

        return provider1.equals(provider2);
    }
}
