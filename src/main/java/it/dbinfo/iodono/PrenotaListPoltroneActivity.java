package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.Models.ListPoltroneVM;
import it.dbinfo.iodono.Library.Models.PoltronaVM;
import it.dbinfo.iodono.Library.Models.PrenotazioneVM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity per la visualizzazione delle poltrone disponibili.
 */
public class PrenotaListPoltroneActivity extends AppCompatActivity {
    /**
     * Key under which callers put the ListPoltroneVM. The adapter reads it and its Poltrone list
     * without null checks, so both must be present.
     */
    public static final String USER_EXTRA = "it.dbinfo.iodono.PrenotaListPoltroneActivity.extra.USER_EXTRA";

    /** Toolbar personalizzata. */
    private Toolbar toolbar;
    /** Tiene traccia del context relativo a questa activity. */
    private AppCompatActivity activityContext;
    /** Dati dei risultati della lista poltrone. */
    private ListPoltroneVM listPoltrone;
    /** ListView per l'elenco delle poltrone */
    private ListView lstPoltrone;
    private ProgressDialog progressDialog;
    /** Adapter della ListView delle poltrone. */
    private BaseAdapter poltroneListAdapter;
    /** UUID dell'eventuale questionario pre donazione passato all'attività */
    private String questPrenUUID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prenota_list_poltrone);

        activityContext = this;

        // Impostazione toolbar. -------------------------------------------------------------------
        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.poltrone_disponibili);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // -----------------------------------------------------------------------------------------

        final Intent callerIntent = getIntent();
        listPoltrone = callerIntent.getParcelableExtra(USER_EXTRA);

        // Lista poltrone. ------------------------------------------------------------------------
        lstPoltrone = findViewById(R.id.lista_poltrone);
        // The empty view replaces the list whenever Poltrone has zero items.
        lstPoltrone.setEmptyView(findViewById(R.id.empty_list_view));

        poltroneListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return listPoltrone.Poltrone.size();
            }

            @Override
            public Object getItem(int position) {
                return listPoltrone.Poltrone.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0, so click handling relies on position, not on the id
                // argument.
                return 0;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row keeps the values from its previous position, so every field below
                // must be set again each time.
                if (view == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    view = inflater.inflate(R.layout.custom_prenota_list_row, null);
                }

                TextView dove = view.findViewById(R.id.dove);
                TextView quando = view.findViewById(R.id.quando);
                TextView ora = view.findViewById(R.id.ora);
                TextView postiLiberi = view.findViewById(R.id.posti_liberi);

                PoltronaVM item = ((PoltronaVM)getItem(position));

                dove.setText(item.Descrizione);
                dove.setTag(item.PuntiPrelievoID);

                // Riformatto la data nel formato dd/MM/yyyy.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Same day/month/year reordering as on the confirmation screen. A date that fails
                // to parse leaves the field blank.
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");
                String outputDate = "";
                try {
                    Date inDate = inputFormat.parse(item.Data);
                    outputDate = outputFormat.format(inDate);
                } catch (ParseException ignored) {
                }

                quando.setText(outputDate);
                ora.setText(item.Ora);

                // In base al tipo di poltrona mostro o nascondo il numero di posti disponibili.
                postiLiberi.setVisibility(View.VISIBLE);
                // For example, PostiLiberi 3 gives "Posti liberi: 3". The row is made visible
                // again just before this because a recycled row may have been hidden for a
                // regional chair.
                postiLiberi.setText(String.format("Posti liberi: %1$d", item.PostiLiberi));
                // Regional chairs never show the free-seat count.
                if(item.IsPoltronaRegionale) {
                    postiLiberi.setVisibility(View.GONE);
                }

                return view;
            }
        };

        lstPoltrone.setAdapter(poltroneListAdapter);

        // Evento di click su riga.
        lstPoltrone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PoltronaVM poltrona = (PoltronaVM) parent.getItemAtPosition(position);

                // Creo la prenotazione da trasferire all'activity successiva.
                PrenotazioneVM prenotazione = new PrenotazioneVM();
                // Donation type comes from the list as a whole, while centre, point, date, time
                // and slot come from the clicked chair.
                prenotazione.TpDona = listPoltrone.TpDona;
                prenotazione.TpDonaID = listPoltrone.TpDonaID;
                prenotazione.CentrTrasfID = poltrona.CentrTrasfID;
                prenotazione.CentrTrasfDesc = poltrona.CentrTrasfDesc;
                prenotazione.CentrTrasfStrut = poltrona.CentrTrasfStrut;
                prenotazione.PuntiPrelievoID = poltrona.PuntiPrelievoID;
                prenotazione.PuntiPrelievoDesc = poltrona.PuntiPrelievoDesc;
                prenotazione.Descrizione = poltrona.Descrizione;
                prenotazione.DtDona = poltrona.Data;
                prenotazione.OraDona = poltrona.Ora;
                prenotazione.SlotID = poltrona.SlotID;
                // This flag selects the info or warning message on the confirmation screen.
                prenotazione.IsPrenotazioneRegionale = poltrona.IsPoltronaRegionale;

                // Chiamo l'activity che mi permette di finalizzare la prenotazione.
                Intent intent = new Intent(activityContext, PrenotaConfermaActivity.class);

                // Carico l'oggetto prenotazione in modo da poter proseguire con la conferma.
                intent.putExtra(PrenotaConfermaActivity.USER_EXTRA, prenotazione);

                // Carico l'eventuale UUID del questionario di pre donazione in modo da poterlo
                // collegare con la prenotazione.
                intent.putExtra("QuestPrenUUID", questPrenUUID);

                // questPrenUUID is read when the row is clicked, by which time the end of onCreate
                // has already set it.
                activityContext.startActivity(intent);
            }
        });
        // --------------------------------------------------------------------------------------------

        // Verifico se l'Activity è stata attivata dall'attività che gestisce il questionario pre donazione.
        // Se è stata attivata da questa attività mi recupero l'UUID della risposta al questionario.
        questPrenUUID = "";
        // With no extra the UUID stays empty, and that empty string is still forwarded to the
        // confirmation screen.
        if(callerIntent.hasExtra("QuestPrenUUID")) {
            questPrenUUID = callerIntent.getStringExtra("QuestPrenUUID");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
