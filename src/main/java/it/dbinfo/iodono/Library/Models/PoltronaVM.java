/*
 * Holds eight text fields, three nullable Integer fields and one boolean, and implements
 * Parcelable so an instance can be written into an Android Parcel and rebuilt from it. A Parcel is
 * read back sequentially, so writeToParcel and the Parcel constructor must handle the twelve
 * fields in exactly the same order, each with the matching Utils helper for its type. CREATOR is
 * the factory the Android framework looks up to rebuild instances.
 */
package it.dbinfo.iodono.Library.Models;

import android.os.Parcel;
import android.os.Parcelable;

import it.dbinfo.iodono.Library.Utils;

public class PoltronaVM implements Parcelable {
    public String CentrTrasfID;
    public String CentrTrasfDesc;
    public String CentrTrasfStrut;
    public String PuntiPrelievoID;
    public String PuntiPrelievoDesc;
    public String Descrizione;
    public String Data;
    public String Ora;
    /**
     * PostiLiberi, PostiTotali and SlotID are boxed Integers so they can be null, which is what
     * the no-argument constructor leaves them as.
     */
    public Integer PostiLiberi;
    public Integer PostiTotali;
    public Integer SlotID;
    public boolean IsPoltronaRegionale;

    /**
     * Reads values back in the order writeToParcel wrote them: eight strings, three Integers, then
     * the boolean. Adding, removing or reordering a field here without the same change in
     * writeToParcel shifts every later value onto the wrong field.
     */
    protected PoltronaVM(Parcel in) {
        CentrTrasfID = Utils.readStringFromParcel(in);
        CentrTrasfDesc = Utils.readStringFromParcel(in);
        CentrTrasfStrut = Utils.readStringFromParcel(in);
        PuntiPrelievoID = Utils.readStringFromParcel(in);
        PuntiPrelievoDesc = Utils.readStringFromParcel(in);
        Descrizione = Utils.readStringFromParcel(in);
        Data = Utils.readStringFromParcel(in);
        Ora = Utils.readStringFromParcel(in);
        PostiLiberi = Utils.readIntegerFromParcel(in);
        PostiTotali = Utils.readIntegerFromParcel(in);
        SlotID = Utils.readIntegerFromParcel(in);
        IsPoltronaRegionale = Utils.readBooleanFromParcel(in);
    }

    /**
     * Android calls this factory to recreate PoltronaVM objects from a Parcel; newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<PoltronaVM> CREATOR = new Creator<PoltronaVM>() {
        @Override
        public PoltronaVM createFromParcel(Parcel in) {
            return new PoltronaVM(in);
        }

        @Override
        public PoltronaVM[] newArray(int size) {
            return new PoltronaVM[size];
        }
    };

    /**
     * Sets every string to empty rather than null, so text fields can be read without null checks,
     * while the three Integers start as null and the flag as false.
     */
    public PoltronaVM() {
        this.CentrTrasfID = "";
        this.CentrTrasfDesc = "";
        this.CentrTrasfStrut = "";
        this.PuntiPrelievoID = "";
        this.PuntiPrelievoDesc = "";
        this.Descrizione = "";
        this.Data = "";
        this.Ora = "";
        this.PostiLiberi = null;
        this.PostiTotali = null;
        this.SlotID = null;
        this.IsPoltronaRegionale = false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Utils.writeStringToParcel(dest, this.CentrTrasfID);
        Utils.writeStringToParcel(dest, this.CentrTrasfDesc);
        Utils.writeStringToParcel(dest, this.CentrTrasfStrut);
        Utils.writeStringToParcel(dest, this.PuntiPrelievoID);
        Utils.writeStringToParcel(dest, this.PuntiPrelievoDesc);
        Utils.writeStringToParcel(dest, this.Descrizione);
        Utils.writeStringToParcel(dest, this.Data);
        Utils.writeStringToParcel(dest, this.Ora);
        Utils.writeIntegerToParcel(dest, this.PostiLiberi);
        Utils.writeIntegerToParcel(dest, this.PostiTotali);
        Utils.writeIntegerToParcel(dest, this.SlotID);
        Utils.writeBooleanToParcel(dest, this.IsPoltronaRegionale);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
