package cn.jalmetia.mcity.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.utils.Mcity;

import com.sydedex.mapapi.LocationManagerProxy;

import java.util.Date;
import java.util.List;
import java.util.Observable;

/**
 * Observers receive the new best Location as the notifyObservers argument, and only when the best
 * location is replaced.
 */
public class LocationListenerProxy extends Observable implements LocationListener {
    private static final String TAG = "BestLocationListener";

    /**
     * Contains the time interval that we wait for a provider to call onLocationChanged()
     */
    public static final int MIN_TIME_BETWEEN = 5 * 60 * 1000;
    /**
     * Contains the minimum distance between updates We ask for an update every time the distance
     * changed with 200 meters
     */
    private static final float mLocationUpdateMinDistance = 200;
    /**
     * Contains the minimum time between updates in milliseconds
     */
    private final static long mLocationUpdateMinTime = MIN_TIME_BETWEEN;
    /**
     * Contains the maximum minimum accuracy that is tolerable Whatever the accuracy is is up to the
     * provider
     */
    private static final float MIN_ACCURACY = 1000;

    /**
     * Contains the logging switch
     */
    private static final boolean DEBUG = Constants.DEBUG;

    /**
     * Contains the last most accurate location received
     */
    private Location mLastLocation;

    /**
     * Contains the location manager which is used to request and receive location updates
     */
    private final LocationManagerProxy mLocationManager;

    private Context context;

    /**
     * Contructor
     * 
     * @param locationManager Contains the location manager
     */
    public LocationListenerProxy(Context context, LocationManagerProxy locationManager) {
        super();
        // This must be the McityApplication instance, because onBestLocationChanged casts it to
        // that class.
        this.context = context;
        this.mLocationManager = locationManager;
    }

    /**
     * Starts listening for location updates and returns whether updates were requested from the
     * GPS or the SydeDex network provider
     * 
     * @return Returns a boolean indicating a location provider was found to listen to
     */
    public boolean startListening(long updateTime, float updateDistance) {
        // We will return true if we've asked a location provider for updates
        boolean isListening = false;

        // Run through all the enabled providers found on the device
        List<String> providerNames = mLocationManager.getProviders(true);

        // Each enabled provider's last known fix seeds the best location, but only the gps and
        // SydeDexNetwork providers are asked for updates. The others only contribute their cached
        // fix.
        for (String providerName : providerNames) {
            if (mLocationManager.isProviderEnabled(providerName)) {
                // Get the last known location from this provider
                Location lastProviderLocation = mLocationManager
                                                               .getLastKnownLocation(providerName);

                // Compare it with the last best location
                updateLocation(lastProviderLocation);

            }
            // Provider names are matched exactly. If neither name is present, nothing is
            // registered and the method returns false.
            if ("gps".equals(providerName) || "SydeDexNetwork".equals(providerName)) {
                isListening = true;
                // Request location updates from this provider
                mLocationManager.requestLocationUpdates(providerName, updateTime, updateDistance, this);
            }
        }

        // Return an indicator whether we've started listening
        return isListening;
    }

