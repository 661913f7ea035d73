/*
 * Groups the app's static helpers. It hashes strings with SHA-256 into Base64, both for passwords
 * and for a per-request authentication token. It caches user, association, campaign and general
 * data as Gson JSON under separate keys of one private SharedPreferences file. It also shows
 * dialogs through fragment transactions, routes drawer menu ids to activities, writes nullable
 * values into a Parcel behind a presence byte, and maps numeric server status codes to StatusCode.
 * The two logout paths in navigateTo tie these together: deleteRemoteFCMToken must run before
 * delAllUserData, because it needs the user data that delAllUserData removes.
 */
package it.dbinfo.iodono.Library;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import it.dbinfo.iodono.ChangePwdActivity;
import it.dbinfo.iodono.ChooseAssActivity;
import it.dbinfo.iodono.InfoActivity;
import it.dbinfo.iodono.Library.Database.BLL.NotificheBLL;
import it.dbinfo.iodono.Library.Database.DbContext;
import it.dbinfo.iodono.Library.Models.AssociazioneVM;
import it.dbinfo.iodono.Library.Models.CampagnaDataVM;
import it.dbinfo.iodono.Library.Models.GeneralDataVM;
import it.dbinfo.iodono.Library.Models.QuestPren10VM;
import it.dbinfo.iodono.Library.Models.StatusCode;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.LstBuoniActivity;
import it.dbinfo.iodono.LstBuoniSlotActivity;
import it.dbinfo.iodono.LstDonazActivity;
import it.dbinfo.iodono.LstNotifActivity;
import it.dbinfo.iodono.LstPrenActivity;
import it.dbinfo.iodono.MainLoginActivity;
import it.dbinfo.iodono.MyDataActivity;
import it.dbinfo.iodono.NewsActivity;
import it.dbinfo.iodono.PrenotaTpDonaActivity;
import it.dbinfo.iodono.QuandoDonareActivity;
import it.dbinfo.iodono.QuestPrenInfActivity;
import it.dbinfo.iodono.QuestPrenSiNoActivity;
import it.dbinfo.iodono.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.UUID;

public class Utils
{
    /**
     * Presence markers written before every nullable value in the Parcel helpers below. The
     * readers compare only against PARCEL_PRESENT, so any other byte found at that position is
     * read back as null.
     */
    public static final byte PARCEL_NOT_PRESENT = 0x0;
    public static final byte PARCEL_PRESENT = 0x1;

    /**
     * Lookup table indexed by a 4-bit value from 0 to 15, giving the matching uppercase hex digit.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Name of the single private preferences file shared by every save/get pair in this class;
     * each of the four keys below holds one whole object serialized as JSON.
     */
    private static final String SHARED_PREF = "it.dbinfo.iodono.sharedpref";
    private static final String SHARED_PREF_GENERALDATA = "generaldata";
    private static final String SHARED_PREF_USERDATA = "userdata";
    private static final String SHARED_PREF_CAMPAGNADATA = "campagnadata";
    private static final String SHARED_PREF_ASSDATA = "assdata";

    //utility di lettura dallo stream
    static String readToEnd(BufferedReader reader) throws IOException
    {
        // readLine drops line terminators and the loop appends without separators, so a stream
        // holding "a\nb" returns "ab"; an empty stream returns an empty string.
        StringBuilder sb= new StringBuilder();
        String s;

        while ((s = reader.readLine()) != null)
        {
            sb.append(s);
        }

        return sb.toString();
    }

