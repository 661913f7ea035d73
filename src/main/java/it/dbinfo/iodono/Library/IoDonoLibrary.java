/*
 * Each public method wraps one web-service action: it builds that action's request model, sets
 * AssID from the selected association, adds the caller's arguments and posts it as JSON. Unsigned
 * actions go through call. Signed actions first make a separate POST to get the server's time
 * stamp, take a new UUID as nonce, and serialize the body once so calculateAuth and the request
 * see the same bytes. Every request ends in post, which needs HTTP 200, parses with the shared
 * Gson and sets Status from the decoded StatusCode. Network, HTTP, parsing and missing-association
 * failures are thrown as IOException.
 */
package it.dbinfo.iodono.Library;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import it.dbinfo.iodono.BuildConfig;
import it.dbinfo.iodono.Library.Models.*;
import it.dbinfo.iodono.R;

/**
 * Client del web service dell'associazione: ogni metodo pubblico corrisponde a un'azione
 * (POST a base + nome azione, JSON Gson in UTF-8). Le chiamate con Tessera, NONCE e TimeStamp
 * sono firmate con l'header X-Auth-Token (vedi Utils.calculateAuth).
 */
public class IoDonoLibrary {

    /**
     * Used as both the connect timeout and the read timeout. The two limits run separately, so one
     * call can take longer than 15 s in total.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * How many news items getNews asks for.
     */
    private static final int NUM_NEWS = 20;
    /**
     * Gson instances are thread-safe, so one instance serves calls made from any thread.
     */
    private static final Gson gson = new Gson();

    //region Chiamate non firmate

    public static GetLstAssResponse10VM getLstAss(Context context) throws IOException {
        // The association list comes from a fixed URL in the resources and getAss is not called,
        // so this works before any association is chosen.
        String base = context.getString(R.string.ws_lst_ass_url);
        return call(base, "getLstAss", new GetLstAssRequest10VM(), GetLstAssResponse10VM.class);
    }

    public static CheckVerResponse10VM checkVer(Context context) throws IOException {
        // Every public action except getLstAss starts here, so each call uses whichever
        // association is saved at that moment.
        AssociazioneVM ass = getAss(context);
        CheckVerRequest10VM req = new CheckVerRequest10VM();
        req.AssID = ass.ID;
        // The server gets the installed app's version code and decides from it. No comparison
        // happens on this side.
        req.Version = BuildConfig.VERSION_CODE;
        return call(ass.WS, "checkVer", req, CheckVerResponse10VM.class);
    }

    public static GetGocceResponse10VM getGocce(Context context) throws IOException {
        AssociazioneVM ass = getAss(context);
        GetGocceRequest10VM req = new GetGocceRequest10VM();
        req.AssID = ass.ID;
        return call(ass.WS, "getGocce", req, GetGocceResponse10VM.class);
    }

    public static SfondoResponse10VM getSfondo(Context context, String tessera, String sfondoHash) throws IOException {
        AssociazioneVM ass = getAss(context);
        SfondoRequest10VM req = new SfondoRequest10VM();
        req.AssID = ass.ID;
        // Tessera is sent here without a signature, unlike the actions further down.
        req.Tessera = tessera;
        req.SfondoHash = sfondoHash;
        return call(ass.WS, "getSfondo", req, SfondoResponse10VM.class);
    }

    public static GetAssInfoResponse10VM getAssInfo(Context context) throws IOException {
        AssociazioneVM ass = getAss(context);
        GetAssInfoRequest10VM req = new GetAssInfoRequest10VM();
        req.AssID = ass.ID;
        return call(ass.WS, "getAssInfo", req, GetAssInfoResponse10VM.class);
    }

    public static GetPrivacyTextResponseVM getPrivacyText(Context context) throws IOException {
        AssociazioneVM ass = getAss(context);
        GetPrivacyTextRequestVM req = new GetPrivacyTextRequestVM();
        req.AssID = ass.ID;
        return call(ass.WS, "getPrivacyText", req, GetPrivacyTextResponseVM.class);
    }

