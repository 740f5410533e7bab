package com.calterex.ixteno.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Field order in writeToParcel must match the order of reads in the parcel constructor.
 */
public class SiteInfo implements Parcelable {

    
    /** ID of the mesh. **/
    public String meshId;
    
    /** List of gateway UUIDs also linked to this Mesh ID. **/
    public List<String> gatewayUuids = new ArrayList<String>();

    public static final Parcelable.Creator<SiteInfo> CREATOR = new Parcelable.Creator<SiteInfo>() {
        public SiteInfo createFromParcel(Parcel in) {
            return new SiteInfo(in);
        }

        public SiteInfo[] newArray(int size) {
            return new SiteInfo[size];
        }
    };

    /**
     * Constructor from cloud object.
     * 
     * @param meshId
     *            The MeshId of the site.
     * @param gatewayUuids
     *            The list of gateway UUIDs associated with the Mesh.
     */
    public SiteInfo(String meshId, List<String> gatewayUuids) {
        this.meshId = meshId;
        // gatewayUuids must be non-null; its entries are copied, so later changes to the caller's
        // list are not seen here.
        this.gatewayUuids.addAll(gatewayUuids);
    }
    
    /**
     * Read in the SiteInfo object from a Parcel.
     */
    public SiteInfo(Parcel in) {
        meshId = in.readString();
        // Replaces the default empty list with the list read from the parcel.
        gatewayUuids = in.readArrayList(String.class.getClassLoader());
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(meshId);
        parcel.writeList(gatewayUuids);
    }
}
