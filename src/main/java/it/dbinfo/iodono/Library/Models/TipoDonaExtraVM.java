/*
 * Holds two strings, TipoDonaID and TipoDona, and implements Parcelable so an instance can be
 * passed in an Android Parcel; the Parcel constructor reads them back in the order writeToParcel
 * writes them.
 */
package it.dbinfo.iodono.Library.Models;

import android.os.Parcel;
import android.os.Parcelable;

import it.dbinfo.iodono.Library.Utils;

public class TipoDonaExtraVM implements Parcelable {
    public String TipoDonaID;
    public String TipoDona;


    /**
     * Starts both fields as empty strings rather than null.
     */
    public TipoDonaExtraVM(){
        this.TipoDonaID="";
        this.TipoDona="";

    }

    /**
     * Reads TipoDonaID and then TipoDona; swapping this order alone would exchange the two values.
     */
    protected TipoDonaExtraVM(Parcel in) {
        TipoDonaID = Utils.readStringFromParcel(in);
        TipoDona = Utils.readStringFromParcel(in);
    }

    public static final Creator<TipoDonaExtraVM> CREATOR = new Creator<TipoDonaExtraVM>() {
        @Override
        public TipoDonaExtraVM createFromParcel(Parcel in) {
            return new TipoDonaExtraVM(in);
        }

        @Override
        public TipoDonaExtraVM[] newArray(int size) {
            return new TipoDonaExtraVM[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Utils.writeStringToParcel(dest, this.TipoDonaID);
        Utils.writeStringToParcel(dest, this.TipoDona);
    }
}
