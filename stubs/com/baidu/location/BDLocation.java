// Stand-in for the Baidu location SDK (not served here): one fix, read from an Android Location and Address.
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    /** The device had no fix: latitude and longitude are 0. */
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final Location fix;
    private final Address address;
    private final int locType;

    BDLocation(Location fix, Address address) {
        // Only these three types occur in this stub, chosen from the fix's provider; the Baidu SDK
        // also reports other codes, such as for network or server failures.
        this.locType = fix == null ? TypeCriteriaException
                : LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        this.fix = fix == null ? new Location("") : fix;
        this.address = address == null ? new Address(Locale.getDefault()) : address;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    public float getSpeed() {
        return fix.getSpeed();
    }

    public double getAltitude() {
        return fix.getAltitude();
    }

    public float getRadius() {
        return fix.getAccuracy();
    }

    public float getDirection() {
        return fix.getBearing();
    }

    public int getSatelliteNumber() {
        return fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locType == TypeCriteriaException ? "no fix on the device" : fix.getProvider() + " fix";
    }

    /** -1: unknown, the device tells nothing of indoors. */
    public int getUserIndoorState() {
        return -1;
    }

    public String getAddrStr() {
        return address.getAddressLine(0);
    }

    public String getCountry() {
        return address.getCountryName();
    }

    public String getProvince() {
        return address.getAdminArea();
    }

    public String getCity() {
        return address.getLocality();
    }

    public String getDistrict() {
        return address.getSubLocality();
    }

    public String getTown() {
        return address.getSubAdminArea();
    }

    public String getStreet() {
        return address.getThoroughfare();
    }
}
