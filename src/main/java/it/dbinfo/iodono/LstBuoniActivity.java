/*
 * Shows the user's buoni in a RecyclerView and lets each one be opened as a web page or sent by
 * email. onCreate binds an adapter to a list owned by the activity. onStart checks the network and
 * runs GetBuoniTask, whose onPostExecute refills that same list and picks between the list and the
 * empty view. A row callback either fires a browser intent or starts a new
 * DoRequestBuonoViaEmailTask. Both tasks read stored user data on a worker thread, call
 * IoDonoLibrary, and share the progressDialog field, which onStop dismisses after cancelling the
 * tasks.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import it.dbinfo.iodono.Library.Adapters.LstBuoniAdapter;
import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.BuonoVM;
import it.dbinfo.iodono.Library.Models.DoRequestBuonoViaEmailResponseVM;
import it.dbinfo.iodono.Library.Models.GetBuoniResponseVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen listing the user's buoni. The list is fetched again on every onStart, and any running
 * task is cancelled in onStop.
 */
public class LstBuoniActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Holds this activity so the inner task classes and the Utils helpers can pass it wherever a
     * Context is needed.
     */
    private AppCompatActivity activityContext;
    /**
     * Backing list handed to the adapter in onCreate; it is only cleared and refilled, never
     * reassigned, so the adapter keeps reading the same instance.
     */
    private List<BuonoVM> buoni;
    private LstBuoniAdapter buoniListAdapter;
    /**
     * Most recent fetch task, kept only so onStop can cancel it; null until onStart has run with a
     * network available.
     */
    private GetBuoniTask getBuoniTask;
    /**
     * Most recent email request task; null until the first request, and replaced on every new
     * request.
     */
    private DoRequestBuonoViaEmailTask doRequestBuonoViaEmailTask;
    private RecyclerView lstBuoni;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lst_buoni);

        this.activityContext = this;

        // attivo la toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.i_miei_buoni);
        setSupportActionBar(toolbar);
        // mostro l'action button "Home" come punto di tornare indietro
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.buoni = new ArrayList<BuonoVM>();
        this.emptyView = findViewById(R.id.empty_list_view);
        this.lstBuoni = findViewById(R.id.list_buoni);
        // The adapter gets the list plus two method references and calls them with the BuonoVM of
        // the row involved.
        this.buoniListAdapter = new LstBuoniAdapter(this.buoni,
                this::onBuonoClicked,
                this::onRequestBuonoViaEmailClicked);
        this.lstBuoni.setAdapter(this.buoniListAdapter);
    }

    /**
     * Picks visibility from the list size: with zero buoni the RecyclerView is GONE and the empty
     * view shown, otherwise the reverse. Called before each fetch and after each successful
     * reload.
     */
    private void showListOrEmptyView() {
        if (this.buoni.isEmpty()) {
            this.lstBuoni.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.lstBuoni.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }
    }

    private void onBuonoClicked(BuonoVM buono) {
        // Only a non-empty URL starts an ACTION_VIEW intent, letting the system choose an app for
        // the URI; with an empty one the tap does nothing.
        if (buono.Ditta.BuDittaTpBuonoUrl.isEmpty() == false) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buono.Ditta.BuDittaTpBuonoUrl)));
        }
    }

    private void onRequestBuonoViaEmailClicked(BuonoVM buono) {
        // An AsyncTask runs only once, so every request makes a new task. The field keeps the
        // latest one so onStop can cancel it.
        this.doRequestBuonoViaEmailTask = new DoRequestBuonoViaEmailTask();
        // Set before execute because doInBackground reads this field on the worker thread.
        this.doRequestBuonoViaEmailTask.BuID = buono.BuID;
        this.doRequestBuonoViaEmailTask.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without a network no task is started; a dialog is shown instead and its button closes
        // the screen.
        if (Utils.isNetworkAvailable(this.activityContext) == true) {
            // Runs before the fetch so visibility matches what the list already holds: empty on
            // the first start, or the previous load's buoni when the screen comes back into view.
            showListOrEmptyView();
            this.getBuoniTask = new GetBuoniTask();
            this.getBuoniTask.execute();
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
                            // Finishing ends the screen, since it has nothing to show without a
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
                // Returning true consumes the Up press; every other item goes to the default
                // handling below.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // cancello il task
        if (this.getBuoniTask != null) {
            // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so the dismiss in onPostExecute never runs;
            // that is why the dialog is dismissed below.
            this.getBuoniTask.cancel(true);
        }

        // cancello il task
        if (this.doRequestBuonoViaEmailTask != null) {
            this.doRequestBuonoViaEmailTask.cancel(true);
        }

        // chiudo il ProgressDialog
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            // The isShowing check skips a dialog that onPostExecute already dismissed.
            this.progressDialog.dismiss();
        }
    }

    private class GetBuoniTask extends AsyncTask<Void,Void,GetBuoniResponseVM> {

        @Override
        protected void onPreExecute() {
            // Stored in the activity field so onStop can dismiss it. Both tasks write this field,
            // so the last one started owns it.
            progressDialog = ProgressDialog.show(activityContext , getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected GetBuoniResponseVM doInBackground(Void... rc) {
            // Starting from a fresh response gives the task something to return if it is cancelled
            // early; on that path the fields keep their defaults.
            GetBuoniResponseVM result = new GetBuoniResponseVM();

            try {
                UserDataVM userData = Utils.getUserData(activityContext);

                // Skips the network call if onStop cancelled the task while user data was being
                // read.
                if (isCancelled()) return result;

                // The stored Tessera and Pwd are sent on each call; the trailing true is passed to
                // IoDonoLibrary.getBuoni as is.
                result = IoDonoLibrary.getBuoni(activityContext, userData.Tessera, userData.Pwd, true);
            } catch (Exception e) {
                // Any exception, from reading user data or from the request, becomes an ERROR
                // response carrying the exception message, so onPostExecute reports it in an
                // alert.
                result.Status = "ERROR";
                result.StatusMessage = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(GetBuoniResponseVM response) {
            // chiudo il ProgressDialog
            progressDialog.dismiss();

            // Any Status other than the exact string OK counts as failure: the alert shows
            // StatusMessage and the list keeps its current contents.
            if (response.Status.equals("OK") == false) {
                // mostro un messaggio
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), response.StatusMessage, true,
                        null);
                return;
            }

            // carico la lista nell'adapter
            buoni.clear();
            // Refilling the same list keeps the adapter's reference valid; notifyDataSetChanged
            // redraws every row, and the visibility check then switches to the empty view if zero
            // buoni came back.
            buoni.addAll(Arrays.asList(response.LstBuoni));
            buoniListAdapter.notifyDataSetChanged();
            showListOrEmptyView();
        }
    }

    private class DoRequestBuonoViaEmailTask extends AsyncTask<Void, Void, DoRequestBuonoViaEmailResponseVM> {

        /**
         * Id of the buono to send, copied from the clicked row before execute.
         */
        public int BuID;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext , getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected DoRequestBuonoViaEmailResponseVM doInBackground(Void... rc) {
            DoRequestBuonoViaEmailResponseVM result = new DoRequestBuonoViaEmailResponseVM();

            try {
                UserDataVM userData = Utils.getUserData(activityContext);

                if (isCancelled()) return result;

                // Same pattern as the fetch: stored credentials plus the buono id go to
                // IoDonoLibrary, and the response replaces the empty default.
                result = IoDonoLibrary.doRequestBuonoViaEmail(activityContext, userData.Tessera, userData.Pwd, this.BuID);
            } catch (Exception e) {
                result.Status = "ERROR";
                result.StatusMessage = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(DoRequestBuonoViaEmailResponseVM response) {
            // chiudo il ProgressDialog
            progressDialog.dismiss();

            if (response.Status.equals("OK") == false) {
                // mostro un messaggio
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), response.StatusMessage, true,
                        null);
                return;
            }

            // Success only shows a long toast with the Mail address from the response; the list is
            // not reloaded.
            Toast.makeText(activityContext, "Il Buono richiesto ti è stato inviato all'indirizzo E-Mail " + response.Mail, Toast.LENGTH_LONG).show();
        }
    }
}