    /**
     * Stops listening for location updates
     */
    public void stopListening() {
        // This removes this listener from every provider it was registered with in startListening.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix with time 0 would look about as old as the epoch and always fail the 5 minute age
        // check. Stamping it with the current time lets it count as fresh.
        if (location.getTime() == 0L) {
            location.setTime(System.currentTimeMillis());
        }
        updateLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * A null location is ignored, and the first non-null one is always taken. After that, a fix
     * replaces the best one if it is at least as accurate and no older than 300000 ms. It also
     * replaces it when it is fresh and the current best is stale, whatever its accuracy.
     */
    public void updateLocation(Location location) {
        Mcity.logd(TAG, "========================Location coming begin");
        if (DEBUG) Mcity.logd(TAG, "updateLocation: Old: " + mLastLocation);
        if (DEBUG) Mcity.logd(TAG, "updateLocation: New: " + location);
        // If we have found a location, but there was no previously best location, then select
        // this location
        if ((location != null) && (mLastLocation == null)) {
            if (DEBUG) Mcity.logd(TAG, "updateLocation: Null last location");
            onBestLocationChanged(location);

        }

        // We need a location!
        else if (location == null) {
            if (DEBUG) Mcity.logd(TAG, "updated location is null, doing nothing");
        }

        else {

            // Compare the new location with the last best location. We do this by calculating
            // how old each location is and how accurate it is.
            long now = new Date().getTime();
            // Ages are measured against the same now. A fix taken 6 minutes ago gives 360000 ms,
            // which is above 300000, so it is outside the threshold.
            long locationUpdateDelta = now - location.getTime();
            long lastLocationUpdateDelta = now - mLastLocation.getTime();

            // Check how long ago the received location was obtained. If it is beyond the
            // defined threshold we can be sure it is not valid.
            boolean locationIsInTimeThreshold = locationUpdateDelta <= mLocationUpdateMinTime;

            // Check how long ago our previously best location was updated
            boolean lastLocationIsInTimeThreshold = lastLocationUpdateDelta <= mLocationUpdateMinTime;

            // Check if the last obtained location is more recent than the last best location
            boolean locationIsMostRecent = locationUpdateDelta <= lastLocationUpdateDelta;

            // Check whether at least one of the locations reports an accuracy
            boolean accuracyComparable = location.hasAccuracy() || mLastLocation.hasAccuracy();

            // Check if the new location has the better accuracy
            boolean locationIsMostAccurate = false;
            // If only one of the two fixes reports an accuracy, that one counts as more accurate.
            // If neither reports one, accuracy plays no part and only the staleness rule can
            // accept the fix.
            if (accuracyComparable) {
                // A smaller getAccuracy value is a tighter radius, so <= treats the new fix as
                // winning a tie.
                if (location.hasAccuracy() && !mLastLocation.hasAccuracy()) locationIsMostAccurate = true;
                else if (!location.hasAccuracy() && mLastLocation.hasAccuracy()) locationIsMostAccurate = false;
                else locationIsMostAccurate = (location.getAccuracy() <= mLastLocation.getAccuracy());
            }

            // Log if we are going to use the new location for debugging reasons
            if (DEBUG) {
                Mcity.logd(TAG, "locationIsMostRecent:\t\t\t" + locationIsMostRecent);
                Mcity.logd(TAG, "locationUpdateDelta:\t\t\t" + locationUpdateDelta);
                Mcity.logd(TAG, "lastLocationUpdateDelta:\t\t" + lastLocationUpdateDelta);
                Mcity.logd(TAG, "locationIsInTimeThreshold:\t\t" + locationIsInTimeThreshold);
                Mcity.logd(TAG, "lastLocationIsInTimeThreshold:\t" + lastLocationIsInTimeThreshold);
                Mcity.logd(TAG, "accuracyComparable:\t\t\t" + accuracyComparable);
                Mcity.logd(TAG, "locationIsMostAccurate:\t\t" + locationIsMostAccurate);
            }

            // Use the new location if it is at least as accurate and within the time threshold
            if (accuracyComparable && locationIsMostAccurate && locationIsInTimeThreshold) {
                onBestLocationChanged(location);
            }

            // If the new location is within the time threshold but the last location is not,
            // we will accept a less accurate location as the last one is outdated.
            else if (locationIsInTimeThreshold && !lastLocationIsInTimeThreshold) {
                onBestLocationChanged(location);
            }

            Mcity.logd(TAG, "========================Location coming end");
        }

    }

    /**
     * Sets the new best location
     * 
     * @param location Contains the user's current location
     */
    public synchronized void onBestLocationChanged(Location location) {
        // Show some feedback
        if (DEBUG) {
            Mcity.logd(TAG, "onBestLocationChanged: " + location);
        }

        // Set last best location
        mLastLocation = location;

        // Request the fixed location from the application
        ((McityApplication) context).requestFixLocation();

        // Observable only notifies after setChanged, so removing it silently stops all observer
        // updates.
        setChanged();
        notifyObservers(location);
    }

    /**
     * Gets the last best location the location has been changed to
     * 
     * @return Returns a null value in case no location has been found; the most accurate location
     *         found so far is stored and returned
     */
    public synchronized Location getLastKnownLocation() {
        // Return the class variable
        return mLastLocation;
    }

    /**
     * Clears the last best location the location has been changed to
     */
    public synchronized void clearLastKnownLocation() {
        // Clear the class variable
        mLastLocation = null;
    }

    /**
     * Registers this location listener for location changes
     */
    public void register() {

        // Show some feedback
        if (DEBUG) Mcity.logd(TAG, "Registering this location listener: " + toString());

        // Start the location manager for updates
        startListening(mLocationUpdateMinTime, mLocationUpdateMinDistance);

    }

    /**
     * Unregisters this location listener for location changes
     */
    public void unregister(LocationManager locationManager) {

        // Show some feedback
        if (DEBUG) Mcity.logd(TAG, "Unregistering this location listener: " + toString());

        // Stop the location manager for updates: the proxy registered this listener, so it removes it
        mLocationManager.removeUpdates(this);

    }
}
