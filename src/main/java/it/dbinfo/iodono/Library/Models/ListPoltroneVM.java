/*
 * Parcelable group of PoltronaVM entries under one TpDonaID and TpDona pair. writeToParcel writes
 * TpDonaID, TpDona, then the list, and the Parcel constructor reads them back in that same order,
 * so the two must change together. The no-argument constructor leaves no field null.
 */
package it.dbinfo.iodono.Library.Models;

import android.os.Parcel;
import android.os.Parcelable;

import it.dbinfo.iodono.Library.Utils;

import java.util.ArrayList;

public class ListPoltroneVM  implements Parcelable {
    public String TpDonaID;
    public String TpDona;

    public ArrayList<PoltronaVM> Poltrone;

    //region Constructors
    public ListPoltroneVM() {
        this.TpDonaID = "";
        this.TpDona = "";
        this.Poltrone = new ArrayList<PoltronaVM>();
    }

    protected ListPoltroneVM(Parcel in) {
        this.TpDonaID = Utils.readStringFromParcel(in);
        this.TpDona = Utils.readStringFromParcel(in);

        this.Poltrone = new ArrayList<PoltronaVM>();
        // readTypedList fills the list just created, rebuilding each entry through
        // PoltronaVM.CREATOR.
        in.readTypedList(this.Poltrone, PoltronaVM.CREATOR);
    }

    public static final Creator<ListPoltroneVM> CREATOR = new Creator<ListPoltroneVM>() {
        @Override
        public ListPoltroneVM createFromParcel(Parcel in) { return new ListPoltroneVM(in); }

        @Override
        public ListPoltroneVM[] newArray(int size) { return new ListPoltroneVM[size]; }
    };
    //endregion Constructors


    //region Parcelable methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Utils.writeStringToParcel(dest, this.TpDonaID);
        Utils.writeStringToParcel(dest, this.TpDona);
        dest.writeTypedList(this.Poltrone);
    }

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    @Override
            public int describeContents() { return 0; }
    //endregion Parcelable methods

}
