package com.calterex.ixteno.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.calterex.ixteno.ConfigCloudApi;
import com.calterex.internal.mesh.client.api.model.SiteInfoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The enum ordinal of state is written to a parcel, so reordering SiteState breaks reading parcels
 * written earlier.
 */
public final class Site implements Parcelable {

    /** The name of the site. **/
    public String name;

    /** The id of the site. **/
    public String siteId;

    public ConfigCloudApi.SiteState state;

    /** List of Meshes used with this site. The list can be empty. **/
    public List<SiteInfoObject> meshes = new ArrayList<SiteInfoObject>();

    public static final Parcelable.Creator<Site> CREATOR = new Parcelable.Creator<Site>() {
        public Site createFromParcel(Parcel in) {
            return new Site(in);
        }

        public Site[] newArray(int size) {
            return new Site[size];
        }
    };

    /**
     * Constructor from cloud object.
     * 
     * @param name
     *            The name of the site.
     * @param siteId
     *            The id of the site.
     * @param state
     *            The enumeration of the site.
     * @param infoObjects
     *            The meshes used with this site.
     */
    public Site(String name, String siteId, ConfigCloudApi.SiteState state, List<SiteInfoObject> infoObjects) {
        // infoObjects must be non-null; its entries are copied into this site's own list.
        this.name = name;
        this.siteId = siteId;
        this.state = state;
        this.meshes.addAll(infoObjects);
    }

    /**
     * Read in the Site object from a Parcel.
     */
    public Site(Parcel in) {
        name = in.readString();
        siteId = in.readString();
        // Must match the field order in writeToParcel; an ordinal outside SiteState throws
        // ArrayIndexOutOfBoundsException.
        state = ConfigCloudApi.SiteState.values()[in.readInt()];
        // Replaces the default empty list with the list read from the parcel.
        meshes = in.readArrayList(SiteInfoObject.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(siteId);
        // Throws NullPointerException when state is null.
        parcel.writeInt(state.ordinal());
        parcel.writeList(meshes);
    }
}
