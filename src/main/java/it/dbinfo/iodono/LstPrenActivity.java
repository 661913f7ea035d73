/*
 * Lists the user's bookings fetched from the remote service and lets a swipe cancel one, through
 * two AsyncTasks that share the progressDialog field. onStart checks the network, then runs
 * GetPrenotazioniTask, which shows the dialog, calls IoDonoLibrary.getPrenotazioni with the stored
 * Tessera and Pwd off the main thread and refills the prenotazioni list on success. A swipe on a
 * booking with IsPrenotazioneRegionale asks for confirmation and runs DelPrenotazioneTask, while
 * any other booking only gets a message. After a successful delete, the list is reloaded from the
 * server rather than edited locally, and onStop cancels both tasks and dismisses the dialog.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import it.dbinfo.iodono.Library.Adapters.LstPrenAdapter;
import it.dbinfo.iodono.Library.Adapters.SwipeToDeleteCallback;
import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.DelPrenotazioneResponseVM;
import it.dbinfo.iodono.Library.Models.GetPrenotazioneVM;
import it.dbinfo.iodono.Library.Models.GetPrenotazioniResponseVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LstPrenActivity extends AppCompatActivity {

    private AppCompatActivity activityContext;
    private Toolbar toolbar;
    /**
     * Shared by both tasks: each onPreExecute stores a new dialog here and each onPostExecute
     * dismisses whatever is stored, so onStop always sees the latest one.
     */
    private ProgressDialog progressDialog;

    /**
     * Passed to the adapter in onCreate and only refilled in place in
     * GetPrenotazioniTask.onPostExecute, never reassigned.
     */
    private List<GetPrenotazioneVM> prenotazioni;
    private RecyclerView lstPren;
    private LstPrenAdapter prenListAdapter;

    private View emptyView;

    /**
     * Kept in fields so onStop can cancel whichever task is still running.
     */
    private GetPrenotazioniTask getPrenTask;
    private DelPrenotazioneTask delPrenTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lst_pren);

        activityContext = this;

        //Layout Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.le_mie_prenotazioni);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Layout e Componenti
        prenotazioni = new ArrayList<>();

        emptyView = findViewById(R.id.empty_list_view);
        lstPren = findViewById(R.id.lista_prenotazioni);
        prenListAdapter = new LstPrenAdapter(prenotazioni);
        lstPren.setAdapter(prenListAdapter);

        SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                GetPrenotazioneVM selPren = prenListAdapter.getData().get(position);

                // In both branches the booking stays in the data; the dialogs call
                // notifyItemChanged on the position to redraw the row that the swipe moved out of
                // view.
                if (selPren.IsPrenotazioneRegionale)
                {
                    showDeleteConfirmationDialog(position);
                }
                else
                {
                    showPrenNotCancellableDialog(position);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(lstPren);
    }

    private void showPrenNotCancellableDialog(int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Non è possibile cancellare questa prenotazione. Contatta la Segreteria della tua Associazione.");
        // Rebinding the row at this position slides it back into place.
        builder.setPositiveButton("OK", (dialog, which) -> {
            prenListAdapter.notifyItemChanged(position);
        });
        // Back or a tap outside restores the row the same way as OK.
        builder.setOnCancelListener(dialog -> prenListAdapter.notifyItemChanged(position));
        builder.create().show();
    }

    private void showDeleteConfirmationDialog(int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Vuoi davvero cancellare questa Prenotazione?");
        builder.setPositiveButton("Cancella", (dialog, which) -> {
            // The position captured at swipe time picks the booking, and only its IDCodPrenReg is
            // sent to the server.
            GetPrenotazioneVM selPren = prenListAdapter.getData().get(position);
            // Kept in the field so onStop can cancel it, and IDCodPrenReg must be set before
            // execute because doInBackground reads it.
            delPrenTask = new DelPrenotazioneTask();
            delPrenTask.IDCodPrenReg = selPren.IDCodPrenReg;
            delPrenTask.execute();
        });

        builder.setNegativeButton("Annulla", (dialog, which) -> {
            //Annullo la Swipe
            prenListAdapter.notifyItemChanged(position);
        });
        // Back or a tap outside undoes the swipe too.
        builder.setOnCancelListener(dialog -> prenListAdapter.notifyItemChanged(position));

        builder.create().show();
    }

    private void showListOrEmptyView()
    {
        if (prenotazioni.isEmpty())
        {
            lstPren.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            lstPren.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // With no network, the alert's button closes the activity, and the return below skips
        // loading, so no task is started.
        if (!Utils.isNetworkAvailable(activityContext))
        {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_rete_titolo), getString(R.string.errore_rete_desc),
                    false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            finish();
                            return;
                        }
                    });
            return;
        }

        // Called before the task finishes, so on the first start the empty view shows until data
        // arrives, and on later starts the previous rows stay visible meanwhile.
        showListOrEmptyView();

        //Trigger del task per il recupero delle Prenotazioni
        getPrenTask = new GetPrenotazioniTask();
        getPrenTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (getPrenTask != null)
        {
            // cancel(true) may interrupt the worker, and a cancelled task gets onCancelled instead
            // of onPostExecute, so the dialog must be dismissed here.
            getPrenTask.cancel(true);
        }

        if (delPrenTask != null)
        {
            delPrenTask.cancel(true);
        }

        if ((progressDialog != null) && (progressDialog.isShowing()))
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Any exception in doInBackground becomes a response with Status "ERROR" and the exception
     * message, so onPostExecute handles failures and results through the same Status check.
     */
    private class GetPrenotazioniTask extends AsyncTask<Void, Void, GetPrenotazioniResponseVM> {

        @Override
        protected void onPreExecute() {
            // The final true makes the dialog indeterminate, a spinner with no progress value.
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected GetPrenotazioniResponseVM doInBackground(Void... voids)
        {
            // If the task is cancelled early, this fresh response is returned, but onPostExecute
            // does not run for a cancelled task, so its unset fields are never read.
            GetPrenotazioniResponseVM getPrenResponseVM = new GetPrenotazioniResponseVM();

            try {
                //Recupero i dati utente memorizzati
                UserDataVM userData = Utils.getUserData(activityContext);

                // Skips the network call if onStop already cancelled the task.
                if (isCancelled()) return getPrenResponseVM;

                // If getUserData returned null, reading Tessera throws here, and the catch turns
                // that into an ERROR response.
                getPrenResponseVM = IoDonoLibrary.getPrenotazioni(activityContext, userData.Tessera, userData.Pwd);

            } catch (Exception e){
                getPrenResponseVM.Status = "ERROR";
                getPrenResponseVM.StatusMessage = e.getMessage();
            }

            return getPrenResponseVM;
        }

        @Override
        protected void onPostExecute(GetPrenotazioniResponseVM response)
        {
            progressDialog.dismiss();

            // Any status other than "OK" shows the message and leaves the current list untouched.
            if (!response.Status.equals("OK"))
            {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), response.StatusMessage, true, null);
                return;
            }

            prenotazioni.clear();
            // addAll copies the elements out of the array view that Arrays.asList wraps around
            // LstPrenotazioni.
            prenotazioni.addAll(Arrays.asList(response.LstPrenotazioni));

            prenListAdapter.notifyDataSetChanged();

            showListOrEmptyView();
        }
    }

    /**
     * Cancels one booking on the server by IDCodPrenReg, wrapping exceptions into an ERROR
     * response like the load task.
     */
    private class DelPrenotazioneTask extends AsyncTask<Void, Void, DelPrenotazioneResponseVM>
    {

        /**
         * Stays 0 until the confirmation dialog sets it just before execute.
         */
        public int IDCodPrenReg = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected DelPrenotazioneResponseVM doInBackground(Void... voids)
        {
            DelPrenotazioneResponseVM response = new DelPrenotazioneResponseVM();

            try {
                //Recupero i dati utente memorizzati
                UserDataVM userData = Utils.getUserData(activityContext);

                // As in the load task, a cancellation before the network call skips the request.
                if (isCancelled()) return response;

                response = IoDonoLibrary.delPrenotazione(activityContext, userData.Tessera, userData.Pwd, IDCodPrenReg);

            } catch (Exception e){
                response.Status = "ERROR";
                response.StatusMessage = e.getMessage();
            }

            return response;
        }

        @Override
        protected void onPostExecute(DelPrenotazioneResponseVM response)
        {
            progressDialog.dismiss();

            if (!response.Status.equals("OK"))
            {
                // The list stays as it was, so the swiped row comes back into view.
                prenListAdapter.notifyDataSetChanged();
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), response.StatusMessage, true, null);
                return;
            }

            // On success, the list is reloaded from the server instead of removing the row
            // locally. The new task replaces the field, so onStop cancels this reload if the
            // screen stops.
            getPrenTask = new GetPrenotazioniTask();
            getPrenTask.execute();
        }
    }
}
