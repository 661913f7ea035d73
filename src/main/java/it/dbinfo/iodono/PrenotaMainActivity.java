/*
 * Lets the user book a donation by choosing a collection point and then, optionally, a date and a
 * time, with the server queried for matching chairs. onStart checks connectivity, clears the
 * filters and runs GetPuntiPrelievoTask to load the collection points. Choosing a point enables
 * the date and time fields and calls processFilter, whose GetPoltroneTask replaces the chair list,
 * the date and time options and the warnings before refreshGUI redraws. Each input's tag holds the
 * chosen ListPickerItemVM, and a non-null tag marks that field as set. onAvantiClick forwards one
 * slot to a confirmation screen or several slots to a list screen, along with the questionnaire
 * id.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import it.dbinfo.iodono.Library.Interfaces.ListPickerInterface;
import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.ListPickerFragment;
import it.dbinfo.iodono.Library.Models.GetPoltronaVM;
import it.dbinfo.iodono.Library.Models.GetPoltroneResponseVM;
import it.dbinfo.iodono.Library.Models.GetPuntiPrelievoResponseVM;
import it.dbinfo.iodono.Library.Models.ListPickerItemVM;
import it.dbinfo.iodono.Library.Models.ListPoltroneVM;
import it.dbinfo.iodono.Library.Models.PoltronaVM;
import it.dbinfo.iodono.Library.Models.PrenotazioneVM;
import it.dbinfo.iodono.Library.Models.PuntoPrelievoVM;
import it.dbinfo.iodono.Library.Models.TipoDonaExtraVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * onCreate reads TipoDonaExtraVM from the launching intent and uses it without a null check, so
 * callers must supply it under USER_EXTRA.
 */