    public static String bytesToHex(byte[] bytes)
    {
        // Two hex characters per input byte, so an empty array gives an empty string and a 32-byte
        // digest gives 64 characters.
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ )
        {
            // The mask turns the signed byte into 0–255 before the nibbles are split: byte -1
            // becomes 255 and yields "FF", byte 0x0A yields "0A".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    //calcola l'hash di una stringa
    public static String calcHash(String source) throws NoSuchAlgorithmException
    {
        // UTF-8 is fixed so that accented characters hash to the same bytes on every device,
        // whatever the platform default charset.
        byte[] input = source.getBytes(Charset.forName("UTF-8"));
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(input);
        // Base64.DEFAULT appends a line break, so the 32-byte digest becomes 44 characters plus a
        // trailing newline. The same input therefore gives a different string here than in
        // encryptPwd, which uses NO_WRAP.
        return Base64.encodeToString(digest, Base64.DEFAULT);
    }

    //genera un uuid unico
    static String getUUID()
    {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    //calcola l'hash della password
    public static String encryptPwd(String PwdNonCrypt) throws NoSuchAlgorithmException
    {
        // A SHA-256 digest is 32 bytes, which NO_WRAP encodes as exactly 44 characters ending in
        // one '=' with no newline; calculateAuth relies on this form when PwdHashed is true.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(PwdNonCrypt.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    //calcola il token di autenticazione della richiesta
    static String calculateAuth(long TimeStampSecs, String Nonce, String Action, String Param,
                                String Params, String SocioTessera, String Pwd, boolean PwdHashed, String JsonMsg) throws NoSuchAlgorithmException
    {
        //crea l'hash del json - serve una conversione UTF8 a causa dei caratteri accentati
        byte[] input = JsonMsg.getBytes(Charset.forName("UTF-8"));
        // The same MessageDigest is used twice in this method; digest() resets it after each call,
        // so the second hash at the end is not mixed with the JSON bytes. A null JsonMsg or Pwd
        // fails with NullPointerException before any token is built.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(input);
        String HashedJson = Base64.encodeToString(digest, Base64.NO_WRAP);
        //se la pwd è già criptata passa quella altrimenti la cripta
        String HashedPwd;
        // When PwdHashed is true, Pwd is expected to already be in encryptPwd's 44-character
        // Base64 form, so hashing is skipped; otherwise it is hashed here, and both cases put the
        // same kind of string into the message.
        if (PwdHashed)
            HashedPwd = Pwd;
        else
            HashedPwd = encryptPwd(Pwd);
        //crea il token
        String msg = String.format("%1$s:%2$d:%3$s:%4$s:%5$s:%6$s:%7$s:%8$s", Action, TimeStampSecs, Nonce,
                Param, Params, SocioTessera, HashedPwd, HashedJson);
        // The hashed message is eight fields joined by colons in a fixed order: Action, timestamp
        // as a decimal, Nonce, Param, Params, SocioTessera, hashed password and hashed JSON. For
        // example, Action "A", timestamp 12 and Nonce "n" begin it with "A:12:n:". Null fields are
        // formatted as "null", and changing the order or the separator changes the token.
        digest = md.digest(msg.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    public static boolean isNetworkAvailable(Context context)
    {
        // getActiveNetworkInfo returns null when no network is active, and the check below turns
        // that case into false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    //messaggio con un solo pulsante
    public static void showAlertDialog(final AppCompatActivity context, String title, String message, boolean cancelable, DialogInterface.OnClickListener btnOk)
    {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, where commit() would throw IllegalStateException; in that case the dialog may not
        // come back after the activity is recreated.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(title, message, cancelable, btnOk);

        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

        ft.add(dialog, "Alert Dialog");
        ft.commitAllowingStateLoss();
    }

    //messaggio con due pulsanti
    public static void showQuestionDialog(final AppCompatActivity context, String title, String message, String btnOkLabel, String btnCancelLabel, boolean cancelable, DialogInterface.OnClickListener btnOk, DialogInterface.OnClickListener btnCxl)
    {
        // Same transaction pattern as showAlertDialog, with a second button and its own listener.
        QuestionDialogFragment dialog = QuestionDialogFragment.newInstance(title, message, btnOkLabel, btnCancelLabel, cancelable, btnOk, btnCxl);

        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

        ft.add(dialog, "Question Dialog");
        ft.commitAllowingStateLoss();
    }

    //seleziona una data
    public static void pickDate(final AppCompatActivity context, Date initialDate, DatePickerDialog.OnDateSetListener btnOk)
    {
        // DialogFragment.show commits with the ordinary commit semantics, unlike the two dialog
        // helpers above, which allow state loss.
        DatePickerFragment dialog = DatePickerFragment.newInstance(initialDate, btnOk);

        dialog.show(context.getSupportFragmentManager(), "DatePicker Dialog");
    }

    //salva nel sharedpreferences i dati dellle'associazione
    public static void saveAssData(final Context context, AssociazioneVM value)
    {
        // Passing null removes the key, so getAssData returns null afterwards.
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getAssData call right after this already sees the new value or its absence.
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null)
        {
            editor.remove(SHARED_PREF_ASSDATA);
        }
        else
        {
            Gson gson = new Gson();
            String json = gson.toJson(value);
            editor.putString(SHARED_PREF_ASSDATA, json);
        }
        editor.apply();
    }

    //legge dall'sharedpreferences i dati dell'associazione
    public static AssociazioneVM getAssData(final Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        // Returns null both when the key was never written and after saveAssData(context, null);
        // callers cannot tell these cases apart.
        String json = prefs.getString(SHARED_PREF_ASSDATA, null);
        if (json == null)
        {
            return null;
        }
        else
        {
            Gson gson = new Gson();
            // Gson rebuilds the object from its field names, so renaming a field in AssociazioneVM
            // makes values saved earlier deserialize with that field unset.
            return gson.fromJson(json, AssociazioneVM.class);
        }
    }

    //salva nel sharedpreferences i dati dell'utente
    public static void saveUserData(final Context context, UserDataVM value)
    {
        // Works like saveAssData on the user key; passing null removes the stored user, which is
        // how delAllUserData clears it.
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null)
        {
            editor.remove(SHARED_PREF_USERDATA);
        }
        else
        {
            Gson gson = new Gson();
            String json = gson.toJson(value);
            editor.putString(SHARED_PREF_USERDATA, json);
        }
        editor.apply();
    }

    //legge dall'sharedpreferences i dati dell'utente
    public static UserDataVM getUserData(final Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        // A missing key yields null here, which deleteRemoteFCMToken treats as logged out and
        // stops.
        String json = prefs.getString(SHARED_PREF_USERDATA, null);
        if (json == null)
        {
            return null;
        }
        else
        {
            Gson gson = new Gson();
            return gson.fromJson(json, UserDataVM.class);
        }
    }

    //salva nel sharedpreferences i dati generali dell'app
    public static void saveGeneralData(final Context context, GeneralDataVM value)
    {
        // Works like the other save methods on the general-data key; deleteRemoteFCMToken passes
        // null here to drop the stored data once it has read the FCM token.
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null)
        {
            editor.remove(SHARED_PREF_GENERALDATA);
        }
        else
        {
            Gson gson = new Gson();
            String json = gson.toJson(value);
            editor.putString(SHARED_PREF_GENERALDATA, json);
        }
        editor.apply();
    }

    //legge dall'sharedpreferences i dati dell'app
    public static GeneralDataVM getGeneralData(final Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        // Null when nothing was saved or the key was removed, for example after
        // deleteRemoteFCMToken has run.
        String json = prefs.getString(SHARED_PREF_GENERALDATA, null);
        if (json == null)
        {
            return null;
        }
        else
        {
            Gson gson = new Gson();
            return gson.fromJson(json, GeneralDataVM.class);
        }
    }

    //salva nel sharedpreferences i dati la campagna dell'associazione
    public static void saveCampagnaData(final Context context, CampagnaDataVM value)
    {
        // Passing null removes the campaign key; delAllUserData uses this together with deleting
        // the cover image file.
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null)
        {
            editor.remove(SHARED_PREF_CAMPAGNADATA);
        }
        else
        {
            Gson gson = new Gson();
            String json = gson.toJson(value);
            editor.putString(SHARED_PREF_CAMPAGNADATA, json);
        }
        editor.apply();
    }

    /**
     * Builds a path in the app's private files directory without creating or checking the file, so
     * callers must handle a file that does not exist.
     */
    public static File getAssLogoFile(Context context)
    {
        File dir = context.getFilesDir();
        return new File(dir, "ass-logo.png");
    }

    public static File getCampagnaFile(Context context)
    {
        File dir = context.getFilesDir();
        // Fixed name in the private files directory; delAllUserData deletes this same path on
        // logout.
        return new File(dir, "campagna.jpg");
    }

    //cancella i dati dell'utente
    public static void delAllUserData(final Context context)
    {
        //cancella dal sharedpreferences i dati dell'utente
        Utils.saveUserData(context, null);
        //cancella dal sharedpreferences i dati della campagna dell'associazione
        Utils.saveCampagnaData(context, null);
        //cancella l'immagine di copertina della campagna dell'associazione in filesystem
        File f = Utils.getCampagnaFile(context);
        // delete() returns false when the file is absent and the result is not checked, so logging
        // out with no cached cover image goes ahead normally.
        f.delete();
        //cancella le notifiche
        DbContext dbContext = new DbContext(context);
        NotificheBLL notificheBLL = new NotificheBLL(dbContext);
        notificheBLL.delAllNotifiche();
    }

    //legge dall'sharedpreferences i dati della campagna dell'utente
    public static CampagnaDataVM getCampagnaData(final Context context)
    {
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        String json = prefs.getString(SHARED_PREF_CAMPAGNADATA, null);
        if (json == null)
        {
            return null;
        }
        else
        {
            Gson gson = new Gson();
            return gson.fromJson(json, CampagnaDataVM.class);
        }
    }

    //cancella il token fcm memorizzato sul server
    public static void deleteRemoteFCMToken(final Context context)
    {
        //legge i dati dell'utente
        final UserDataVM user = getUserData(context);
        // Nothing is done, not even clearing local data, unless both the user and the general data
        // are stored.
        if (user == null)
            return;

        //legge i dati generali
        final GeneralDataVM data = getGeneralData(context);
        // The general data is cleared here on the calling thread, before the background task
        // starts; the task keeps its own references to user and data, so clearing the preferences
        // later does not affect it.
        if (data == null)
            return;

        //cancella generaldata
        saveGeneralData(context, null);

        //cancella il devid sul server e il token fcm in background
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
            // Runs off the main thread; the caller gets no callback and continues at once, for
            // example to delAllUserData in navigateTo.
            @Override
            protected Void doInBackground(Void... params)
            {
                // An exception from delDevID does not skip the two Firebase deletions. Every error
                // is swallowed and nothing is reported.
                try
                {
                    // Uses the card number and the stored password from the user data, and the FCM
                    // token saved in the general data read above.
                    IoDonoLibrary.delDevID(context, user.Tessera, data.FCMToken, user.Pwd);
                }
                catch (Exception ex)
                {
                    //errori ignorati
                }
                try
                {
                    // Removes the current messaging token and then the Firebase installation for
                    // this app instance.
                    FirebaseMessaging.getInstance().deleteToken();
                    FirebaseInstallations.getInstance().delete();
                }
                catch (Exception ex)
                {
                    //errori ignorati
                }
                return null;
            }
        };

        //aziona il task
        task.execute();
    }

    //torna la versione
    public static String getVersion(final Context context)
    {
        // Stays empty if the package lookup fails; versionName itself may also be null when the
        // manifest defines no version name.
        String version = "";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            //versione non disponibile
        }
        return version;
    }


