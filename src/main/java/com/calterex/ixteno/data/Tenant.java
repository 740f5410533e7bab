package com.calterex.ixteno.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calterex.ixteno.ConfigCloudApi;

/**
 * The enum ordinal of state is written to a parcel, so reordering TenantState breaks reading
 * parcels written earlier.
 */
public final class Tenant implements Parcelable {

    /**
     * Tenant name.
     **/
    public String name;

    /** Tenant id. **/
    public String tenantId;

    /**
     * Tenant state.
     **/
    public ConfigCloudApi.TenantState state;

    public static final Parcelable.Creator<Tenant> CREATOR = new Parcelable.Creator<Tenant>() {
        public Tenant createFromParcel(Parcel in) {
            return new Tenant(in);
        }

        public Tenant[] newArray(int size) {
            return new Tenant[size];
        }
    };

    /**
     * Constructor.
     * 
     * @param name
     *            The name given to the tenant.
     * @param tenantId
     *            The tenant id.
     * @param state
     *            The state of the tenant.
     */
    public Tenant(String name, String tenantId, ConfigCloudApi.TenantState state) {
        this.name = name;
        this.tenantId = tenantId;
        this.state = state;
    }

    /**
     * Read in the Tenant object from a Parcel.
     */
    public Tenant(Parcel in) {
        name = in.readString();
        tenantId = in.readString();
        // Must match the write order; an ordinal outside TenantState throws
        // ArrayIndexOutOfBoundsException.
        state = ConfigCloudApi.TenantState.values()[in.readInt()];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(tenantId);
        // Throws NullPointerException when state is null.
        parcel.writeInt(state.ordinal());
    }

}
