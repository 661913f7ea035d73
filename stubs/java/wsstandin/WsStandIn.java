// Stand-in for the association's web service (the server that Library/IoDonoLibrary talks to), used by the
// tests and the start command. It follows the wire contract of the IoDonoLibrary client: POST <base><Action>
// with a Gson JSON body, signed calls checked through X-Auth-Token. State lives in memory, loaded from
// stubs/data/ws-data.json (override the folder with -Dwsstandin.data=...). Only the JDK and Gson are used.
package wsstandin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class WsStandIn {

    // ---------------------------------------------------------------- data (Gson-loaded, public for tests)

    public static class Data { public List<Association> Associazioni = new ArrayList<>(); }

    public static class Association {
        public String AssID, RagSoc, Logo, Campagna, InfoHtml, PrivacyHtml, PrenBlockedMessage = "";
        public boolean Portale, IsDemo, PrenBlocked;
        public int MinVersion, PrivacyID;
        public Map<String, Integer> Gocce = new LinkedHashMap<>();
        public List<News> News = new ArrayList<>();
        public List<TipoDona> TipiDona = new ArrayList<>();
        public List<Punto> Punti = new ArrayList<>();
        public List<Slot> Slots = new ArrayList<>();
        public List<Booking> Prenotazioni = new ArrayList<>();
        public List<Question> Questionario = new ArrayList<>();
        public List<TpBuono> TpBuoni = new ArrayList<>();
        public List<Ditta> Ditte = new ArrayList<>();
        public List<BuoniSlot> BuoniSlot = new ArrayList<>();
        public List<Donor> Donatori = new ArrayList<>();

        public Donor donor(String tessera) { return find(Donatori, d -> d.Tessera.equals(tessera)); }
        public TipoDona tipo(String id) { return find(TipiDona, t -> t.TipoDonaID.equals(id)); }
        public Punto punto(String id) { return find(Punti, p -> p.PuntiPrelievoID.equals(id)); }
        public Slot slot(int id) { return find(Slots, s -> s.SlotID == id); }
        public Ditta ditta(int id) { return find(Ditte, x -> x.BuDittaConvID == id); }
        public TpBuono tpBuono(String id) { return find(TpBuoni, x -> x.BuTpBuonoID.equals(id)); }
    }

    public static class News { public int Id; public Integer DayOffset; public String Data, Titolo, Abstract, Link, Immagine = ""; }
    public static class TipoDona { public String TipoDonaID, TipoDona; public int IntervalloGiorni; }
    public static class Punto {
        public String PuntiPrelievoID, PuntiPrelievoDesc, CentrTrasfID, CentrTrasfDesc, CentrTrasfStrut, Descrizione;
        public boolean Regionale;
        public List<String> TipiDona = new ArrayList<>();
    }
    /** One bookable time. In the JSON "Ore" expands one entry into several slots with SlotID, SlotID+1, ... */
    public static class Slot {
        public int SlotID, PostiLiberi, PostiTotali;
        public Integer DayOffset;
        public String Data, Ora, TpDona, PuntiPrelievoID;
        public Boolean Regionale;           // null = as the collection point
        public List<String> Ore;
    }
    public static class Booking { public int IDCodPrenReg; public String Tessera; public int SlotID; }
    public static class Question {
        public int QuestPrenPrg;
        public String QuestPrenTp, QuestPrenTpRisp, QuestPrenDomanda, QuestPrenRispBlk = "", QuestPrenBlkMsg = "";
    }
    /** Field names as the app's BuoniTpBuonoVM: serialized as is. */
    public static class TpBuono { public String BuTpBuonoID, BuTpBuonoDesc, BuTpBuonoNoteUtilizzo; }
    /** Field names as the app's BuoniDittaConvVM (AssID filled at load): serialized as is. */
    public static class Ditta {
        public int BuDittaConvID;
        public String BuDittaConvRagSoc, BuDittaConvIndi, BuDittaConvCap, BuDittaConvLoca, BuDittaConvProv,
                BuDittaConvStatoISO, BuDittaConvTel1, BuDittaConvTel2, BuDittaConvCel, BuDittaConvMail, AssID,
                BuDittaTpBuonoUrl = "";
    }
    public static class BuoniSlot {
        public int BuSlotID, AnaID;
        public Integer DayOffset;
        public String Data, BuTpBuonoID;
        public List<Integer> Ditte = new ArrayList<>();
        public boolean Chiuso;              // true once a voucher was assigned from it
    }
    public static class Buono {
        public int BuID, BuDittaConvID;
        public Integer DayOffset;
        public String BuCodice, BuDtRilascio, BuTpBuonoID, IsNuovo = "N";
    }
    public static class Donazione { public Integer DayOffset; public String DtDona, TpDonaID, CentroTrasf; public int QtaDona; }
    public static class Donor {
        public String Tessera, CodFisc, Nome, Sesso, Gruppo, RH, Mail = "", Cell = "", SezID, Sezione, StatoID, Stato;
        public boolean InvioRivista;
        public int AnaID, DonazioniExtra;
        public String Password;             // plain seed password (JSON only): hashed into PwdHash on load, then null
        public String PwdHash;              // Base64(SHA-256(UTF-8)); null = not registered
        public Integer PrivacyID;           // accepted privacy id, null = never accepted
        public List<String> DevIDs = new ArrayList<>();
        public List<Donazione> Donazioni = new ArrayList<>();
        public List<Buono> Buoni = new ArrayList<>();
    }
    /** A pre-donation questionnaire run (getQuestPren). State: OPEN, DONE, BLOCKED, CANCELLED, USED. */
    public static class QuestRun { public String UUID, AssID, Tessera, State = "OPEN"; public int Index; }

    // ---------------------------------------------------------------- server

    public static final int DEFAULT_PORT = 18089;
    public static final int MAX_POLTRONE = 10;
    static final Set<String> SIGNED = new HashSet<>(Arrays.asList("doLogin", "doRegister", "doResetPwd", "setPwd",
            "acceptPrivacy", "getDonaDati", "setDonaDati", "getDonazioni", "getTpDona", "getQuestPren", "getPuntiPrelievo",
            "getPoltrone", "doPrenotazione", "getPrenotazioni", "delPrenotazione", "getBuoni", "doRequestBuonoViaEmail",
            "getBuoniSlot", "doAssegnaBuono", "setDevIDForDona", "doPingDevID", "delDevID"));
    static final Set<String> UNSIGNED = new HashSet<>(Arrays.asList("getTimeStamp", "getLstAss", "checkVer", "getGocce",
            "getSfondo", "getAssInfo", "getPrivacyText"));
    static final DateTimeFormatter IT = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public volatile Data data;
    public final Map<String, QuestRun> questRuns = new HashMap<>();
    private final Map<String, String> sentPasswords = new HashMap<>();
    private final Path dataDir;
    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom rnd = new SecureRandom();

    private WsStandIn(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("wsstandin.data", "stubs/data"));
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "ws-stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.start();
    }

    public static WsStandIn start(int port) {
        try { return new WsStandIn(port); } catch (IOException e) { throw new IllegalStateException("ws stand-in: " + e, e); }
    }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public int port() { return server.getAddress().getPort(); }
    public String wsUrl() { return "http://127.0.0.1:" + port() + "/ws/"; }
    public String portaleUrl() { return "http://127.0.0.1:" + port() + "/portale/"; }

    /** Reloads ws-data.json: forgets every change, questionnaire run and sent password. */
    public synchronized void reset() {
        try {
            Data d = GSON.fromJson(Files.readString(dataDir.resolve("ws-data.json")), Data.class);
            LocalDate today = LocalDate.now();
            for (Association a : d.Associazioni) {
                for (News n : a.News) n.Data = date(today, n.DayOffset, n.Data);
                List<Slot> slots = new ArrayList<>();
                for (Slot s : a.Slots) {
                    s.Data = date(today, s.DayOffset, s.Data);
                    if (s.Ore == null) { slots.add(s); continue; }
                    for (int k = 0; k < s.Ore.size(); k++) {
                        Slot c = GSON.fromJson(GSON.toJson(s), Slot.class);
                        c.SlotID = s.SlotID + k; c.Ora = s.Ore.get(k); c.Ore = null;
                        slots.add(c);
                    }
                }
                a.Slots = slots;
                for (Ditta x : a.Ditte) x.AssID = a.AssID;
                for (BuoniSlot b : a.BuoniSlot) b.Data = date(today, b.DayOffset, b.Data);
                for (Donor dn : a.Donatori) {
                    if (dn.Password != null) dn.PwdHash = sha256b64(dn.Password.getBytes(StandardCharsets.UTF_8));
                    dn.Password = null;
                    for (Donazione x : dn.Donazioni) x.DtDona = date(today, x.DayOffset, x.DtDona);
                    for (Buono b : dn.Buoni) b.BuDtRilascio = date(today, b.DayOffset, b.BuDtRilascio);
                }
            }
            data = d;
            questRuns.clear();
            sentPasswords.clear();
        } catch (IOException e) {
            throw new IllegalStateException("ws stand-in: cannot read " + dataDir.resolve("ws-data.json"), e);
        }
    }

    /** The last password "sent" (register / reset) to the donor with this card, or null. */
    public synchronized String sentPassword(String tessera) { return sentPasswords.get(tessera); }

    public Association ass(String assId) { return assId == null ? null : find(data.Associazioni, a -> a.AssID.equals(assId)); }
    public Donor donor(String assId, String tessera) { Association a = ass(assId); return a == null ? null : a.donor(tessera); }

    public static void main(String[] args) throws Exception {
        WsStandIn ws = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("ws stand-in listening on " + ws.wsUrl() + " (portal " + ws.portaleUrl() + ", data " + ws.dataDir.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            if (ex.getRequestMethod().equals("GET") && parts.length == 3 && parts[1].equals("img")) { serveImage(ex, parts[2]); return; }
            if (!ex.getRequestMethod().equals("POST")) { send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8)); return; }
            if (parts.length != 3 || !(parts[1].equals("ws") || parts[1].equals("portale"))) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return;
            }
            byte[] body;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            Map<String, Object> resp;
            try {
                synchronized (this) { resp = dispatch(parts[1], parts[2], body, ex.getRequestHeaders().getFirst("X-Auth-Token")); }
            } catch (Exception e) {
                e.printStackTrace();
                resp = err(200, "Errore del server: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(resp).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] img = name.endsWith(".png") ? image(name) : null;
        if (img == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "image/png", img);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private Map<String, Object> dispatch(String base, String action, byte[] body, String token) throws Exception {
        boolean known = base.equals("portale") ? action.equals("getNews") || action.equals("getTimeStamp")
                : SIGNED.contains(action) || UNSIGNED.contains(action);
        if (!known) return err(201, "Comando non riconosciuto: " + action);
        JsonObject q;
        try {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonElement e = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            if (!e.isJsonObject()) return err(202, "Richiesta non valida");
            q = e.getAsJsonObject();
        } catch (JsonParseException e) {
            return err(202, "Richiesta non valida: JSON errato");
        }
        try {
            return dispatch(action, q, body, token);
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException | ClassCastException e) {
            return err(202, "Richiesta non valida: " + e.getMessage());
        }
    }

    private Map<String, Object> dispatch(String action, JsonObject q, byte[] body, String token) throws Exception {
        if (action.equals("getTimeStamp")) return ok().add("TimeStamp", System.currentTimeMillis() / 1000);
        if (action.equals("getLstAss")) return getLstAss();
        Association a = ass(s(q, "AssID"));
        if (a == null) return err(300, "Associazione non valida");
        switch (action) {
            case "checkVer": return ok().add("IsVersionOK", i(q, "Version") >= a.MinVersion).add("MinVersion", a.MinVersion);
            case "getGocce": {
                Resp r = ok().add("AssID", a.AssID);
                for (String k : new String[]{"APos", "ANeg", "ABPos", "ABNeg", "BPos", "BNeg", "ZPos", "ZNeg", "Plasma"})
                    r.add(k, Math.max(0, Math.min(100, a.Gocce.getOrDefault(k, 0))));
                return r.add("Data", LocalDate.now().toString());
            }
            case "getSfondo": {
                byte[] img = a.Campagna == null || a.Campagna.isEmpty() ? null : image(a.Campagna);
                if (img == null) return ok().add("Data", null).add("SfondoHash", "");
                String hash = sha256b64(img);
                return ok().add("Data", hash.equals(s(q, "SfondoHash")) ? null : img).add("SfondoHash", hash);
            }
            case "getAssInfo": return ok().add("AssInfo", a.InfoHtml).add("AssID", a.AssID);
            case "getPrivacyText": return ok().add("ModPrivacyAppID", a.PrivacyID).add("PrivacyHtmlText", a.PrivacyHtml);
            case "getNews": return getNews(a, i(q, "NumNews"));
        }
        // ---- signed calls
        String tessera = s(q, "Tessera");
        Donor d = tessera == null ? null : a.donor(tessera);
        boolean login = action.equals("doLogin");
        if (d == null) return login ? err(301, "Tessera non registrata") : err(303, "Socio non trovato");
        boolean noPwd = action.equals("doRegister") || action.equals("doResetPwd");
        if (!noPwd && d.PwdHash == null) return login ? err(301, "Tessera non registrata: registrati per ricevere la password") : err(203, "Autenticazione fallita");
        if (token == null || token.isEmpty()) return err(203, "Autenticazione fallita: token mancante");
        String pwdHash = noPwd ? sha256b64(new byte[0]) : d.PwdHash;
        if (!token.equals(authToken(action, q, body, pwdHash)))
            return login ? err(405, "Password errata") : err(203, "Autenticazione fallita");

        switch (action) {
            case "doLogin":
                return ok().add("Tessera", d.Tessera).add("Donatore", d.Nome).add("Sesso", d.Sesso).add("Gruppo", d.Gruppo)
                        .add("RH", d.RH).add("ModPrivacyAppDt", null).add("ModPrivacyAppID", d.PrivacyID);
            case "doRegister": return doRegister(a, d, q);
            case "doResetPwd": return doResetPwd(a, d, q);
            case "setPwd": {
                String oldPwd = s(q, "OldPwd"), newPwd = s(q, "NewPwd");
                if (oldPwd == null || !sha256b64(oldPwd.getBytes(StandardCharsets.UTF_8)).equals(d.PwdHash))
                    return err(405, "La password attuale non è corretta");
                if (!strong(newPwd)) return err(406, "Password non sicura: almeno 8 caratteri e almeno una cifra");
                d.PwdHash = sha256b64(newPwd.getBytes(StandardCharsets.UTF_8));
                return ok();
            }
            case "acceptPrivacy": {
                if (!"S".equalsIgnoreCase(s(q, "Accepted"))) { d.PrivacyID = null; return ok(); }
                if (i(q, "ModPrivacyAppID") != a.PrivacyID) return err(202, "Informativa privacy non valida");
                d.PrivacyID = a.PrivacyID;
                return ok();
            }
            case "getDonaDati":
                return ok().add("Tessera", d.Tessera).add("SezID", d.SezID).add("Sezione", d.Sezione).add("StatoID", d.StatoID)
                        .add("Stato", d.Stato).add("Mail", d.Mail).add("Cell", d.Cell).add("InvioRivista", d.InvioRivista);
            case "setDonaDati":
                d.Mail = nz(s(q, "Mail")); d.Cell = nz(s(q, "Cell")); d.InvioRivista = b(q, "InvioRivista");
                return ok();
            case "getDonazioni":
                return ok().add("LstDonazioni", sortedDonazioni(d).stream().map(x -> donazione(a, x)).toArray())
                        .add("QtaDonazioniExtra", d.DonazioniExtra);
            case "getTpDona": return getTpDona(a, d);
            case "getQuestPren": return getQuestPren(a, d, q);
            case "getPuntiPrelievo": {
                String tp = nz(s(q, "TpDona"));
                if (!tp.isEmpty() && a.tipo(tp) == null) return err(202, "Tipo di donazione non valido");
                return ok().add("LstPuntiPrelievo", a.Punti.stream().filter(p -> tp.isEmpty() || p.TipiDona.contains(tp))
                        .map(p -> punto(p)).toArray());
            }
            case "getPoltrone": return getPoltrone(a, d, q);
            case "doPrenotazione": return doPrenotazione(a, d, q);
            case "getPrenotazioni": {
                String today = LocalDate.now().toString();
                return ok().add("LstPrenotazioni", a.Prenotazioni.stream().filter(p -> p.Tessera.equals(d.Tessera))
                        .filter(p -> a.slot(p.SlotID) != null && a.slot(p.SlotID).Data.compareTo(today) >= 0)
                        .sorted(Comparator.comparing(p -> a.slot(p.SlotID).Data + a.slot(p.SlotID).Ora))
                        .map(p -> prenotazione(a, p)).toArray());
            }
            case "delPrenotazione": {
                int id = i(q, "IDCodPrenReg");
                Booking p = find(a.Prenotazioni, x -> x.IDCodPrenReg == id && x.Tessera.equals(d.Tessera));
                if (p == null) return err(407, "Prenotazione non trovata");
                Slot s = a.slot(p.SlotID);
                if (s != null && !regionale(a, s))
                    return err(407, "Non è possibile cancellare questa prenotazione. Contatta la Segreteria della tua Associazione.");
                a.Prenotazioni.remove(p);
                if (s != null) s.PostiLiberi++;
                return ok();
            }
            case "getBuoni": {
                Object[] lst = d.Buoni.stream().sorted(Comparator.comparing((Buono x) -> x.BuDtRilascio).reversed())
                        .map(x -> buono(a, x)).toArray();
                if ("S".equalsIgnoreCase(s(q, "MarkAsVisti"))) d.Buoni.forEach(x -> x.IsNuovo = "N");
                return ok().add("LstBuoni", lst);
            }
            case "getBuoniSlot":
                return ok().add("LstBuoniSlot", a.BuoniSlot.stream().filter(x -> x.AnaID == d.AnaID && !x.Chiuso)
                        .map(x -> buoniSlot(a, d, x)).toArray());
            case "doAssegnaBuono": return doAssegnaBuono(a, d, q);
            case "doRequestBuonoViaEmail": {
                int id = i(q, "BuID");
                Buono x = find(d.Buoni, y -> y.BuID == id);
                if (x == null) return err(202, "Buono non trovato");
                if (d.Mail == null || d.Mail.isEmpty()) return err(408, "Nessun indirizzo e-mail registrato");
                System.out.println("[ws stand-in] mail to " + d.Mail + " (" + a.AssID + "/" + d.Tessera + "): buono " + x.BuCodice);
                return ok().add("Mail", d.Mail);
            }
            case "setDevIDForDona": {
                String oldId = nz(s(q, "OldDevID")), newId = nz(s(q, "NewDevID"));
                if (!oldId.isEmpty()) d.DevIDs.remove(oldId);
                if (!newId.isEmpty() && !d.DevIDs.contains(newId)) d.DevIDs.add(newId);
                return ok();
            }
            case "doPingDevID": {
                String id = nz(s(q, "DevID"));
                if (!id.isEmpty() && !d.DevIDs.contains(id)) d.DevIDs.add(id);
                return ok();
            }
            case "delDevID": d.DevIDs.remove(nz(s(q, "DevID"))); return ok();
            default: return err(201, "Comando non riconosciuto: " + action);
        }
    }

    // ---------------------------------------------------------------- actions

    private Map<String, Object> getLstAss() {
        List<Object> lst = new ArrayList<>();
        for (Association a : data.Associazioni) {
            byte[] logo = a.Logo == null ? null : image(a.Logo);
            lst.add(new Resp().add("AssID", a.AssID).add("AssRagSoc", a.RagSoc).add("AssLogo", logo == null ? new byte[0] : logo)
                    .add("AssWS", wsUrl()).add("AssPortaleWS", a.Portale ? portaleUrl() : "").add("AssIsDemo", a.IsDemo));
        }
        return ok().add("LstAss", lst);
    }

    private Map<String, Object> getNews(Association a, int num) {
        if (!a.Portale) return err(300, "L'associazione non ha un portale");
        List<News> lst = a.News.stream().sorted(Comparator.comparing((News n) -> n.Data).thenComparing(n -> n.Id).reversed())
                .limit(num > 0 ? num : Long.MAX_VALUE).collect(Collectors.toList());
        return ok().add("LstNews", lst.stream().map(n -> new Resp().add("Id", n.Id).add("Data", n.Data).add("Titolo", n.Titolo)
                .add("Abstract", n.Abstract).add("Link", n.Link)
                .add("LinkImmagine", n.Immagine == null || n.Immagine.isEmpty() ? "" : "http://127.0.0.1:" + port() + "/img/" + n.Immagine)).toArray());
    }

    private Map<String, Object> doRegister(Association a, Donor d, JsonObject q) throws Exception {
        String cf = nz(s(q, "CodFisc")).trim();
        if (cf.isEmpty()) return err(404, "Codice fiscale mancante");
        if (!cf.equalsIgnoreCase(d.CodFisc)) return err(402, "Il codice fiscale non corrisponde alla tessera");
        if (d.PwdHash != null) return err(400, "Tessera già registrata: effettua il login o reimposta la password");
        String dt = date10(s(q, "DtDonazione"));
        if (d.Donazioni.stream().noneMatch(x -> x.DtDona.equals(dt))) return err(401, "Nessuna donazione in elenco per la data indicata");
        Map<String, Object> bad = checkInvio(s(q, "FlTipoInvio"));
        if (bad != null) return bad;
        if (!nz(s(q, "Mail")).isEmpty()) d.Mail = s(q, "Mail");
        if (!nz(s(q, "Cell")).isEmpty()) d.Cell = s(q, "Cell");
        sendNewPassword(a, d, "registrazione");
        return ok().add("Tessera", d.Tessera).add("Donatore", d.Nome).add("Sesso", d.Sesso).add("Gruppo", d.Gruppo).add("RH", d.RH);
    }

    private Map<String, Object> doResetPwd(Association a, Donor d, JsonObject q) throws Exception {
        String cf = nz(s(q, "CodFisc")).trim();
        if (cf.isEmpty()) return err(404, "Codice fiscale mancante");
        if (!cf.equalsIgnoreCase(d.CodFisc)) return err(402, "Il codice fiscale non corrisponde alla tessera");
        if (d.PwdHash == null) return err(301, "Tessera non registrata: effettua prima la registrazione");
        Map<String, Object> bad = checkInvio(s(q, "FlTipoInvio"));
        if (bad != null) return bad;
        sendNewPassword(a, d, "reset password");
        return ok();
    }

    /** The app sends "M" (e-mail); "S" (SMS) is a known option this service does not offer. */
    private static Map<String, Object> checkInvio(String fl) {
        if ("M".equalsIgnoreCase(fl)) return null;
        if ("S".equalsIgnoreCase(fl)) return err(408, "Invio tramite SMS non disponibile");
        return err(403, "Opzione di invio non riconosciuta");
    }

    private void sendNewPassword(Association a, Donor d, String why) throws Exception {
        String letters = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ", digits = "23456789";
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 8; k++) sb.append(letters.charAt(rnd.nextInt(letters.length())));
        for (int k = 0; k < 2; k++) sb.append(digits.charAt(rnd.nextInt(digits.length())));
        String pwd = sb.toString();
        d.PwdHash = sha256b64(pwd.getBytes(StandardCharsets.UTF_8));
        sentPasswords.put(d.Tessera, pwd);
        System.out.println("[ws stand-in] mail to " + d.Mail + " (" + a.AssID + "/" + d.Tessera + ", " + why + "): password = " + pwd);
    }

    private Map<String, Object> getTpDona(Association a, Donor d) {
        LocalDate today = LocalDate.now();
        List<Object> tipi = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        for (TipoDona t : a.TipiDona) {
            LocalDate min = minDataPren(d, t);
            tipi.add(new Resp().add("TipoDonaID", t.TipoDonaID).add("TipoDona", t.TipoDona).add("MinDataPren", min.toString()));
            if (min.isAfter(today)) warnings.add("Puoi prenotare una donazione di " + t.TipoDona + " a partire dal " + min.format(IT) + ".");
        }
        List<Donazione> don = sortedDonazioni(d);
        Object last = don.isEmpty() ? new Resp().add("DtDona", "").add("TpDonaID", "").add("TpDona", "").add("QtaDona", 0).add("CentroTrasf", "")
                : donazione(a, don.get(0));
        return ok().add("LstTpDona", tipi).add("LastDona", last).add("WarningMessages", warnings);
    }

    private Map<String, Object> getQuestPren(Association a, Donor d, JsonObject q) {
        if (a.PrenBlocked) return ok().add("Questionario", null).add("IsPrenBlocked", true).add("PrenBlockedMessage", a.PrenBlockedMessage);
        int prg = i(q, "QuestPrenPrg");
        QuestRun run;
        if (prg == 0) {
            run = new QuestRun();
            run.UUID = UUID.randomUUID().toString(); run.AssID = a.AssID; run.Tessera = d.Tessera; run.Index = 0;
            questRuns.put(run.UUID, run);
        } else {
            run = questRuns.get(nz(s(q, "UUID")));
            if (run == null || !run.AssID.equals(a.AssID) || !run.Tessera.equals(d.Tessera) || !run.State.equals("OPEN")
                    || run.Index >= a.Questionario.size())
                return err(202, "Questionario non valido o già concluso: ricomincia la prenotazione");
            Question cur = a.Questionario.get(run.Index);
            if (cur.QuestPrenPrg != prg) return err(202, "Risposta a una domanda non attesa");
            String risp = nz(s(q, "QuestPrenRisp")).toUpperCase(Locale.ROOT);
            boolean inf = cur.QuestPrenTpRisp.equalsIgnoreCase("INF");
            if (risp.equals("A")) run.State = "CANCELLED";
            else if (inf ? !risp.equals("P") : !(risp.equals("S") || risp.equals("N"))) return err(202, "Risposta non valida");
            else if (!inf && risp.equalsIgnoreCase(nz(cur.QuestPrenRispBlk))) run.State = "BLOCKED";
            else run.Index++;
        }
        Object next = null;
        if (run.State.equals("OPEN")) {
            if (run.Index < a.Questionario.size()) {
                Question x = a.Questionario.get(run.Index);
                next = new Resp().add("UUID", run.UUID).add("QuestPrenPrg", x.QuestPrenPrg).add("QuestPrenDomanda", x.QuestPrenDomanda)
                        .add("QuestPrenTp", x.QuestPrenTp).add("QuestPrenRispBlk", nz(x.QuestPrenRispBlk))
                        .add("QuestPrenTpRisp", x.QuestPrenTpRisp).add("QuestPrenBlkMsg", nz(x.QuestPrenBlkMsg));
            } else run.State = "DONE";
        }
        return ok().add("Questionario", next).add("IsPrenBlocked", false).add("PrenBlockedMessage", "");
    }

    private Map<String, Object> getPoltrone(Association a, Donor d, JsonObject q) {
        String tp = nz(s(q, "TpDona")), ct = nz(s(q, "CentrTrasfID")), pp = nz(s(q, "PuntiPrelievoID"));
        String dt = date10(s(q, "Data")), ora = nz(s(q, "Ora")), filtro = nz(s(q, "FiltroOra")).toUpperCase(Locale.ROOT);
        TipoDona t = a.tipo(tp);
        if (t == null) return err(202, "Tipo di donazione non valido");
        Resp r = ok();
        List<String> warnings = new ArrayList<>();
        String blocking = null;
        String today = LocalDate.now().toString(), min = minDataPren(d, t).toString();
        // free future slots of this type at the chosen point / centre
        List<Slot> free = a.Slots.stream().filter(s -> s.TpDona.equals(tp) && s.PostiLiberi > 0 && s.Data.compareTo(today) > 0)
                .filter(s -> pp.isEmpty() || s.PuntiPrelievoID.equals(pp))
                .filter(s -> ct.isEmpty() || (a.punto(s.PuntiPrelievoID) != null && a.punto(s.PuntiPrelievoID).CentrTrasfID.equals(ct)))
                .sorted(Comparator.comparing((Slot s) -> s.Data + s.Ora).thenComparing(s -> s.SlotID)).collect(Collectors.toList());
        List<Slot> bookable = free.stream().filter(s -> s.Data.compareTo(min) >= 0).collect(Collectors.toList());
        if (a.PrenBlocked) { blocking = a.PrenBlockedMessage; bookable.clear(); }
        else if (!free.isEmpty() && bookable.isEmpty())
            blocking = "Non puoi ancora prenotare una donazione di " + t.TipoDona + " qui: potrai donare dal "
                    + LocalDate.parse(min).format(IT) + " e non ci sono date disponibili dopo quel giorno.";
        else if (bookable.size() < free.size())
            warnings.add("Sono mostrate solo le date dal " + LocalDate.parse(min).format(IT) + ", primo giorno in cui potrai donare " + t.TipoDona + ".");
        Booking mine = pendingBooking(a, d, tp);
        if (mine != null) warnings.add("Hai già una prenotazione di " + t.TipoDona + " per il " + LocalDate.parse(a.slot(mine.SlotID).Data).format(IT) + ".");
        List<Slot> match = bookable.stream().filter(s -> dt.isEmpty() || s.Data.equals(dt)).filter(s -> ora.isEmpty() || s.Ora.equals(ora))
                .filter(s -> filtro.equals("M") ? s.Ora.compareTo("13:00") < 0 : !filtro.equals("P") || s.Ora.compareTo("13:00") >= 0)
                .collect(Collectors.toList());
        // LstPoltrone is never null (the app wraps it with Arrays.asList): empty when too many to show
        return r.add("LstPoltrone", match.size() > MAX_POLTRONE ? new Object[0] : match.stream().map(s -> poltrona(a, s)).toArray())
                .add("BlockingError", blocking).add("LstWarnings", warnings)
                .add("LstGrpOre", match.stream().map(s -> s.Ora).distinct().sorted().toArray())
                .add("LstGrpDate", match.stream().map(s -> s.Data).distinct().sorted().toArray())
                .add("NumPoltrone", match.size());
    }

    private Map<String, Object> doPrenotazione(Association a, Donor d, JsonObject q) {
        if (a.PrenBlocked) return err(407, a.PrenBlockedMessage);
        String uuid = nz(s(q, "UUID"));
        QuestRun run = uuid.isEmpty() ? null : questRuns.get(uuid);
        if (!a.Questionario.isEmpty() || !uuid.isEmpty()) {
            if (run == null || !run.AssID.equals(a.AssID) || !run.Tessera.equals(d.Tessera))
                return err(407, "Questionario pre-donazione mancante: compilalo prima di prenotare");
            if (!run.State.equals("DONE")) return err(407, run.State.equals("USED")
                    ? "Questionario già usato per un'altra prenotazione: compilalo di nuovo"
                    : "Questionario pre-donazione non completato: non puoi prenotare");
        }
        String tp = nz(s(q, "TpDonaID")), pp = nz(s(q, "PuntiPrelievoID")), dt = date10(s(q, "Data")), ora = nz(s(q, "Ora"));
        JsonElement sid = q.get("SlotID");
        Slot s = sid != null && !sid.isJsonNull() ? a.slot(sid.getAsInt())
                : find(a.Slots, x -> x.TpDona.equals(tp) && x.PuntiPrelievoID.equals(pp) && x.Data.equals(dt) && x.Ora.equals(ora));
        if (s == null) return err(407, "Posto non trovato");
        if (!tp.isEmpty() && !tp.equals(s.TpDona)) return err(407, "Il posto scelto non è per questo tipo di donazione");
        if (s.Data.compareTo(LocalDate.now().toString()) <= 0) return err(407, "La data scelta non è più prenotabile");
        TipoDona t = a.tipo(s.TpDona);
        LocalDate min = minDataPren(d, t);
        if (LocalDate.parse(s.Data).isBefore(min))
            return err(407, "Non puoi ancora donare " + t.TipoDona + ": potrai prenotare dal " + min.format(IT));
        Booking mine = pendingBooking(a, d, s.TpDona);
        if (mine != null) return err(407, "Hai già una prenotazione di " + t.TipoDona + " per il " + LocalDate.parse(a.slot(mine.SlotID).Data).format(IT));
        if (s.PostiLiberi <= 0) return err(407, "Il posto scelto non è più disponibile: scegline un altro");
        s.PostiLiberi--;
        Booking b = new Booking();
        b.IDCodPrenReg = a.Prenotazioni.stream().mapToInt(x -> x.IDCodPrenReg).max().orElse(5000) + 1;
        b.Tessera = d.Tessera; b.SlotID = s.SlotID;
        a.Prenotazioni.add(b);
        if (run != null) run.State = "USED";
        return ok();
    }

    private Map<String, Object> doAssegnaBuono(Association a, Donor d, JsonObject q) {
        int slotId = i(q, "BuSlotID"), dittaId = i(q, "BuDittaConvID");
        BuoniSlot bs = find(a.BuoniSlot, x -> x.BuSlotID == slotId && x.AnaID == d.AnaID && !x.Chiuso);
        if (bs == null) return err(410, "Buono non più disponibile");
        if (!bs.Ditte.contains(dittaId) || a.ditta(dittaId) == null) return err(410, "Ditta convenzionata non valida per questo buono");
        Buono b = new Buono();
        b.BuID = a.Donatori.stream().flatMap(x -> x.Buoni.stream()).mapToInt(x -> x.BuID).max().orElse(9000) + 1;
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder(bs.BuTpBuonoID.substring(0, Math.min(3, bs.BuTpBuonoID.length())).toUpperCase(Locale.ROOT)).append('-');
        for (int k = 0; k < 6; k++) code.append(chars.charAt(rnd.nextInt(chars.length())));
        b.BuCodice = code.toString(); b.BuDtRilascio = LocalDate.now().toString(); b.BuDittaConvID = dittaId;
        b.BuTpBuonoID = bs.BuTpBuonoID; b.IsNuovo = "S";
        d.Buoni.add(b);
        bs.Chiuso = true;
        return ok().add("Buono", buono(a, b));
    }

    // ---------------------------------------------------------------- rules and views

    /** First day the donor may book type t: last donation (any type) + t's interval, not before today. */
    public static LocalDate minDataPren(Donor d, TipoDona t) {
        LocalDate today = LocalDate.now();
        List<Donazione> don = sortedDonazioni(d);
        if (don.isEmpty()) return today;
        LocalDate m = LocalDate.parse(don.get(0).DtDona).plusDays(t.IntervalloGiorni);
        return m.isAfter(today) ? m : today;
    }

    private static List<Donazione> sortedDonazioni(Donor d) {
        return d.Donazioni.stream().sorted(Comparator.comparing((Donazione x) -> x.DtDona).reversed()).collect(Collectors.toList());
    }

    /** The donor's booking of this type on a future date, if any. */
    private static Booking pendingBooking(Association a, Donor d, String tp) {
        String today = LocalDate.now().toString();
        return find(a.Prenotazioni, p -> p.Tessera.equals(d.Tessera) && a.slot(p.SlotID) != null
                && a.slot(p.SlotID).TpDona.equals(tp) && a.slot(p.SlotID).Data.compareTo(today) > 0);
    }

    private static boolean regionale(Association a, Slot s) {
        if (s.Regionale != null) return s.Regionale;
        Punto p = a.punto(s.PuntiPrelievoID);
        return p != null && p.Regionale;
    }

    private static Resp donazione(Association a, Donazione x) {
        TipoDona t = a.tipo(x.TpDonaID);
        return new Resp().add("DtDona", x.DtDona).add("TpDonaID", x.TpDonaID).add("TpDona", t == null ? x.TpDonaID : t.TipoDona)
                .add("QtaDona", x.QtaDona).add("CentroTrasf", x.CentroTrasf);
    }

    private static Resp punto(Punto p) {
        return new Resp().add("CentrTrasfID", p.CentrTrasfID).add("CentrTrasfDesc", p.CentrTrasfDesc).add("CentrTrasfStrut", p.CentrTrasfStrut)
                .add("PuntiPrelievoID", p.PuntiPrelievoID).add("PuntiPrelievoDesc", p.PuntiPrelievoDesc)
                .add("Descrizione", p.Descrizione).add("IsPuntoPrelievoRegionale", p.Regionale);
    }

    private static Resp poltrona(Association a, Slot s) {
        Resp r = punto(a.punto(s.PuntiPrelievoID));
        r.remove("IsPuntoPrelievoRegionale");
        return r.add("Data", s.Data).add("Ora", s.Ora).add("PostiLiberi", s.PostiLiberi).add("PostiTotali", s.PostiTotali)
                .add("TpDona", s.TpDona).add("SlotID", s.SlotID).add("AssID", a.AssID).add("IsPoltronaRegionale", regionale(a, s));
    }

    private static Resp prenotazione(Association a, Booking b) {
        Slot s = a.slot(b.SlotID);
        Resp r = punto(a.punto(s.PuntiPrelievoID));
        r.remove("IsPuntoPrelievoRegionale");
        TipoDona t = a.tipo(s.TpDona);
        return r.add("IDCodPrenReg", b.IDCodPrenReg).add("Data", s.Data).add("Ora", s.Ora).add("TpDonaID", s.TpDona)
                .add("TpDona", t == null ? s.TpDona : t.TipoDona).add("AssID", a.AssID).add("IsPrenotazioneRegionale", regionale(a, s));
    }

    private static Resp buono(Association a, Buono b) {
        return new Resp().add("BuID", b.BuID).add("BuCodice", b.BuCodice).add("BuDtRilascio", b.BuDtRilascio)
                .add("BuDittaConvID", b.BuDittaConvID).add("BuTpBuonoID", b.BuTpBuonoID).add("IsNuovo", b.IsNuovo).add("AssID", a.AssID)
                .add("Ditta", a.ditta(b.BuDittaConvID)).add("TpBuono", a.tpBuono(b.BuTpBuonoID));
    }

    private static Resp buoniSlot(Association a, Donor d, BuoniSlot x) {
        TpBuono t = a.tpBuono(x.BuTpBuonoID);
        return new Resp().add("BuSlotID", x.BuSlotID).add("BuSlotDtIns", x.Data).add("AnaID", d.AnaID).add("AssID", a.AssID)
                .add("BuTpBuonoID", x.BuTpBuonoID).add("BuTpBuonoDesc", t == null ? x.BuTpBuonoID : t.BuTpBuonoDesc)
                .add("LstDitte", x.Ditte.stream().map(a::ditta).filter(Objects::nonNull).toArray());
    }

    // ---------------------------------------------------------------- helpers

    /** A response object: Gson writes it as a JSON object in insertion order. */
    @SuppressWarnings("serial")
    public static class Resp extends LinkedHashMap<String, Object> {
        Resp add(String k, Object v) { put(k, v); return this; }
    }

    static Resp ok() { return new Resp().add("StatusCode", 100).add("Status", "OK").add("StatusMessage", ""); }
    static Resp err(int code, String msg) { return new Resp().add("StatusCode", code).add("Status", "ERROR").add("StatusMessage", msg); }

    /** Utils.calculateAuth: Base64(SHA-256("Action:TimeStamp:NONCE:::Tessera:HashedPwd:Base64(SHA-256(body))")). */
    static String authToken(String action, JsonObject q, byte[] body, String hashedPwd) throws Exception {
        JsonElement ts = q.get("TimeStamp");
        String msg = action + ":" + (ts == null || ts.isJsonNull() ? "null" : Long.toString(ts.getAsLong())) + ":" + s(q, "NONCE")
                + ":::" + s(q, "Tessera") + ":" + hashedPwd + ":" + sha256b64(body);
        return sha256b64(msg.getBytes(StandardCharsets.UTF_8));
    }

    public static String sha256b64(byte[] bytes) {
        try { return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes)); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    static boolean strong(String p) { return p != null && p.length() >= 8 && p.chars().anyMatch(Character::isDigit); }

    private byte[] image(String name) {
        if (name.contains("/") || name.contains("\\")) return null;
        try { return Files.readAllBytes(dataDir.resolve(name)); } catch (IOException e) { return null; }
    }

    private static String date(LocalDate today, Integer offset, String fixed) { return offset != null ? today.plusDays(offset).toString() : fixed; }
    private static String date10(String v) { v = nz(v).trim(); return v.length() > 10 ? v.substring(0, 10) : v; }
    private static String nz(String v) { return v == null ? "" : v; }
    static String s(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    static int i(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsInt(); }
    static boolean b(JsonObject o, String k) { JsonElement e = o.get(k); return e != null && !e.isJsonNull() && e.getAsBoolean(); }
    static <T> T find(List<T> l, java.util.function.Predicate<T> p) { return l.stream().filter(p).findFirst().orElse(null); }
}