    //torna il nome dell'applicazione
    public static String getAppName(final Context context)
    {
        // Needs the application label to be a string resource: when the label is a literal string,
        // labelRes is 0 and getString throws Resources.NotFoundException.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    //naviga nelle varie voci di menu
    public static void navigateTo(final Context context, int itemId)
    {
        // An id that matches no case does nothing. The menu cases start their activity and return
        // without finishing the current one; only the two logout cases close it.
        switch (itemId)
        {
            case R.id.main_drawer_news:
                {
                    Intent intent = new Intent(context, NewsActivity.class);
                    context.startActivity(intent);
                    return;
                }
            case R.id.main_drawer_info:
                {
                    Intent intent = new Intent(context, InfoActivity.class);
                    context.startActivity(intent);
                    return;
                }
            case R.id.main_drawer_dati:
                {
                    Intent intent = new Intent(context, MyDataActivity.class);
                    context.startActivity(intent);
                    return;
                }
            case R.id.main_drawer_prenota:
                {
                    Intent intent = new Intent(context, PrenotaTpDonaActivity.class);
                    context.startActivity(intent);
                    return;
                }
            case R.id.main_drawer_quando_donare:
                {
                    Intent intent = new Intent(context, QuandoDonareActivity.class);
                    context.startActivity(intent);
                    return;
                }
            case R.id.main_drawer_donazioni:
                {
                    Intent intent = new Intent(context, LstDonazActivity.class);
                    context.startActivity(intent);
                    return;
                }
            case R.id.main_drawer_prenotazioni:
                {
                    Intent intent = new Intent(context, LstPrenActivity.class);
                    context.startActivity(intent);
                    return;
                }
            case R.id.main_drawer_buoni:
                {
                    Intent intent = new Intent(context, LstBuoniActivity.class);
                    context.startActivity(intent);
                    return;
                }
            case R.id.main_drawer_notifiche:
                {
                    Intent intent = new Intent(context, LstNotifActivity.class);
                    context.startActivity(intent);
                    return;
                }
            case R.id.main_drawer_cambia_pwd:
                {
                    Intent intent = new Intent(context, ChangePwdActivity.class);
                    context.startActivity(intent);
                    return;
                }
            case R.id.main_drawer_buoni_slot:
                {
                    Intent intent = new Intent(context, LstBuoniSlotActivity.class);
                    context.startActivity(intent);
                    return;
                }

            // Order matters: deleteRemoteFCMToken reads the user data that delAllUserData removes
            // next. The cast below requires context to be an Activity, otherwise it throws
            // ClassCastException after the data has already been cleared.
            case R.id.main_drawer_esci:

                deleteRemoteFCMToken(context);

                delAllUserData(context);

                //torna alla login
                context.startActivity(new Intent(context, MainLoginActivity.class));

                //chiude l'activity
                ((Activity) context).finish();
                return;

            // Does the same as the logout case above and also removes the saved association, so
            // the app reopens on the association choice instead of the login.
            case R.id.main_drawer_esciass:

                deleteRemoteFCMToken(context);

                delAllUserData(context);

                saveAssData(context, null);

                //torna alla scelta dell'associazione
                context.startActivity(new Intent(context, ChooseAssActivity.class));

                //chiude l'activity
                ((Activity) context).finish();
                return;
        }
    }

    /**
     * Each nullable value takes one presence byte, then the value only when it is not null, so
     * null costs one byte. Readers must be called in the same order and with the same types as the
     * writers, or every later field is read from the wrong position.
     */
    static public void writeStringToParcel(Parcel dest, String str)
    {
        dest.writeByte(str != null ? PARCEL_PRESENT : PARCEL_NOT_PRESENT);
        if (str != null)
        {
            dest.writeString(str);
        }
    }

    static public String readStringFromParcel(Parcel in)
    {
        String str = null;
        // Any byte other than PARCEL_PRESENT leaves the result null and consumes nothing more,
        // which matches the single byte written for null.
        if (in.readByte() == PARCEL_PRESENT)
        {
            str = in.readString();
        }
        return str;
    }

    static public void writeIntegerToParcel(Parcel dest, Integer val)
    {
        dest.writeByte(val != null ? PARCEL_PRESENT : PARCEL_NOT_PRESENT);
        if (val != null)
        {
            // Auto-unboxing is safe here because the null case was handled by the presence byte
            // above.
            dest.writeInt(val);
        }
    }

    static public Integer readIntegerFromParcel(Parcel in)
    {
        Integer val = null;
        if (in.readByte() == PARCEL_PRESENT)
        {
            val = in.readInt();
        }
        return val;
    }

    static public void writeBooleanToParcel(Parcel dest, Boolean val)
    {
        dest.writeByte(val != null ? PARCEL_PRESENT : PARCEL_NOT_PRESENT);
        if (val != null)
        {
            // The Boolean is stored as a second byte holding 1 or 0; the reader treats any nonzero
            // byte as true.
            dest.writeByte((byte) (val ? 1 : 0));
        }
    }

    static public Boolean readBooleanFromParcel(Parcel in)
    {
        Boolean val = null;
        if (in.readByte() == PARCEL_PRESENT)
        {
            val = in.readByte() != 0;
        }
        return val;
    }

    static public void writeDateToParcel(Parcel dest, Date val)
    {
        dest.writeByte(val != null ? PARCEL_PRESENT : PARCEL_NOT_PRESENT);
        if (val != null)
        {
            // Only the milliseconds since the epoch are stored; the reader rebuilds an equal Date
            // from them.
            dest.writeLong(val.getTime());
        }
    }

    static public Date readDateFromParcel(Parcel in)
    {
        Date val = null;
        if (in.readByte() == PARCEL_PRESENT)
        {
            val = new Date(in.readLong());
        }
        return val;
    }

    static public void writeFloatToParcel(Parcel dest, Float val)
    {
        dest.writeByte(val != null ? PARCEL_PRESENT : PARCEL_NOT_PRESENT);
        if (val != null)
        {
            // A present Float is written as a 4-byte float after the marker; writeDoubleToParcel
            // below uses 8 bytes.
            dest.writeFloat(val);
        }
    }

    static public Float readFloatFromParcel(Parcel in)
    {
        Float val = null;
        if (in.readByte() == PARCEL_PRESENT)
        {
            val = in.readFloat();
        }
        return val;
    }

    static public void writeDoubleToParcel(Parcel dest, Double val)
    {
        dest.writeByte(val != null ? PARCEL_PRESENT : PARCEL_NOT_PRESENT);
        if (val != null)
        {
            dest.writeDouble(val);
        }
    }

    static public Double readDoubleFromParcel(Parcel in)
    {
        Double val = null;
        if (in.readByte() == PARCEL_PRESENT)
        {
            val = in.readDouble();
        }
        return val;
    }

    static public <T extends Parcelable> void writeObjectToParcel(Parcel dest, T obj, int flags)
    {
        dest.writeByte(obj != null ? PARCEL_PRESENT : PARCEL_NOT_PRESENT);
        if (obj != null)
        {
            // writeParcelable also writes the object's class name; readObjectFromParcel uses the
            // class loader of the given type to find that class again.
            dest.writeParcelable(obj, flags);
        }
    }

    static public <T extends Parcelable> T readObjectFromParcel(Parcel in, Class<T> type)
    {
        T obj = null;
        if (in.readByte() == PARCEL_PRESENT)
        {
            // The type argument only supplies the class loader; the class actually created is the
            // one named in the parcel.
            obj = in.readParcelable(type.getClassLoader());
        }
        return obj;
    }

    /**
     * Each known server code maps to exactly one StatusCode; 100 is the only success value. Any
     * other number, for example 0, 204 or 411, falls to DecodingError.
     */
    static public StatusCode decodeStatusCode(int code)
    {
        switch (code)
        {
            case 100:
                return StatusCode.NoError;
            case 200:
                //il server web ha dato un errore
                return StatusCode.GenericError;
            case 201:
                //il comando non esiste
                return StatusCode.UnknownCommandError;
            case 202:
                //la richiesta è errata
                return StatusCode.RequestError;
            case 203:
                //errore di autenticazione
                return StatusCode.AuthError;
            case 300:
                //l'associazione non esiste
                return StatusCode.AssNonValida;
            case 301:
                //la tessera è errata
                return StatusCode.TesseraNonRegistrata;
            case 302:
                // anagrafica non esiste
                return StatusCode.AnaNonTrovata;
            case 303:
                // socio non esiste
                return StatusCode.SocioNonTrovato;
            case 304:
                return StatusCode.UtenteNonAttivo;
            case 400:
                //la tessera è già stata registrata
                return StatusCode.UtenteGiaRegistrato;
            case 401:
                // l'utente non ha donazioni in elenco per la data indicata
                return StatusCode.NoDonazioniPerData;
            case 402:
                // il codice fiscale è errato
                return StatusCode.CodFiscErrato;
            case 403:
                // opzione di invio non riconosciuta
                return StatusCode.OpzioneInvioNonRiconosciuta;
            case 404:
                // il codice fiscale è mancante
                return StatusCode.CodFiscMancante;
            case 405:
                return StatusCode.PasswordErrata;
            case 406:
                // password non sicura
                return StatusCode.PasswordNonSicura;
            case 407:
                // errore prenotazione
                return StatusCode.ErrorePrenotazione;
            case 408:
                // tipo di invio non disponibile
                return StatusCode.TipoInvioNonDisponibile;
            case 409:
                return StatusCode.ErroreRecuperoSlotBuoni;
            case 410:
                return StatusCode.ErroreAssegnazioneBuono;
            case 500:
                // utilizzato in reg
                return StatusCode.RegError;
            case 501:
                // utilizzato in reg
                return StatusCode.RegErrorNF;
            default:
                //codice non riconosciuto
                return StatusCode.DecodingError;
        }
    }

    static public void questPren(Context context, QuestPren10VM questPren10VM, String UUID)
    {
        //se c'è una questionario da gestire attiva la prossima activity
        if (questPren10VM != null)
        {
            // equalsIgnoreCase matches "inf" or "Inf" as well; a QuestPrenTpRisp that is neither
            // INF nor SINO starts no activity, and a null one throws NullPointerException.
            if (questPren10VM.QuestPrenTpRisp.equalsIgnoreCase("INF"))
            {
                Intent intent = new Intent(context, QuestPrenInfActivity.class);
                intent.putExtra("QuestPrenTp", questPren10VM.QuestPrenTp);
                intent.putExtra("QuestPrenPrg", questPren10VM.QuestPrenPrg);
                intent.putExtra("QuestPrenDomanda", questPren10VM.QuestPrenDomanda);
                intent.putExtra("QuestPrenBlkMsg", questPren10VM.QuestPrenBlkMsg);
                intent.putExtra("QuestPrenRispBlk", questPren10VM.QuestPrenRispBlk);
                // Inside this branch the UUID is taken from the question itself; the UUID
                // parameter is used only when there is no question.
                intent.putExtra("QuestPrenUUID", questPren10VM.UUID);
                context.startActivity(intent);
            }
            else if (questPren10VM.QuestPrenTpRisp.equalsIgnoreCase("SINO"))
            {
                // Receives the same six extras under the same keys as the INF screen, so both
                // activities read one shared set of names.
                Intent intent = new Intent(context, QuestPrenSiNoActivity.class);
                intent.putExtra("QuestPrenTp", questPren10VM.QuestPrenTp);
                intent.putExtra("QuestPrenPrg", questPren10VM.QuestPrenPrg);
                intent.putExtra("QuestPrenDomanda", questPren10VM.QuestPrenDomanda);
                intent.putExtra("QuestPrenBlkMsg", questPren10VM.QuestPrenBlkMsg);
                intent.putExtra("QuestPrenRispBlk", questPren10VM.QuestPrenRispBlk);
                intent.putExtra("QuestPrenUUID", questPren10VM.UUID);
                context.startActivity(intent);
            }
        }
        else
        {
            //nessuna domanda: passa alla scelta del tipo di donazione
            Intent intent = new Intent(context, PrenotaTpDonaActivity.class);
            // With no question to show, the booking goes straight to choosing the donation type,
            // carrying the caller's UUID under the same extra key.
            intent.putExtra("QuestPrenUUID", UUID);
            context.startActivity(intent);
        }
    }

    //converte un valore percentuale in drawable goccia
    static public int valToGoccia(int valore)
    {
        // Values map to the highest 25-point step reached: 100 or more gives goccia100, 80 gives
        // goccia75, 24 gives goccia0. Negative values also give goccia0.
        if (valore >= 100)
            return R.drawable.goccia100;
        else if (valore >= 75)
            return R.drawable.goccia75;
        else if (valore >= 50)
            return R.drawable.goccia50;
        else if (valore >= 25)
            return R.drawable.goccia25;
        else
            return R.drawable.goccia0;
    }

    //converte un valore percentuale in drawable goccia piastrine
    static public int valToGocciaPL(int valore)
    {
        // Same thresholds as valToGoccia, returning the platelet drawables instead: 60 gives
        // gocciapl50 and 150 gives gocciapl100.
        if (valore >= 100)
            return R.drawable.gocciapl100;
        else if (valore >= 75)
            return R.drawable.gocciapl75;
        else if (valore >= 50)
            return R.drawable.gocciapl50;
        else if (valore >= 25)
            return R.drawable.gocciapl25;
        else
            return R.drawable.gocciapl0;
    }

}
