/*
 * Lists the buono slots the user can take and assigns one on request. onCreate connects a
 * RecyclerView adapter to the activity's slots list, with onAssegnaSlotClicked as its callback.
 * onStart checks the network and runs GetBuoniSlotTask, which replaces the list contents on an OK
 * response. A slot click starts DoAssegnaBuonoTask with the two ids the adapter supplies; on
 * success it shows the assigned BuCodice and starts a fresh fetch so the list reflects the
 * assignment. Both tasks share progressDialog, and onStop cancels the stored tasks and dismisses
 * it.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import it.dbinfo.iodono.Library.Adapters.LstBuoniSlotAdapter;
import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.BuoniSlotVM;
import it.dbinfo.iodono.Library.Models.DoBuoniAssegnaBuonoResponseVM;
import it.dbinfo.iodono.Library.Models.GetBuoniSlotResponseVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen listing the buono slots available to the user. The list is fetched on every onStart,
 * reloaded after an assignment, and its tasks are cancelled in onStop.
 */
public class LstBuoniSlotActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * This activity as a Context for the inner tasks and the Utils helpers.
     */
    private AppCompatActivity activityContext;
    /**
     * Backing list shared with the adapter; onPostExecute clears and refills it in place, so it
     * must not be reassigned.
     */
    private List<BuoniSlotVM> slots;
    private LstBuoniSlotAdapter slotListAdapter;
    /**
     * Latest fetch task. A reload started after an assignment also lands here, so onStop always
     * cancels the newest fetch.
     */
    private GetBuoniSlotTask getBuoniSlotTask;
    /**
     * Latest assignment task, kept so onStop can cancel it.
     */
    private DoAssegnaBuonoTask doAssegnaBuonoTask;
    private RecyclerView lstBuoniSlot;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lst_buoni_slot);

        this.activityContext = this;

        // attivo la toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.buoni_disponibili);
        setSupportActionBar(toolbar);
        // mostro l'action button "Home" come punto di tornare indietro
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.slots = new ArrayList<BuoniSlotVM>();
        this.emptyView = findViewById(R.id.empty_list_view);
        this.lstBuoniSlot = findViewById(R.id.list_slot);
        // The adapter receives one callback taking the slot id and the BuDittaConvID of the chosen
        // row.
        this.slotListAdapter = new LstBuoniSlotAdapter(this.slots,
                this::onAssegnaSlotClicked);
        this.lstBuoniSlot.setAdapter(this.slotListAdapter);
    }

    /**
     * Shows the RecyclerView when there is at least one slot, or the empty view when there are
     * zero.
     */
    private void showListOrEmptyView() {
        if (this.slots.isEmpty()) {
            this.lstBuoniSlot.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.lstBuoniSlot.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
    }

    private void onAssegnaSlotClicked(int buSlotId, int buDittaConvId) {
        // An AsyncTask can execute only once, so each click builds a new task. Both ids must be
        // set before execute; otherwise the task sends its defaults of 0.
        this.doAssegnaBuonoTask = new DoAssegnaBuonoTask();
        this.doAssegnaBuonoTask.BuSlotID = buSlotId;
        this.doAssegnaBuonoTask.BuDittaConvID = buDittaConvId;
        this.doAssegnaBuonoTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without a network, no fetch is started; the alert's button finishes the screen instead.
        if (Utils.isNetworkAvailable(this.activityContext) == true) {
            // Called before fetching so the visibility matches the slots already held: none on the
            // first start, or the last loaded ones when the screen returns.
            showListOrEmptyView();
            this.getBuoniSlotTask = new GetBuoniSlotTask();
            this.getBuoniSlotTask.execute();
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
                // True marks the Up press as handled; other items fall through to super.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // cancello il task
        if (this.getBuoniSlotTask != null) {
            // A cancelled AsyncTask receives onCancelled instead of onPostExecute, so its dismiss
            // call is skipped and the shared dialog has to be closed here.
            this.getBuoniSlotTask.cancel(true);
        }

        // cancello il task
        if (this.doAssegnaBuonoTask != null) {
            this.doAssegnaBuonoTask.cancel(true);
        }

        // chiudo il ProgressDialog
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            // Skips a dialog that is already closed.
            this.progressDialog.dismiss();
        }
    }

    private class GetBuoniSlotTask extends AsyncTask<Void,Void, GetBuoniSlotResponseVM> {

        @Override
        protected void onPreExecute() {
            // Stored in the shared field for onStop. Whichever task started last owns it.
            progressDialog = ProgressDialog.show(activityContext , getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected GetBuoniSlotResponseVM doInBackground(Void... rc) {
            // Default response returned unchanged when the task was cancelled before the network
            // call.
            GetBuoniSlotResponseVM result = new GetBuoniSlotResponseVM();

            try {
                UserDataVM userData = Utils.getUserData(activityContext);

                if (isCancelled()) return result;

                // The slots are requested with the stored Tessera and Pwd read just above.
                result = IoDonoLibrary.getBuoniSlot(activityContext, userData.Tessera, userData.Pwd);
            } catch (Exception e) {
                // Any exception becomes an ERROR response with the exception message, which
                // onPostExecute shows in an alert.
                result.Status = "ERROR";
                result.StatusMessage = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(GetBuoniSlotResponseVM response) {
            // chiudo il ProgressDialog
            progressDialog.dismiss();

            // Only the exact Status OK loads data; anything else shows StatusMessage and leaves
            // the list untouched.
            if (response.Status.equals("OK") == false) {
                // mostro un messaggio
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), response.StatusMessage, true,
                        null);
                return;
            }

            // carico la lista nell'adapter
            slots.clear();
            // Clear then addAll keeps the adapter on the same list; after notifyDataSetChanged the
            // visibility is rechecked, so zero slots bring up the empty view.
            slots.addAll(Arrays.asList(response.LstBuoniSlot));
            slotListAdapter.notifyDataSetChanged();
            showListOrEmptyView();
        }
    }

    private class DoAssegnaBuonoTask extends AsyncTask<Void, Void, DoBuoniAssegnaBuonoResponseVM> {

        /**
         * Defaults used if the click handler does not set the ids before execute.
         */
        public int BuSlotID = 0;
        public int BuDittaConvID = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext , getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected DoBuoniAssegnaBuonoResponseVM doInBackground(Void... rc) {
            DoBuoniAssegnaBuonoResponseVM result = new DoBuoniAssegnaBuonoResponseVM();

            try {
                UserDataVM userData = Utils.getUserData(activityContext);

                if (isCancelled()) return result;

                // Both ids from the clicked row go with the stored credentials to
                // IoDonoLibrary.doAssegnaBuono.
                result = IoDonoLibrary.doAssegnaBuono(activityContext, userData.Tessera, userData.Pwd, this.BuSlotID, this.BuDittaConvID);
            } catch (Exception e) {
                result.Status = "ERROR";
                // Any failure is reported as ERROR with the exception message instead of reaching
                // the caller.
                result.StatusMessage = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(DoBuoniAssegnaBuonoResponseVM response) {
            // chiudo il ProgressDialog
            progressDialog.dismiss();

            // On any non-OK Status the alert shows StatusMessage and no reload happens.
            if (response.Status.equals("OK") == false) {
                // mostro un messaggio
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), response.StatusMessage, true,
                        null);
                return;
            }

            // Reads BuCodice from the Buono in the response, so a successful response must carry
            // the assigned buono.
            Toast.makeText(activityContext, "Congratulazioni! Ti è stato assegnato il Buono con codice " + response.Buono.BuCodice + "!", Toast.LENGTH_SHORT).show();

            // ricarico la lista
            getBuoniSlotTask = new GetBuoniSlotTask();
            // The reload goes through the field so onStop can cancel it. Its onPreExecute opens a
            // new progress dialog after this one was dismissed.
            getBuoniSlotTask.execute();
        }
    }
}