public class PrenotaMainActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the caller passes the TipoDonaExtraVM for the donation type
     * being booked.
     */
    public static final String USER_EXTRA = "it.dbinfo.iodono.PrenotaMainActivity.extra.USER_EXTRA";

    /**
     * Holds this activity so the anonymous listeners and inner tasks can pass it as a Context
     * without writing PrenotaMainActivity.this.
     */
    private AppCompatActivity activityContext;
    private Toolbar toolbar;
    private TextInputEditText tiDove;
    private TextInputEditText tiQuando;
    private TextInputEditText tiOra;
    private ImageButton ibDoveCancel;
    private ImageButton ibQuandoCancel;
    private ImageButton ibOraCancel;

    private TextInputLayout tilDove;
    private TextInputLayout tilQuando;
    private TextInputLayout tilOra;
    private TextView tvMessage;
    private Button btnAvanti;
    private TextView tvTipoDona;
    private ImageView ivTipoGoccia;

    private LinearLayout warningsBox;
    private TextView warningsText;

    /**
     * Collection points from the first query; they feed the Dove picker and the lookups in
     * trovaPuntoPrelievoPerID. The lists are created in onCreate, so onStart can clear them
     * safely.
     */
    public List<PuntoPrelievoVM> lstPuntiPrelievo;
    /**
     * Chairs matching the current filters; whether this is empty decides the message and whether
     * Avanti is enabled.
     */
    public List<GetPoltronaVM> lstPoltrone;
    /**
     * Dates in yyyy-MM-dd form as the server sends them; the Quando picker shows them as
     * dd/MM/yyyy.
     */
    public List<String> lstGrpDate;
    public List<String> lstGrpOre;
    public List<String> lstWarnings;
    /**
     * Total count reported by the server, kept apart from lstPoltrone because the count can be
     * positive while the list is empty.
     */
    public int numPoltrone = 0;

    /**
     * Forwarded unchanged in both intents built by onAvantiClick; it stays an empty string when
     * the launching intent lacks the extra.
     */
    private String questPrenUUID = ""; // Identificativo Univoco Questionario

    private TipoDonaExtraVM tipoDonaExtra;

    /**
     * One dialog shared by both tasks: each onPreExecute replaces it, and onStop dismisses
     * whichever is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so onStop can cancel the running request.
     */
    private GetPuntiPrelievoTask getPuntiPrelievoTask;
    private GetPoltroneTask getPoltroneTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prenota_main);

        activityContext = this;

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.prenota_una_donazione);
        setSupportActionBar(toolbar);
        // Display Home button and show back arrow instead of hamburger
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show back Button
        //now override onOptionsItemSelected

        Intent intent = getIntent();
        // Must be read before tipoDonaExtra is used below; a missing extra would fail at the
        // setText call further down.
        tipoDonaExtra = intent.getParcelableExtra(PrenotaMainActivity.USER_EXTRA);

        tiDove = (TextInputEditText)findViewById(R.id.tiDove);
        tiQuando = (TextInputEditText)findViewById(R.id.tiQuando);
        tiOra = (TextInputEditText)findViewById(R.id.tiOra);

        ibDoveCancel = (ImageButton)findViewById(R.id.ibDoveCancel);
        ibQuandoCancel = (ImageButton)findViewById(R.id.ibQuandoCancel);
        ibOraCancel = (ImageButton)findViewById(R.id.ibOraCancel);

        tilDove = (TextInputLayout)findViewById(R.id.tilDove);
        tilQuando = (TextInputLayout)findViewById(R.id.tilQuando);
        tilOra = (TextInputLayout)findViewById(R.id.tilOra);

        tvMessage = (TextView)findViewById(R.id.message);
        btnAvanti = (Button)findViewById(R.id.avanti);

        tvTipoDona = (TextView)findViewById(R.id.tipo_donaz);
        ivTipoGoccia = (ImageView)findViewById(R.id.tipo_goccia);

        warningsBox = (LinearLayout)findViewById(R.id.warnings_box);
        warningsText = (TextView)findViewById(R.id.warnings_text);

        // disabilito i campi Quando e Ora fino e meno che non abbia selezionato il punto di prelievo
        disableQuandoOra();

        // event per il cancel dei campi della form
        ibDoveCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the point also clears date, time and results, since they only make
                // sense for one point; no query runs, and refreshGUI disables the date and time
                // fields again.
                resetFilters();
                refreshGUI();
            }
        });

        ibQuandoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the date filter is dropped; the query reruns with the point and any chosen
                // time, and the screen updates when that task finishes.
                tiQuando.setText("");
                tiQuando.setTag(null);
                processFilter(); // rieseguo la ricerca
            }
        });

        ibOraCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the date cancel: the time filter is dropped and the query reruns with
                // the remaining filters.
                tiOra.setText("");
                tiOra.setTag(null);
                processFilter(); // rieseguo la ricerca
            }
        });

        tiDove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set tag means a point is already chosen; the user must clear it with the
                // cancel button before picking again.
                if (tiDove.getTag() != null) { // se ho già selezionato
                    return;
                }

                // Item ids are PuntiPrelievoID values, the key processFilter later resolves
                // through trovaPuntoPrelievoPerID.
                List<ListPickerItemVM> dataList = new ArrayList<>();
                for (PuntoPrelievoVM pp : lstPuntiPrelievo) {
                    dataList.add(new ListPickerItemVM(){{
                        this.id = pp.PuntiPrelievoID;
                        this.desc = pp.Descrizione;
                    }});
                }

                ListPickerFragment listPicker =
                        ListPickerFragment.newInstance("Centri Trasfusionali", dataList,
                                new ListPickerInterface() {
                                    @Override
                                    public void OnPickedItem(ListPickerItemVM selVM) {
                                        // The whole picked item goes in the tag, so processFilter
                                        // can read its id later while the field shows only desc.
                                        tiDove.setTag(selVM);
                                        tiDove.setText(selVM.desc);
                                        processFilter(); // rieseguo la ricerca
                                    }
                                });
                listPicker.show(activityContext.getSupportFragmentManager(), "ListPicker Dialog");
            }
        });

        tiQuando.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tiQuando.getTag() != null) { // se ho già selezionato
                    return;
                }

                List<ListPickerItemVM> dataList = new ArrayList<>();
                for (String dt : lstGrpDate) {
                    // Both formatters are created on each pass; the first parses the server's
                    // yyyy-MM-dd value and the second renders it as dd/MM/yyyy for display.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");

                    String sdt = "";
                    try {
                        Date d = sdf.parse(dt);
                        sdt = sdf2.format(d);
                    } catch (ParseException e) { /* do nothing */ }

                    final String sdt1 = sdt;

                    dataList.add(new ListPickerItemVM(){{
                        // The id keeps the server format because processFilter parses it back with
                        // the same yyyy-MM-dd pattern.
                        this.id = dt;
                        this.desc = sdt1;
                    }});
                }

                ListPickerFragment listPicker =
                        ListPickerFragment.newInstance("Date disponibili", dataList,
                                new ListPickerInterface() {
                                   @Override
                                   public void OnPickedItem(ListPickerItemVM selVM) {
                                       tiQuando.setTag(selVM);
                                       tiQuando.setText(selVM.desc);
                                       processFilter(); // rieseguo la ricerca
                                   }
                                });
                listPicker.show(activityContext.getSupportFragmentManager(), "ListPicker Dialog");
            }
        });

        tiOra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tiOra.getTag() != null) { // se ho già selezionato
                    return;
                }

                List<ListPickerItemVM> dataList = new ArrayList<>();
                for (String ora : lstGrpOre) {
                    dataList.add(new ListPickerItemVM(){{
                        // Times are used unchanged as both id and label, and the id is sent to the
                        // server as the ora filter.
                        this.id = ora;
                        this.desc = ora;
                    }});
                }

                ListPickerFragment listPicker =
                        ListPickerFragment.newInstance("Orari disponibili", dataList,
                                new ListPickerInterface() {
                                    @Override
                                    public void OnPickedItem(ListPickerItemVM selVM) {
                                        tiOra.setTag(selVM);
                                        tiOra.setText(selVM.desc);
                                        processFilter(); // rieseguo la ricerca
                                    }
                                });
                listPicker.show(activityContext.getSupportFragmentManager(), "ListPicker Dialog");
            }
        });

        // Effettuo le inizializzazioni delle strutture dati
        lstPoltrone = new ArrayList<>();
        lstPuntiPrelievo = new ArrayList<>();
        lstGrpDate = new ArrayList<>();
        lstGrpOre = new ArrayList<>();
        lstWarnings = new ArrayList<>();

        tvTipoDona.setText("Stai prenotando una Donazione per " + tipoDonaExtra.TipoDona);
        String tpDonaID = tipoDonaExtra.TipoDonaID;
        // A switch on a String throws NullPointerException if TipoDonaID is null; codes other than
        // "01" and "02" get the unknown drop image.
        switch (tpDonaID) {
            case "01":
                ivTipoGoccia.setImageDrawable(ContextCompat.getDrawable(
                        activityContext, R.drawable.tipogoccia_01));
                break;
            case "02":
                ivTipoGoccia.setImageDrawable(ContextCompat.getDrawable(
                        activityContext, R.drawable.tipogoccia_02));
                break;
            default:
                ivTipoGoccia.setImageDrawable(ContextCompat.getDrawable(
                        activityContext, R.drawable.tipogoccia_unknown));
        }

        // codice del questionario pre-donazione se associato
        questPrenUUID = "";
        // Only overwrites the empty default when the caller passed a questionnaire id.
        if (intent.hasExtra("QuestPrenUUID")) {
            questPrenUUID = intent.getStringExtra("QuestPrenUUID");
        }
    }

    /**
     * Clears the three inputs, their tags and the chair results but keeps the loaded points, dates
     * and times, so the Dove picker still works afterwards. It changes no widget state beyond the
     * inputs, so callers follow it with refreshGUI.
     */
    private void resetFilters() {
        tiDove.setText("");
        tiDove.setTag(null);
        tiQuando.setText("");
        tiQuando.setTag(null);
        tiOra.setText("");
        tiOra.setTag(null);

        numPoltrone = 0;
        lstPoltrone.clear();
        lstWarnings.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // controllo se c'è connessione attiva
        if (!Utils.isNetworkAvailable(activityContext)) {
            // Without a network the dialog's button finishes the activity, and the return skips
            // the reset and the fetch.
            Utils.showAlertDialog(activityContext, getString(R.string.errore_rete_titolo),
                    getString(R.string.errore_rete_desc), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
            return;
        }

        resetFilters();
        refreshGUI();  // aggiorno la grafica

        getPuntiPrelievo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The up arrow just finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Derives all widget state from the inputs and the lists. For example, if numPoltrone is 12
     * and lstPoltrone is empty, it shows troppe_possibilita with 12 and disables Avanti; if both
     * are zero, it shows no_poltrone; if lstPoltrone has 3 entries, it shows possibilita_ok with
     * numPoltrone and enables Avanti.
     */
    private void refreshGUI() {
        // Quando click sul cancel nello EditText devo sparire
        if (tiDove.getText().toString().isEmpty())
            ibDoveCancel.setVisibility(View.INVISIBLE);
        else
            ibDoveCancel.setVisibility(View.VISIBLE);

        if (tiQuando.getText().toString().isEmpty())
            ibQuandoCancel.setVisibility(View.INVISIBLE);
        else
            ibQuandoCancel.setVisibility(View.VISIBLE);

        if (tiOra.getText().toString().isEmpty())
            ibOraCancel.setVisibility(View.INVISIBLE);
        else
            ibOraCancel.setVisibility(View.VISIBLE);

        // The date and time fields are usable only once a point is chosen, which matches
        // processFilter's rule that a point is required.
        if (tiDove.getTag() == null) {
            disableQuandoOra();
        } else {
            enableQuandoOra();
        }

        if (lstPoltrone.size() <= 0) {
            tvMessage.setVisibility(View.VISIBLE);
            if (numPoltrone > 0) {
                tvMessage.setText(String.format(getString(R.string.troppe_possibilita),
                        numPoltrone));
            } else {
                tvMessage.setText(getString(R.string.no_poltrone));
            }
            tvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning, 0,0, 0);
            btnAvanti.setEnabled(false);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(String.format(getString(R.string.possibilita_ok), numPoltrone));
            tvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ok, 0,0, 0);
            btnAvanti.setEnabled(true);
        }

        // Each warning is followed by a newline, so two warnings become "a\nb\n"; with none, the
        // box is removed from the layout.
        if (lstWarnings.size() > 0) {
            warningsBox.setVisibility(View.VISIBLE);
            String warnings = "";
            for(String wrn: lstWarnings) {
                warnings += wrn + "\n";
            }
            warningsText.setText(warnings);
        } else {
            warningsBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // cancel(true) also interrupts the worker thread, but doInBackground checks isCancelled
        // only before the network call, so a request already sent can still finish; AsyncTask then
        // calls onCancelled instead of onPostExecute.
        if (getPuntiPrelievoTask != null) {
            getPuntiPrelievoTask.cancel(true);
        }
        if (getPoltroneTask != null) {
            getPoltroneTask.cancel(true);
        }
        // Dismisses the dialog so it is not left attached to a stopped activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void disableQuandoOra() {
        // Both the edit text and its layout are disabled so the whole field shows as inactive and
        // cannot be tapped.
        tiQuando.setEnabled(false);
        tiOra.setEnabled(false);
        tilQuando.setEnabled(false);
        tilOra.setEnabled(false);
    }

    private void enableQuandoOra() {
        tiQuando.setEnabled(true);
        tiOra.setEnabled(true);
        tilQuando.setEnabled(true);
        tilOra.setEnabled(true);
    }

    private void getPuntiPrelievo() {
        // A new task each time, because an AsyncTask instance can run only once.
        getPuntiPrelievoTask = new GetPuntiPrelievoTask();
        getPuntiPrelievoTask.tpDona = tipoDonaExtra.TipoDonaID;
        getPuntiPrelievoTask.execute();
    }

    /**
     * Queries only once a collection point is chosen; date and time are optional filters. Each
     * call starts a new task and overwrites getPoltroneTask, so onStop can cancel only the latest
     * one.
     */
    private void processFilter() {
        if (tiDove.getTag() == null) return;

        // The task is created before the point lookup, so if the lookup fails it is left
        // unexecuted and no dialog appears.
        getPoltroneTask = new GetPoltroneTask();
        getPoltroneTask.tpDona = tipoDonaExtra.TipoDonaID;
        ListPickerItemVM vm = (ListPickerItemVM) tiDove.getTag();
        PuntoPrelievoVM ppVM = trovaPuntoPrelievoPerID(vm.id);
        // If the chosen id no longer matches a loaded point, the method returns without any query.
        if (ppVM == null) return;
        getPoltroneTask.centrTrasfID = ppVM.CentrTrasfID;
        getPoltroneTask.puntiPrelievoID = ppVM.PuntiPrelievoID;
        if (tiQuando.getTag() != null) {
            Date data = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // A parse failure leaves data null, the same as sending no date filter.
                data = sdf.parse(((ListPickerItemVM) tiQuando.getTag()).id);
            } catch (ParseException e) { /* do nothing */ }
            getPoltroneTask.data = data;
        }
        if (tiOra.getTag() != null) {
            // Without a chosen time, ora keeps its default empty string.
            getPoltroneTask.ora = ((ListPickerItemVM) tiOra.getTag()).id;
        }
        getPoltroneTask.execute();
    }

    /**
     * Linear search returning the first point whose PuntiPrelievoID equals id, or null if none
     * does; a point with a null PuntiPrelievoID would throw here.
     */
    private PuntoPrelievoVM trovaPuntoPrelievoPerID(String id) {
        for (PuntoPrelievoVM ppVM : lstPuntiPrelievo) {
            if (ppVM.PuntiPrelievoID.equals(id))
                return ppVM;
        }
        return null;
    }

    /**
     * Branches on the number of chairs found: none shows an error dialog that finishes the
     * activity, one goes straight to confirmation, and more than one opens a list for the user to
     * pick from.
     */
    public void onAvantiClick(View view) {
        if (lstPoltrone.size() <= 0) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_prenotazione),
                    getString(R.string.errore_prenotazione_poltrone), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            finish();
                        }
                    });
            return;
        }

        // With one slot the booking is fully determined, so no choice screen is needed.
        if (lstPoltrone.size() == 1) {
            // una sola opzione possibile, vado a completare la prenotazione.
            GetPoltronaVM poltrona = lstPoltrone.get(0);

            PrenotazioneVM prenotazioneVM = new PrenotazioneVM();
            // The donation type comes from the launch extra and everything else from the slot;
            // Data and Ora become DtDona and OraDona, and the seat counts are not carried over.
            prenotazioneVM.TpDona = tipoDonaExtra.TipoDona;
            prenotazioneVM.TpDonaID = tipoDonaExtra.TipoDonaID;
            prenotazioneVM.CentrTrasfID = poltrona.CentrTrasfID;
            prenotazioneVM.CentrTrasfDesc = poltrona.CentrTrasfDesc;
            prenotazioneVM.CentrTrasfStrut = poltrona.CentrTrasfStrut;
            prenotazioneVM.PuntiPrelievoID = poltrona.PuntiPrelievoID;
            prenotazioneVM.PuntiPrelievoDesc = poltrona.PuntiPrelievoDesc;
            prenotazioneVM.Descrizione = poltrona.Descrizione;
            prenotazioneVM.DtDona = poltrona.Data;
            prenotazioneVM.OraDona = poltrona.Ora;
            prenotazioneVM.SlotID = poltrona.SlotID;
            prenotazioneVM.IsPrenotazioneRegionale = poltrona.IsPoltronaRegionale;

            Intent intent = new Intent(activityContext, PrenotaConfermaActivity.class);
            // The extra key is written out literally here rather than taken from a constant.
            intent.putExtra("it.dbinfo.iodono.PrenotaConfermaActivity.extra.USER_EXTRA", prenotazioneVM);
            // codice del questionario pre-donazione
            intent.putExtra("QuestPrenUUID", questPrenUUID);
            activityContext.startActivity(intent);
        } else {
            // ci sono più opzioni possibili, mostro la lista
            ListPoltroneVM listPoltroneVM = new ListPoltroneVM();
            listPoltroneVM.TpDonaID = tipoDonaExtra.TipoDonaID;
            listPoltroneVM.TpDona = tipoDonaExtra.TipoDona;
            listPoltroneVM.Poltrone = new ArrayList<>();
            // Each GetPoltronaVM is copied field by field into a PoltronaVM, keeping the seat
            // counts that the single-slot path leaves out.
            for (GetPoltronaVM gpVM: lstPoltrone) {
                PoltronaVM pVM = new PoltronaVM();
                pVM.CentrTrasfID = gpVM.CentrTrasfID;
                pVM.CentrTrasfDesc = gpVM.CentrTrasfDesc;
                pVM.CentrTrasfStrut = gpVM.CentrTrasfStrut;
                pVM.PuntiPrelievoID = gpVM.PuntiPrelievoID;
                pVM.PuntiPrelievoDesc = gpVM.PuntiPrelievoDesc;
                pVM.Descrizione = gpVM.Descrizione;
                pVM.Data = gpVM.Data;
                pVM.Ora = gpVM.Ora;
                pVM.PostiLiberi = gpVM.PostiLiberi;
                pVM.PostiTotali = gpVM.PostiTotali;
                pVM.SlotID = gpVM.SlotID;
                pVM.IsPoltronaRegionale = gpVM.IsPoltronaRegionale;
                listPoltroneVM.Poltrone.add(pVM);
            }

            Intent intent = new Intent(activityContext, PrenotaListPoltroneActivity.class);
            // Same pattern as the confirmation path: a literal key, then the questionnaire id as a
            // separate extra.
            intent.putExtra("it.dbinfo.iodono.PrenotaListPoltroneActivity.extra.USER_EXTRA", listPoltroneVM);
            // codice del questionario pre-donazione
            intent.putExtra("QuestPrenUUID", questPrenUUID);
            activityContext.startActivity(intent);
        }
    }

    // Thread task per il recupero dei dati di punti di prelievo online
    private class GetPuntiPrelievoTask extends AsyncTask<Void, Void, GetPuntiPrelievoResponseVM> {

        /**
         * Set by getPuntiPrelievo before execute, then read on the worker thread.
         */
        public String tpDona = "";

        @Override
        protected void onPreExecute() {
            // The final true makes the dialog an indeterminate spinner; it stays up until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected GetPuntiPrelievoResponseVM doInBackground(Void... voids) {
            // Created up front so both the early return on cancel and the catch block have an
            // object to return.
            GetPuntiPrelievoResponseVM result = new GetPuntiPrelievoResponseVM();
            try {
                // Called inside the try, so a failure to read stored credentials also becomes an
                // ERROR status.
                UserDataVM user = Utils.getUserData(activityContext);

                // Checked before the network call so a task cancelled in onStop does no request.
                // Any exception becomes an ERROR status, so onPostExecute shows an alert instead
                // of crashing.
                if (isCancelled()) { return result; }

                // Replaces the placeholder with the library's response, which carries its own
                // Status.
                result = IoDonoLibrary.getPuntiPrelievo(activityContext,
                        user.Tessera, user.Pwd, tpDona);
            } catch (Exception ex) {
                result.Status = "ERROR";
                // Some exceptions have a null message, and that null becomes the alert's text.
                result.StatusMessage = ex.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetPuntiPrelievoResponseVM result) {
            // Acts on the shared field, which holds the dialog shown most recently by either task.
            progressDialog.dismiss();
            // Any Status other than "OK" shows the server or exception message and leaves the
            // lists as they were; equals is called on Status, so the response must set it.
            if (!result.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati),
                        result.StatusMessage, true, null);
                return;
            }

            // pulisco strutture dati
            lstPoltrone.clear();
            lstPuntiPrelievo.clear();

            // Arrays.asList requires LstPuntiPrelievo to be non-null when Status is OK.
            lstPuntiPrelievo.addAll(Arrays.asList(result.LstPuntiPrelievo));

            lstGrpDate.clear();
            lstGrpOre.clear();
            lstWarnings.clear();

            // refresh GUI
            refreshGUI();
        }
    }

    // Thread task per il recupero delle poltrone online
    private class GetPoltroneTask extends AsyncTask<Void, Void, GetPoltroneResponseVM> {

        /**
         * Each field is filled by processFilter before execute and read on the worker thread.
         */
        public String tpDona = "";
        public String centrTrasfID = "";
        public String puntiPrelievoID = "";
        public Date data = null;
        public String ora = "";
        /**
         * processFilter never sets filtroOra, so it is sent as an empty string.
         */
        public String filtroOra = "";

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected GetPoltroneResponseVM doInBackground(Void... voids) {
            GetPoltroneResponseVM result = new GetPoltroneResponseVM();
            try {
                UserDataVM user = Utils.getUserData(activityContext);

                // As in GetPuntiPrelievoTask, the check happens once, before the request.
                if (isCancelled()) { return result; }

                // Empty ora and null data are passed through as they are, leaving those filters
                // unset.
                result = IoDonoLibrary.getPoltrone(activityContext,
                        user.Tessera, user.Pwd, tpDona, centrTrasfID, puntiPrelievoID, data, ora, filtroOra);
            } catch (Exception ex) {
                result.Status = "ERROR";
                result.StatusMessage = ex.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(GetPoltroneResponseVM result) {
            // Dismisses the shared dialog before handling the result, so error paths also clear
            // it.
            progressDialog.dismiss();
            if (!result.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati),
                        result.StatusMessage, true, null);
                return;
            }

            // Taken before the lists are replaced; refreshGUI compares it with lstPoltrone to tell
            // "too many options" from "none".
            numPoltrone = result.NumPoltrone;

            // pulisco strutture dati
            lstPoltrone.clear();

            lstPoltrone.addAll(Arrays.asList(result.LstPoltrone));

            // Date and time options are replaced with those valid under the current filters, so
            // each picker offers only combinations the server reported.
            lstGrpDate.clear();
            lstGrpDate.addAll(Arrays.asList(result.LstGrpDate));

            lstGrpOre.clear();
            lstGrpOre.addAll(Arrays.asList(result.LstGrpOre));

            lstWarnings.clear();
            // Arrays.asList needs every result array to be non-null when Status is OK.
            lstWarnings.addAll(Arrays.asList(result.LstWarnings));

            // A blocking error shows a dialog whose button shows a cancellation toast and restarts
            // MainActivity with NEW_TASK and CLEAR_TASK, clearing the back stack so this booking
            // flow cannot be returned to.
            if (result.BlockingError != null && !result.BlockingError.isEmpty()) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_prenotazione),
                        result.BlockingError, false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(activityContext, "Prenotazione Annullata!", Toast.LENGTH_LONG).show();
                                Intent mainIntent = new Intent(activityContext, MainActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mainIntent);
                            }
                        });
            }

            // refresh GUI
            refreshGUI();
        }
    }

}
