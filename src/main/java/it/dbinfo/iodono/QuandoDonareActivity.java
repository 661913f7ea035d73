/*
 * Shows the user's most recent donation and, for each donation type, the earliest date a booking
 * is possible. onCreate binds the views and a list adapter that reads from the tipiDona list.
 * onStart checks connectivity and then starts GetTpDonaTask, which fetches the data in the
 * background using the stored card number and password. On success, onPostExecute fills the
 * summary fields, replaces the list contents, notifies the adapter and shows any warnings in one
 * dialog. onStop cancels the task and closes the progress dialog, so each return to the foreground
 * fetches the data again.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.TipiDonaResponseVM;
import it.dbinfo.iodono.Library.Models.TipoDona10VM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class QuandoDonareActivity extends AppCompatActivity {
    /**
     * Keeps this activity as the Context that the anonymous adapter, the dialog listener and the
     * inner task use.
     */
    private AppCompatActivity activityContext;
    private Toolbar toolbar;
    /**
     * Holds the running fetch. A new one is created on each onStart, and onStop cancels it.
     */
    private GetTpDonaTask donaTask;
    /**
     * Shared by the task's onPreExecute and onPostExecute and by onStop, which closes it only if
     * it is still showing.
     */
    private ProgressDialog progressDialog;
    private TextView lastTpDonaz;
    private TextView lastDtDonaz;
    private TextView lastQta;
    private TextView lastCentrTrasf;

    /**
     * Backing list for the adapter. It changes only in onPostExecute on the UI thread, and
     * notifyDataSetChanged follows each change.
     */
    private List<TipoDona10VM> tipiDona;
    private ListView lstTpDona;
    private BaseAdapter tpDonaListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quando_donare);
        activityContext = this;

        // Infusione della toolbar
        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.quando_posso_donare);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lastTpDonaz = findViewById(R.id.tipo_donaz);
        lastDtDonaz = findViewById(R.id.data_donazione);
        lastQta = findViewById(R.id.quantita);
        lastCentrTrasf = findViewById(R.id.centro_trasf);

        // Created empty before the adapter is attached, so the list shows no rows until the first
        // successful fetch.
        tipiDona = new ArrayList<>();
        lstTpDona = findViewById(R.id.lista_tpdonaz);
        tpDonaListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return tipiDona.size();
            }

            @Override
            public Object getItem(int i) {
                return tipiDona.get(i);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Reuses the recycled row view when one is passed in, and inflates a new row only
                // when it is null.
                if (view == null) {
                    LayoutInflater inflater = getLayoutInflater();

                    view = inflater.inflate(R.layout.custom_tpdonaz_row, null);
                }

                TextView tvTpDonaz = view.findViewById(R.id.tipo_donaz);
                TextView tvMinDataPren =view.findViewById(R.id.min_data_pren);
                ImageView ivTipoGoccia = view.findViewById(R.id.tipo_goccia);

                TipoDona10VM tpd = (TipoDona10VM)getItem(i);

                tvTpDonaz.setText(tpd.TipoDona);

                // Converts the server's year-month-day text into day/month/year for display.
                SimpleDateFormat formatoInput = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatoOutput = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    Date dataObj = formatoInput.parse(tpd.MinDataPren);
                    tvMinDataPren.setText(formatoOutput.format(dataObj));
                } catch (ParseException e) {
                    tvMinDataPren.setText("");
                }

                // Tags each row view with its type code, so the view carries the code of the item
                // it shows.
                view.setTag(tpd.TipoDonaID);

                // Chooses the drop icon by type code. "01" and "02" have their own drawables, and
                // any other code gets the unknown icon.
                switch (tpd.TipoDonaID) {
                    case "01":
                        ivTipoGoccia.setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.tipogoccia_01));
                        break;
                    case "02":
                        ivTipoGoccia.setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.tipogoccia_02));
                        break;
                    default:
                        ivTipoGoccia.setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.tipogoccia_unknown));
                }

                return view;
            }
        };

        lstTpDona.setAdapter(tpDonaListAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Controlla la disponibilità della connessione
        if (!Utils.isNetworkAvailable(activityContext)) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_rete_titolo), getString(R.string.errore_rete_desc), false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which)
                {
                    dialog.dismiss();
                    finish();
                }
            });
            return;
        }

        // A fresh task is needed each time because an AsyncTask instance can be executed only
        // once.
        donaTask = new GetTpDonaTask();
        donaTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Once cancelled, an AsyncTask skips onPostExecute, so no UI update lands after the stop.
        // onStart starts a fresh task on return.
        if (donaTask != null) {
            donaTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen. Other items go to the default
        // handling.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the last donation and the list of donation types through IoDonoLibrary.getTpDona. The
     * result always reaches onPostExecute as a response object, unless the task was cancelled.
     */
    private class GetTpDonaTask extends AsyncTask<Void, Void, TipiDonaResponseVM> {

        @Override
        protected void onPreExecute() {
            // Indeterminate progress dialog. onPostExecute or onStop closes it.
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.attendere), getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected TipiDonaResponseVM doInBackground(Void... voids) {
            // Built in advance so that an exception can be reported as Status "ERROR" with the
            // exception message instead of crashing the background thread.
            TipiDonaResponseVM resp = new TipiDonaResponseVM();
            try {
                UserDataVM user = Utils.getUserData(activityContext);

                // Skips the network call if onStop cancelled the task while the credentials were
                // being read.
                if (isCancelled()) {
                    return resp;
                }

                resp = IoDonoLibrary.getTpDona(activityContext, user.Tessera, user.Pwd);
            } catch (Exception ex) {
                resp.Status = "ERROR";
                resp.StatusMessage = ex.getMessage();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(TipiDonaResponseVM response) {
            progressDialog.dismiss();

            // Any status other than "OK" shows StatusMessage in an error dialog and leaves the
            // fields and the list as they were.
            if (!response.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), response.StatusMessage, true, null);
            } else {
                lastTpDonaz.setText(response.LastDona.TpDona);

                SimpleDateFormat formatoInput = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formatoOutput = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    Date dataObj = formatoInput.parse(response.LastDona.DtDona);
                    lastDtDonaz.setText(formatoOutput.format(dataObj));
                } catch (ParseException e) {
                    lastDtDonaz.setText("");
                }

                // Formats the quantity as an integer followed by the unit. For example, 450 is
                // shown as "450ml".
                lastQta.setText(String.format("%1$d%2$s", response.LastDona.QtaDona, "ml"));
                lastCentrTrasf.setText(response.LastDona.CentroTrasf);

                // Clears the list before refilling it, so only the latest response's types are
                // shown.
                tipiDona.clear();
                tipiDona.addAll(Arrays.asList(response.LstTpDona));
                tpDonaListAdapter.notifyDataSetChanged();

                // Joins the warnings with a blank line between them but not after the last one.
                // For example, three messages A, B and C become "A\n\nB\n\nC" in a single dialog.
                if (response.WarningMessages.length > 0) {
                    StringBuilder msgs = new StringBuilder();
                    for (int i=0; i<response.WarningMessages.length; i++) {
                        msgs.append(response.WarningMessages[i]);
                        if (i < response.WarningMessages.length - 1) {
                            msgs.append("\n\n");
                        }
                    }
                    Utils.showAlertDialog(activityContext, getString(R.string.tp_dona_not_available), msgs.toString(), true, null);
                }
            }
        }
    }
}
