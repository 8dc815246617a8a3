/*
 * Holds one stored mode as plain mutable fields. CustomModeDao reads and writes them, and the
 * object travels between screens as a Parcel. The id stays null until the DAO inserts the row and
 * writes the new key back. writeToParcel and the Parcel constructor must list the fields in the
 * same order, because a Parcel holds no field names.
 */
package com.velmetro.battery.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user-made power mode, one row of the CUSTOM_MODE table. The int values are spinner positions
 * (see data/ModeSwitcher), the booleans the switch states. Parcelable so it can travel as the
 * "CustomMode" extra.
 */
public class CustomMode implements Parcelable {

    /**
     * Boxed so that null can mean not yet stored.
     */
    private Long id;
    /**
     * May be null: the NAME column allows it, and the DAO binds it only when it is set.
     */
    private String name;
    private int brightness;
    private int timeout;
    private int ringer;
    private boolean bluetooth;
    private boolean gps;
    private boolean wifi;
    private boolean sync;
    private boolean gprs;
    private boolean haptic;

    public CustomMode(Long id, String name, int brightness, int timeout, int ringer,
                      boolean bluetooth, boolean gps, boolean wifi, boolean sync, boolean gprs,
                      boolean haptic) {
        this.id = id;
        this.name = name;
        this.brightness = brightness;
        this.timeout = timeout;
        this.ringer = ringer;
        this.bluetooth = bluetooth;
        this.gps = gps;
        this.wifi = wifi;
        this.sync = sync;
        this.gprs = gprs;
        this.haptic = haptic;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; the id may be null.
     */
    CustomMode(Parcel in) {
        // Booleans come back from single bytes, with any non-zero value meaning true.
        this((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readInt(),
                in.readInt(), in.readInt(), in.readByte() != 0, in.readByte() != 0,
                in.readByte() != 0, in.readByte() != 0, in.readByte() != 0, in.readByte() != 0);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRinger() {
        return ringer;
    }

    public void setRinger(int ringer) {
        this.ringer = ringer;
    }

    public boolean getBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public boolean getGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public boolean getWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean getGprs() {
        return gprs;
    }

    public void setGprs(boolean gprs) {
        this.gprs = gprs;
    }

    public boolean getHaptic() {
        return haptic;
    }

    public void setHaptic(boolean haptic) {
        this.haptic = haptic;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the type, so a null id survives the round trip, which writeLong would
        // not allow.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeInt(brightness);
        dest.writeInt(timeout);
        dest.writeInt(ringer);
        // Each boolean goes out as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (bluetooth ? 1 : 0));
        dest.writeByte((byte) (gps ? 1 : 0));
        dest.writeByte((byte) (wifi ? 1 : 0));
        dest.writeByte((byte) (sync ? 1 : 0));
        dest.writeByte((byte) (gprs ? 1 : 0));
        dest.writeByte((byte) (haptic ? 1 : 0));
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, so it must stay public,
     * static and so named.
     */
    public static final Creator<CustomMode> CREATOR = new Creator<CustomMode>() {
        @Override
        public CustomMode createFromParcel(Parcel in) {
            return new CustomMode(in);
        }

        @Override
        public CustomMode[] newArray(int size) {
            return new CustomMode[size];
        }
    };
}
