/*
 * Holds ten text fields, a nullable Integer SlotID and a boolean, and implements Parcelable so an
 * instance can be passed inside an Android Parcel. It shares the CentrTrasf and PuntiPrelievo
 * fields with PoltronaVM but adds TpDonaID and TpDona and uses DtDona and OraDona for date and
 * time. writeToParcel and the Parcel constructor must walk the twelve fields in the same order
 * with the matching Utils helper, because the Parcel is read back strictly in sequence.
 */
package it.dbinfo.iodono.Library.Models;

import android.os.Parcel;
import android.os.Parcelable;

import it.dbinfo.iodono.Library.Utils;

public class PrenotazioneVM
        implements Parcelable
{
    public String TpDonaID;
    public String TpDona;
    public String CentrTrasfID;
    public String CentrTrasfDesc;
    public String CentrTrasfStrut;
    public String PuntiPrelievoID;
    public String PuntiPrelievoDesc;
    public String Descrizione;
    public String DtDona;
    public String OraDona;
    public Integer SlotID;
    public boolean IsPrenotazioneRegionale;

    /**
     * Starts every string as empty rather than null, SlotID as null and the flag as false.
     */
    public PrenotazioneVM(){
        this.TpDonaID = "";
        this.TpDona = "";
        this.CentrTrasfID = "";
        this.CentrTrasfDesc = "";
        this.CentrTrasfStrut = "";
        this.PuntiPrelievoID = "";
        this.PuntiPrelievoDesc = "";
        this.Descrizione = "";
        this.DtDona = "";
        this.OraDona = "";
        this.SlotID = null;
        this.IsPrenotazioneRegionale = false;
    }

    /**
     * Reads ten strings, then the Integer, then the boolean, mirroring writeToParcel; a field
     * changed in only one of the two methods misaligns every value read after it.
     */
    protected PrenotazioneVM(Parcel in) {
        TpDonaID = Utils.readStringFromParcel(in);
        TpDona = Utils.readStringFromParcel(in);
        CentrTrasfID = Utils.readStringFromParcel(in);
        CentrTrasfDesc = Utils.readStringFromParcel(in);
        CentrTrasfStrut = Utils.readStringFromParcel(in);
        PuntiPrelievoID = Utils.readStringFromParcel(in);
        PuntiPrelievoDesc = Utils.readStringFromParcel(in);
        Descrizione = Utils.readStringFromParcel(in);
        DtDona = Utils.readStringFromParcel(in);
        OraDona = Utils.readStringFromParcel(in);
        SlotID = Utils.readIntegerFromParcel(in);
        IsPrenotazioneRegionale = Utils.readBooleanFromParcel(in);
    }

    /**
     * Android calls this factory to rebuild PrenotazioneVM objects; newArray returns an array of
     * null slots.
     */
    public static final Creator<PrenotazioneVM> CREATOR = new Creator<PrenotazioneVM>() {
        @Override
        public PrenotazioneVM createFromParcel(Parcel in) {
            return new PrenotazioneVM(in);
        }

        @Override
        public PrenotazioneVM[] newArray(int size) {
            return new PrenotazioneVM[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Utils.writeStringToParcel(dest, this.TpDonaID);
        Utils.writeStringToParcel(dest, this.TpDona);
        Utils.writeStringToParcel(dest, this.CentrTrasfID);
        Utils.writeStringToParcel(dest, this.CentrTrasfDesc);
        Utils.writeStringToParcel(dest, this.CentrTrasfStrut);
        Utils.writeStringToParcel(dest, this.PuntiPrelievoID);
        Utils.writeStringToParcel(dest, this.PuntiPrelievoDesc);
        Utils.writeStringToParcel(dest, this.Descrizione);
        Utils.writeStringToParcel(dest, this.DtDona);
        Utils.writeStringToParcel(dest, this.OraDona);
        Utils.writeIntegerToParcel(dest, this.SlotID);
        Utils.writeBooleanToParcel(dest, this.IsPrenotazioneRegionale);

    }
}
