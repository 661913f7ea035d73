package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.PrenotazioneResponseVM;
import it.dbinfo.iodono.Library.Models.PrenotazioneVM;
import it.dbinfo.iodono.Library.Models.StatusCode;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity per la conferma della prenotazione scelta.
 */
public class PrenotaConfermaActivity extends AppCompatActivity {
    /**
     * Key under which callers put the PrenotazioneVM to confirm; without it the activity closes
     * right away.
     */
    public static final String USER_EXTRA = "it.dbinfo.iodono.PrenotaConfermaActivity.extra.USER_EXTRA";

    /** Tipo della prenotazione scelta. */
    private TextView tpDona;
    /** Nome del centro di prelievo della prenotazione scelta. */
    private TextView dove;
    /** Data della donazione selezionata. */
    private TextView quando;
    /** Ora della donazione selezionata. */
    private TextView ora;
    /** Messaggio in base al tipo di prenotazione selezionata */
    private TextView prenConfirmMsg;

    /** Toolbar personalizzata. */
    private Toolbar toolbar;
    /** Context di questa activity. */
    private AppCompatActivity activityContext;
    /**
     * Tiene il riferimento alla ProgressDialog in modo da poterla chiudere nel caso
     * l'applicazione venga mandata in background mentre dei task vanno avanti.
     */
    private ProgressDialog progressDialog;
    /**
     * Tiene il riferimento al task che esegue la prenotazione in modo da poterlo
     * fermare nel caso l'applicazione venga mandata in background mentre il task va avanti.
     */
    private DoPrenotazioneTask prenTask;
    /** Dati della prenotazione */
    private PrenotazioneVM prenotazione;
    /** UUID dell'eventuale questionario pre donazione passato all'attività */
    private String questPrenUUID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prenota_conferma);

        activityContext = this;

        // Impostazione toolbar. -------------------------------------------------------------------
        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.conferma_prenotazione);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // -----------------------------------------------------------------------------------------

        Intent callerIntent = getIntent();
        prenotazione = callerIntent.getParcelableExtra(USER_EXTRA);
        // Se non ho ricevuto alcuna prenotazione termino.
        if(prenotazione == null) {
            // When finish() is called inside onCreate, Android skips onStart, so onStart can read
            // prenotazione without a null check.
            finish();
            return;
        }

        // Ricerco qui le caselle di setto della UI, nel metodo onStart() sarebbe sbagliato.
        tpDona = findViewById(R.id.tpdona);
        dove = findViewById(R.id.dove);
        quando = findViewById(R.id.quando);
        ora = findViewById(R.id.ora);
        prenConfirmMsg = findViewById(R.id.pren_confirm_msg);

        // Se la prenotazione è per pool regionale devo mostrare un messaggio normale.
        // Altrimenti gli mostro un messaggio di avviso con il colore di pericolo.
        if(prenotazione.IsPrenotazioneRegionale) {
            prenConfirmMsg.setText(R.string.pren_reg_confirm_info_msg);
            prenConfirmMsg.setTextColor(ContextCompat.getColor(this, R.color.textColorInfo));
        } else {
            prenConfirmMsg.setText(R.string.pren_confirm_warning_msg);
            prenConfirmMsg.setTextColor(ContextCompat.getColor(this, R.color.textColorDanger));
        }

        // Verifico se l'Activity è stata attivata dall'attività che gestisce il questionario pre donazione.
        // Se è stata attivata da questa attività mi recupero l'UUID della risposta al questionario.
        questPrenUUID = "";
        // Without this extra the UUID stays an empty string, and that empty value is what is sent
        // with the booking.
        if(callerIntent.hasExtra("QuestPrenUUID")) {
            questPrenUUID = callerIntent.getStringExtra("QuestPrenUUID");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        tpDona.setText(prenotazione.TpDona);
        dove.setText(prenotazione.Descrizione);

        // Riformatto la data nel formato dd/MM/yyyy.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date is only reordered from year-month-day to day/month/year. If parsing fails, the
        // field is left blank instead of showing the raw string.
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
        String outputDate = "";
        try {
            Date inDate = inputFormat.parse(prenotazione.DtDona);
            outputDate = outputFormat.format(inDate);
        } catch (ParseException ignored) {
        }

        quando.setText(outputDate);
        ora.setText(prenotazione.OraDona);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Permette di finalizzare la prenotazione di una donazione.
     * Esegue in modo asincrono il salvataggio della prenotazione con il server.
     * @param view View di origine dell'evento.
     */
    public void onPrenotaClick(View view) {
        // An AsyncTask can be executed only once, so every click needs a new instance.
        prenTask = new DoPrenotazioneTask();
        prenTask.prenotazione = prenotazione;

        prenTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Forzo l'uscita di eventuali task ancora in esecuzione.
        if(prenTask != null) {
            // cancel(true) also interrupts the worker thread. A cancelled task never reaches
            // onPostExecute, so its dialog is not closed there.
            prenTask.cancel(true);
        }

        // This dismissal is needed because onPostExecute will not run after the cancel above.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Task dedicato all'esecuzione asincrona della prenotazione di una donazione.
     */
    private class DoPrenotazioneTask extends AsyncTask<Void, Void, PrenotazioneResponseVM> {
        /** Dati della prenotazione da completare. */
        public PrenotazioneVM prenotazione;

        /**
         * Metodo eseguito in modo sincrono prima dell'esecuzione in background.
         * Mostra la ProgressDialog.
         */
        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and kept in the activity field so that onPause can close
            // it.
            progressDialog = ProgressDialog.show(
                    activityContext,
                    getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso),
                    true);
        }

        /**
         * Metodo che esegue il processo in modo asincrono.
         * Recupera i dati utente e li passa alla
         * libreria per l'invio della prenotazione.
         * @param params Parametri del processo (ignorati).
         * @return Esito e messaggio di errore (eventuale).
         */
        @Override
        protected PrenotazioneResponseVM doInBackground(Void... params) {
            // Created before the try block so that the catch can fill it in with an error result.
            PrenotazioneResponseVM resVM = new PrenotazioneResponseVM();

            try {
                // Leggo i dati utente.
                UserDataVM userVM = Utils.getUserData(activityContext);

                // Cancellation is checked only here, between reading the user data and the booking
                // call. After this point, stopping relies on the thread interrupt.
                if(isCancelled()) {
                    return resVM;
                }

                // Eseguo la prenotazione.
                SimpleDateFormat dataParser = new SimpleDateFormat("yyyy-MM-dd");
                // If the date does not parse, null is passed to the library as the donation date.
                Date dataPrp = null;
                try {
                    dataPrp = dataParser.parse(prenotazione.DtDona);
                } catch (ParseException ignored) {
                }
                // questPrenUUID is the activity field, read from the background thread. It is
                // empty when no pre-donation questionnaire came first.
                resVM = IoDonoLibrary.doPrenotazione(
                        activityContext,
                        userVM.Tessera,
                        userVM.Pwd,
                        prenotazione.TpDonaID,
                        prenotazione.CentrTrasfID,
                        prenotazione.PuntiPrelievoID,
                        dataPrp,
                        prenotazione.OraDona,
                        prenotazione.SlotID,
                        questPrenUUID
                );
            }
            catch (Exception e) {
                // Gestisco le eccezioni generiche restituendo un errore normale.
                resVM.Status = "ERROR";
                // getMessage() may be null, and that value is what the error dialog then shows as
                // its message.
                resVM.StatusMessage = e.getMessage();
            }

            return resVM;
        }

        /**
         * Metodo eseguito in modo sincrono al termine dell'esecuzione in background.
         * Chiude la ProgressDialog, verifica il successo dell'operazione ed esegue il passaggio successivo
         * oppure mostra il messaggio di errore in un dialog.
         * @param resVM Struttura dati restituita dal task.
         */
        @Override
        protected void onPostExecute(PrenotazioneResponseVM resVM) {
            // Chiudo la ProgressDialog.
            progressDialog.dismiss();

            // Verifico il successo dell'operazione.
            if(resVM.Status.equals("OK")) {
                String prenConfMsg = "Prenotazione inserita con successo!";
                Toast.makeText(activityContext, prenConfMsg, Toast.LENGTH_LONG).show();

                // Ritorno alla MainActivity.
                Intent callMainActivityIntent = new Intent(activityContext, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back from
                // MainActivity does not return to the booking screens.
                callMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(callMainActivityIntent);
            }
            else {
                // Caso di errore.
                String alertTitle = getString(R.string.errore_recupero_dati);
                // Only ErrorePrenotazione gets a booking-specific title. Every other code keeps
                // the generic data-retrieval title.
                StatusCode status = Utils.decodeStatusCode(resVM.StatusCode);
                if(status == StatusCode.ErrorePrenotazione) {
                    // Messaggi di errore su prenotazione.
                    alertTitle = getString(R.string.errore_prenotazione);
                }
                Utils.showAlertDialog(activityContext, alertTitle, resVM.StatusMessage, true, null);
            }
        }
    }
}
