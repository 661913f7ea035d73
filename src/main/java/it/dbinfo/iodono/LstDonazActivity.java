/*
 * Shows the user's donations in a ListView, with an info bar giving their count. onCreate builds
 * an anonymous BaseAdapter over the donazioni list that fills each row with type, reformatted
 * date, quantity, CentroTrasf and a drop icon chosen by type code. onStart checks the network and
 * runs GetDonazioniTask, which reads stored user data, calls IoDonoLibrary.getDonazioni on a
 * worker thread and, on an OK response, replaces the list contents and writes the count text.
 * onStop cancels that task and dismisses the progress dialog it opened.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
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
import it.dbinfo.iodono.Library.Models.Donazione10VM;
import it.dbinfo.iodono.Library.Models.DonazioniResponse11VM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Screen listing the user's donations with a count bar. The list is reloaded on every onStart and
 * the fetch is cancelled in onStop.
 */
public class LstDonazActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * This activity as a Context for the task, the adapter's drawables and the Utils helpers.
     */
    private AppCompatActivity activityContext;
    /**
     * Backing list read directly by the adapter; it is refilled in place so the adapter always
     * sees current data.
     */
    private List<Donazione10VM> donazioni;
    /**
     * Held as a field so onPostExecute can call notifyDataSetChanged after the list changes.
     */
    private BaseAdapter donazListAdapter;
    private ListView lstDonaz;
    /**
     * Latest fetch task, kept for cancellation in onStop.
     */
    private GetDonazioniTask getDonaTask;
    /**
     * Count bar text, written only after a successful fetch.
     */
    private TextView tvNumDona;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lst_donaz);

        this.activityContext = this;

        // attivo la toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.le_mie_donazioni);
        setSupportActionBar(toolbar);
        // mostro l'action button "Home" come punto di tornare indietro
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.donazioni = new ArrayList<Donazione10VM>();
        this.lstDonaz = (ListView) findViewById(R.id.lista_donazioni);
        // setEmptyView lets the ListView swap to the empty view by itself whenever the adapter's
        // count is zero, so this screen needs no manual visibility toggle.
        this.lstDonaz.setEmptyView(findViewById(R.id.empty_list_view));
        this.tvNumDona = (TextView) findViewById(R.id.info_bar_numdona);
        // Count and items come straight from donazioni, so the adapter follows the list once
        // notifyDataSetChanged is called.
        this.donazListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return donazioni.size();
            }

            @Override
            public Object getItem(int position) {
                return donazioni.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are not used here; every position reports 0.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row view is reused and only its contents are overwritten, so every
                // field below must be set on every call to avoid showing the previous row's
                // values.
                if(convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.custom_donaz_row, null);
                }
                // popolo la custom view
                final TextView tvTipo = (TextView) convertView.findViewById(R.id.tipo_donaz);
                final TextView tvData = (TextView) convertView.findViewById(R.id.data_donazione);
                final TextView tvQuantita = (TextView) convertView.findViewById(R.id.quantita) ;
                final TextView tvCentro = (TextView) convertView.findViewById(R.id.centro_trasf) ;
                final ImageView ivGoccia = (ImageView) convertView.findViewById(R.id.tipo_goccia);
                // getItem returns Object, so the row's donation is cast back to Donazione10VM.
                final Donazione10VM donaz = (Donazione10VM) getItem(position);
                tvTipo.setText(donaz.TpDona);
                // DtDona is read in yyyy-MM-dd form and shown as dd/MM/yyyy. A value the input
                // pattern cannot parse sets the date to an empty string, which also clears any
                // date left over from a recycled row.
                SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    Date d = sdfInput.parse(donaz.DtDona);
                    tvData.setText(sdfOutput.format(d));
                } catch (ParseException e) {
                    tvData.setText("");
                }
                // QtaDona is formatted as an integer followed directly by ml, so 450 becomes
                // 450ml.
                tvQuantita.setText(String.format("%1$d%2$s", donaz.QtaDona, "ml"));
                tvCentro.setText(donaz.CentroTrasf);

                // TpDonaID codes 01 and 02 each pick their own drop icon and any other code gets
                // the unknown icon; every branch sets a drawable, so recycled rows never keep a
                // stale icon.
                switch (donaz.TpDonaID) {
                    case "01":
                        ivGoccia.setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.tipogoccia_01));
                        break;
                    case "02":
                        ivGoccia.setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.tipogoccia_02));
                        break;
                    default:
                        ivGoccia.setImageDrawable(ContextCompat.getDrawable(activityContext, R.drawable.tipogoccia_unknown));
                        break;
                }

                return convertView;
            }
        };

        this.lstDonaz.setAdapter(this.donazListAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without a network, no task is started and the alert's button closes the screen.
        if (Utils.isNetworkAvailable(this.activityContext) == true) {
            this.getDonaTask = new GetDonazioniTask();
            this.getDonaTask.execute();
        } else {
            //mostro un messaggio
            Utils.showAlertDialog(this.activityContext,
                    getString(R.string.errore_rete_titolo),
                    getString(R.string.errore_rete_desc), false,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // chiudo la dialog
                            dialog.dismiss();
                            // The screen is closed because it has nothing to show without a
                            // connection.
                            finish();
                        }});
        }
    }

    // gestisso la pressione del tasto toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // chiudo la schermata e torno indietro
                finish();
                // True consumes the Up press; other items go to the default handling.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // cancello il task
        if (this.getDonaTask != null) {
            // Once cancelled, the task gets onCancelled instead of onPostExecute, so the dismiss
            // there is skipped and the dialog is closed below.
            this.getDonaTask.cancel(true);
        }

        // chiudo il ProgressDialog
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            // Skips the call when the dialog was already dismissed by onPostExecute.
            this.progressDialog.dismiss();
        }
    }

    private class GetDonazioniTask extends AsyncTask<Void,Void,DonazioniResponse11VM> {

        @Override
        protected void onPreExecute() {
            // Stored in the field so onStop can dismiss it.
            progressDialog = ProgressDialog.show(activityContext , getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected DonazioniResponse11VM doInBackground(Void... rc) {
            // Fresh response returned as is if the task is cancelled before the network call.
            DonazioniResponse11VM result = new DonazioniResponse11VM();

            try {
                UserDataVM userData = Utils.getUserData(activityContext);

                // Skips the network call if onStop cancelled the task in the meantime.
                if (isCancelled()) return result;

                // Donations are requested with the Tessera and Pwd from stored user data.
                result = IoDonoLibrary.getDonazioni(activityContext, userData.Tessera, userData.Pwd);
            } catch (Exception e) {
                // Any exception becomes an ERROR response with the exception message, shown later
                // in an alert.
                result.Status = "ERROR";
                result.StatusMessage = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(DonazioniResponse11VM response) {
            // chiudo il ProgressDialog
            progressDialog.dismiss();

            // Only the exact Status OK updates the screen; otherwise the alert shows
            // StatusMessage, and the list and count bar keep their previous contents.
            if (response.Status.equals("OK") == false) {
                // mostro un messaggio
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), response.StatusMessage, true,
                        null);
                return;
            }

            // carico la lista nell'adapter
            donazioni.clear();
            // Refilling the same list keeps the adapter valid; the ListView shows its empty view
            // by itself if the array is empty.
            donazioni.addAll(Arrays.asList(response.LstDonazioni));
            donazListAdapter.notifyDataSetChanged();

            // mostro il numero delle donazioni
            Resources rc = getResources();
            // The count text first uses num_donaz with the array length. When QtaDonazioniExtra is
            // positive it is overwritten with num_donaz_plus_extra: for example, 7 listed
            // donations and 2 extra fill that string with 7 and 2.
            tvNumDona.setText(String.format(rc.getString(R.string.num_donaz), response.LstDonazioni.length));
            if (response.QtaDonazioniExtra > 0) {
                tvNumDona.setText(String.format(rc.getString(R.string.num_donaz_plus_extra), response.LstDonazioni.length, response.QtaDonazioniExtra));
            }
        }
    }
}