    public static NewsResponse10VM getNews(Context context) throws IOException {
        AssociazioneVM ass = getAss(context);
        //le news sono sul portale dell'associazione
        NewsRequest10VM req = new NewsRequest10VM();
        req.AssID = ass.ID;
        // Always 20 items. The server can still return fewer.
        req.NumNews = NUM_NEWS;
        return call(ass.PortaleWS, "getNews", req, NewsResponse10VM.class);
    }

    //endregion

    //region Chiamate firmate senza password (login, registrazione, reset)

    public static LoginResponseVM doLogin(Context context, String tessera, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        LoginRequestVM req = new LoginRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        // The nonce is a new UUID for each call. TimeStamp comes from the server, not the device
        // clock, so every signed action costs two POSTs.
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        //password digitata dall'utente: viene criptata da calculateAuth
        return callSigned(ass.WS, "doLogin", req, req.TimeStamp, req.NONCE, tessera, pwd, false, LoginResponseVM.class);
    }

    public static RegisterResponse10VM doRegister(Context context, String tessera, String codFisc, Date dtDona,
                                                  String mail, String cell, String tpInvio) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        RegisterRequest10VM req = new RegisterRequest10VM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.CodFisc = codFisc;
        // A null date stays null, and Gson's default settings leave null fields out of the JSON.
        req.DtDonazione = formatDate(dtDona);
        req.Mail = mail;
        req.Cell = cell;
        req.FlTipoInvio = tpInvio;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        // Signed with an empty password and pwdHashed false, the same as doResetPwd.
        return callSigned(ass.WS, "doRegister", req, req.TimeStamp, req.NONCE, tessera, "", false, RegisterResponse10VM.class);
    }

    public static ResetPasswordResponse10VM doResetPwd(Context context, String tessera, String codFisc, String tpInvio) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        ResetPasswordRequest10VM req = new ResetPasswordRequest10VM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.CodFisc = codFisc;
        req.FlTipoInvio = tpInvio;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "doResetPwd", req, req.TimeStamp, req.NONCE, tessera, "", false, ResetPasswordResponse10VM.class);
    }

    //endregion

    //region Chiamate firmate con la password memorizzata (già criptata)

    public static SetPasswordResponse10VM setPwd(Context context, String tessera, String oldPwd, String newPwd, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        SetPasswordRequest10VM req = new SetPasswordRequest10VM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        // OldPwd and NewPwd travel inside the JSON body, so the token covers them. The signature
        // itself uses pwd, the stored password, which is already hashed.
        req.OldPwd = oldPwd;
        req.NewPwd = newPwd;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "setPwd", req, req.TimeStamp, req.NONCE, tessera, pwd, true, SetPasswordResponse10VM.class);
    }

    public static AcceptPrivacyResponseVM acceptPrivacy(Context context, String tessera, String pwd, String devID,
                                                        int modPrivacyAppID, boolean accepted) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        AcceptPrivacyRequestVM req = new AcceptPrivacyRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.DevID = devID;
        req.ModPrivacyAppID = modPrivacyAppID;
        // The server expects the strings "S" and "N", not a JSON boolean. getBuoni does the same
        // for MarkAsVisti.
        req.Accepted = accepted ? "S" : "N";
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "acceptPrivacy", req, req.TimeStamp, req.NONCE, tessera, pwd, true, AcceptPrivacyResponseVM.class);
    }

    public static GetDonaDatiResponse11VM getDonaDati(Context context, String tessera, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        GetDonaDatiRequest11VM req = new GetDonaDatiRequest11VM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "getDonaDati", req, req.TimeStamp, req.NONCE, tessera, pwd, true, GetDonaDatiResponse11VM.class);
    }

    public static SetDonaDatiResponse10VM setDonaDati(Context context, String tessera, String cell, String mail,
                                                      boolean invioRivista, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        SetDonaDatiRequest10VM req = new SetDonaDatiRequest10VM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.Cell = cell;
        req.Mail = mail;
        // InvioRivista stays a real boolean, unlike the "S"/"N" flags elsewhere.
        req.InvioRivista = invioRivista;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "setDonaDati", req, req.TimeStamp, req.NONCE, tessera, pwd, true, SetDonaDatiResponse10VM.class);
    }

    public static DonazioniResponse11VM getDonazioni(Context context, String tessera, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        DonazioniRequest11VM req = new DonazioniRequest11VM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "getDonazioni", req, req.TimeStamp, req.NONCE, tessera, pwd, true, DonazioniResponse11VM.class);
    }

    public static TipiDonaResponseVM getTpDona(Context context, String tessera, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        TipiDonaRequestVM req = new TipiDonaRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "getTpDona", req, req.TimeStamp, req.NONCE, tessera, pwd, true, TipiDonaResponseVM.class);
    }

    public static GetQuestPrenResponse10VM getQuestPren(Context context, String tessera, String pwd, int questPrenPrg,
                                                        String questPrenRisp, String questPrenTp, String uuid) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        GetQuestPrenRequest10VM req = new GetQuestPrenRequest10VM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        // QuestPrenPrg, QuestPrenRisp, QuestPrenTp and the caller's uuid are passed on unchanged.
        // The uuid is a separate value from the NONCE below.
        req.QuestPrenPrg = questPrenPrg;
        req.QuestPrenRisp = questPrenRisp;
        req.QuestPrenTp = questPrenTp;
        req.UUID = uuid;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "getQuestPren", req, req.TimeStamp, req.NONCE, tessera, pwd, true, GetQuestPrenResponse10VM.class);
    }

    public static GetPuntiPrelievoResponseVM getPuntiPrelievo(Context context, String tessera, String pwd, String tpDona) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        GetPuntiPrelievoRequestVM req = new GetPuntiPrelievoRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.TpDona = tpDona;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "getPuntiPrelievo", req, req.TimeStamp, req.NONCE, tessera, pwd, true, GetPuntiPrelievoResponseVM.class);
    }

    public static GetPoltroneResponseVM getPoltrone(Context context, String tessera, String pwd, String tpDona, String centrTrasfID,
                                                    String puntiPrelievoID, Date data, String ora, String filtroOra) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        GetPoltroneRequestVM req = new GetPoltroneRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.TpDona = tpDona;
        req.CentrTrasfID = centrTrasfID;
        req.PuntiPrelievoID = puntiPrelievoID;
        // Only the date is formatted. Ora and FiltroOra pass through as the caller gives them.
        req.Data = formatDate(data);
        req.Ora = ora;
        req.FiltroOra = filtroOra;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "getPoltrone", req, req.TimeStamp, req.NONCE, tessera, pwd, true, GetPoltroneResponseVM.class);
    }

    public static PrenotazioneResponseVM doPrenotazione(Context context, String tessera, String pwd, String tpDonaID, String centrTrasfID,
                                                        String puntiPrelievoID, Date data, String ora, Integer slotID, String uuid) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        PrenotazioneRequestVM req = new PrenotazioneRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.TpDonaID = tpDonaID;
        req.CentrTrasfID = centrTrasfID;
        req.PuntiPrelievoID = puntiPrelievoID;
        req.Data = formatDate(data);
        req.Ora = ora;
        // SlotID is an Integer and may be null. Gson then leaves it out of the body.
        req.SlotID = slotID;
        req.UUID = uuid;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "doPrenotazione", req, req.TimeStamp, req.NONCE, tessera, pwd, true, PrenotazioneResponseVM.class);
    }

    public static GetPrenotazioniResponseVM getPrenotazioni(Context context, String tessera, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        GetPrenotazioniRequestVM req = new GetPrenotazioniRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "getPrenotazioni", req, req.TimeStamp, req.NONCE, tessera, pwd, true, GetPrenotazioniResponseVM.class);
    }

    public static DelPrenotazioneResponseVM delPrenotazione(Context context, String tessera, String pwd, int idCodPrenReg) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        DelPrenotazioneRequestVM req = new DelPrenotazioneRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        // The booking is picked by IDCodPrenReg, an id that must come from an earlier
        // getPrenotazioni answer.
        req.IDCodPrenReg = idCodPrenReg;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "delPrenotazione", req, req.TimeStamp, req.NONCE, tessera, pwd, true, DelPrenotazioneResponseVM.class);
    }

    public static GetBuoniResponseVM getBuoni(Context context, String tessera, String pwd, boolean markAsVisti) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        GetBuoniRequestVM req = new GetBuoniRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.MarkAsVisti = markAsVisti ? "S" : "N";
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "getBuoni", req, req.TimeStamp, req.NONCE, tessera, pwd, true, GetBuoniResponseVM.class);
    }

    public static DoRequestBuonoViaEmailResponseVM doRequestBuonoViaEmail(Context context, String tessera, String pwd, int buID) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        DoRequestBuonoViaEmailRequestVM req = new DoRequestBuonoViaEmailRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.BuID = buID;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "doRequestBuonoViaEmail", req, req.TimeStamp, req.NONCE, tessera, pwd, true, DoRequestBuonoViaEmailResponseVM.class);
    }

    public static GetBuoniSlotResponseVM getBuoniSlot(Context context, String tessera, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        GetBuoniSlotRequestVM req = new GetBuoniSlotRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "getBuoniSlot", req, req.TimeStamp, req.NONCE, tessera, pwd, true, GetBuoniSlotResponseVM.class);
    }

    public static DoBuoniAssegnaBuonoResponseVM doAssegnaBuono(Context context, String tessera, String pwd, int buSlotID, int buDittaConvID) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        DoBuoniAssegnaBuonoRequestVM req = new DoBuoniAssegnaBuonoRequestVM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.BuSlotID = buSlotID;
        req.BuDittaConvID = buDittaConvID;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "doAssegnaBuono", req, req.TimeStamp, req.NONCE, tessera, pwd, true, DoBuoniAssegnaBuonoResponseVM.class);
    }

    public static SetDevIDForDonaResponse10VM setDevIDForDona(Context context, String tessera, String oldDevID, String newDevID, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        SetDevIDForDonaRequest10VM req = new SetDevIDForDonaRequest10VM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.OldDevID = oldDevID;
        // Both the old and the new device id are sent, so the server can swap one for the other in
        // a single signed call.
        req.NewDevID = newDevID;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "setDevIDForDona", req, req.TimeStamp, req.NONCE, tessera, pwd, true, SetDevIDForDonaResponse10VM.class);
    }

    public static DoPingDevIDResponse10VM doPingDevID(Context context, String tessera, String devID, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        DoPingDevIDRequest10VM req = new DoPingDevIDRequest10VM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.DevID = devID;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "doPingDevID", req, req.TimeStamp, req.NONCE, tessera, pwd, true, DoPingDevIDResponse10VM.class);
    }

    public static DelDevIDResponse10VM delDevID(Context context, String tessera, String devID, String pwd) throws IOException, NoSuchAlgorithmException {
        AssociazioneVM ass = getAss(context);
        DelDevIDRequest10VM req = new DelDevIDRequest10VM();
        req.AssID = ass.ID;
        req.Tessera = tessera;
        req.DevID = devID;
        req.NONCE = Utils.getUUID();
        req.TimeStamp = getTimeStamp(ass.WS);
        return callSigned(ass.WS, "delDevID", req, req.TimeStamp, req.NONCE, tessera, pwd, true, DelDevIDResponse10VM.class);
    }

    //endregion

    //region Helper

    //dati dell'associazione scelta (base del ws e AssID)
    private static AssociazioneVM getAss(Context context) throws IOException {
        // A null from Utils.getAssData means no association has been saved. It becomes an
        // IOException, so callers handle one exception type for "cannot call the server".
        AssociazioneVM ass = Utils.getAssData(context);
        if (ass == null)
            throw new IOException("Nessuna associazione selezionata");
        return ass;
    }

    //le date viaggiano come yyyy-MM-dd
    private static String formatDate(Date date) {
        // A null date gives a null field, which Gson leaves out of the body.
        if (date == null)
            return null;
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps ASCII digits. For example, 5 March 2024 in the device's time zone
        // becomes "2024-03-05".
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    //ora del server in secondi, usata per firmare la richiesta
    private static long getTimeStamp(String base) throws IOException {
        // An unsigned POST whose body is an empty JSON object. post sets Status from StatusCode
        // first, so the "OK" check below is valid.
        TimeStampResponseVM res = post(base + "getTimeStamp", "{}", null, TimeStampResponseVM.class);
        // A failed time stamp stops the signed call before anything is signed or sent. The
        // server's own message is used when it gives one.
        if (!"OK".equals(res.Status))
            throw new IOException(res.StatusMessage != null ? res.StatusMessage : "Impossibile leggere l'ora del server");
        return res.TimeStamp;
    }

    private static <T extends BaseResponseVM> T call(String base, String action, BaseRequestVM req, Class<T> cls) throws IOException {
        // The token is null, so post adds no X-Auth-Token header.
        return post(base + action, gson.toJson(req), null, cls);
    }

    //il json è serializzato una sola volta: il token firma esattamente il corpo inviato
    private static <T extends BaseResponseVM> T callSigned(String base, String action, BaseRequestVM req, long timeStamp, String nonce,
                                                           String tessera, String pwd, boolean pwdHashed, Class<T> cls) throws IOException, NoSuchAlgorithmException {
        String json = gson.toJson(req);
        // The action name, time stamp, nonce, tessera, password and exact JSON all go into the
        // token. Changing any of them after this line, or serializing the request a second time,
        // would produce a body that no longer matches its signature.
        String token = Utils.calculateAuth(timeStamp, nonce, action, "", "", tessera, pwd, pwdHashed, json);
        // The same action string builds the URL, so the signed action and the called endpoint
        // cannot differ.
        return post(base + action, json, token, cls);
    }

    private static <T extends BaseResponseVM> T post(String url, String json, String token, Class<T> cls) throws IOException {
        // Only an HttpURLConnection is expected, so the URL must use http or https.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Only signed calls carry the header.
            if (token != null)
                conn.setRequestProperty("X-Auth-Token", token);

            // The length must be counted in bytes, not characters: "è" is one char but two UTF-8
            // bytes, and a char count would make the fixed-length stream too short.
            byte[] body = json.getBytes(Charset.forName("UTF-8"));
            // Must be set before getOutputStream. It sends a Content-Length instead of buffering
            // the whole body or switching to chunked transfer.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            try {
                os.write(body);
            } finally {
                // Closing the stream finishes the request body before the response is read.
                os.close();
            }

            // Any status other than 200 is treated as an error, including other 2xx codes, and the
            // error body is never read.
            int httpCode = conn.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK)
                throw new IOException("Errore di comunicazione con il server (HTTP " + httpCode + ")");

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String answer;
            try {
                // The whole answer is read into a string before parsing, so a JSON error can be
                // reported apart from a network error.
                answer = Utils.readToEnd(reader);
            } finally {
                reader.close();
            }

            T res;
            try {
                // Gson returns null for an empty body instead of throwing, which is why the null
                // check below is needed.
                res = gson.fromJson(answer, cls);
            } catch (JsonParseException ex) {
                throw new IOException("Risposta del server non valida", ex);
            }
            if (res == null)
                throw new IOException("Risposta del server vuota");

            // Status is always overwritten, whatever the server sent. Callers and getTimeStamp
            // rely on it being exactly "OK" or "ERROR".
            res.Status = Utils.decodeStatusCode(res.StatusCode) == StatusCode.NoError ? "OK" : "ERROR";
            return res;
        } finally {
            // In a finally block, so the connection is released on every path, including each
            // throw above.
            conn.disconnect();
        }
    }

    //endregion
}
