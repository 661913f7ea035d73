/*
 * Start screen that shows nine drop images, whose pictures are chosen from values fetched from the
 * web service, and that leads on to login or the main screen. onCreate binds the views and loads a
 * stored logo. Each onStart checks the network and, if it is up, runs a new GetGocceTask, whose
 * progress dialog and result are handled on the UI thread. onStop cancels that task and hides the
 * dialog, so every fetch falls between an onStart and an onStop. onAccediClick picks the next
 * activity from the stored user data and closes this one.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.GetGocceResponse10VM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.io.File;
import java.io.IOException;

public class StartActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Holds this activity so that the anonymous listener and the inner task can pass it as a
     * Context.
     */
    private AppCompatActivity activityContext;

    /**
     * One image per value in the response: eight named pairs plus one for plasma, all set in
     * onPostExecute.
     */
    private ImageView GocciaAPos;
    private ImageView GocciaANeg;
    private ImageView GocciaBPos;
    private ImageView GocciaBNeg;
    private ImageView GocciaABPos;
    private ImageView GocciaABNeg;
    private ImageView GocciaZPos;
    private ImageView GocciaZNeg;
    private ImageView GocciaPL;

    private ProgressDialog progressDialog;

    private File imgLogo;
    private ImageView ivFillerLogo;

    /**
     * Kept in a field so that onStop can cancel the fetch that is running.
     */
    private GetGocceTask getGocceTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        activityContext = this;

        // settiamo il titolo della toolbar e la impostiamo come actionbar
        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.nome_app);
        setSupportActionBar(toolbar);

        GocciaAPos = findViewById(R.id.apos_goccia);
        GocciaANeg = findViewById(R.id.aneg_goccia);
        GocciaBPos = findViewById(R.id.bpos_goccia);
        GocciaBNeg = findViewById(R.id.bneg_goccia);
        GocciaABPos = findViewById(R.id.abpos_goccia);
        GocciaABNeg = findViewById(R.id.abneg_goccia);
        GocciaZPos = findViewById(R.id.zpos_goccia);
        GocciaZNeg = findViewById(R.id.zneg_goccia);
        GocciaPL = findViewById(R.id.pl_goccia);

        // carica logo
        ivFillerLogo = findViewById(R.id.filler_logo);
        imgLogo = Utils.getAssLogoFile(activityContext);
        // When the logo file is absent, the image view keeps whatever the layout gives it.
        if (imgLogo.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgLogo.getAbsolutePath());
            ivFillerLogo.setImageBitmap(myBitmap);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // verifichiamo se la connessione è disponibile
        if (!Utils.isNetworkAvailable(activityContext)) {
            // With no network, the alert cannot be cancelled and its OK button closes the
            // activity. The return means no fetch is started.
            Utils.showAlertDialog(activityContext,
                    getString(R.string.errore_rete_titolo),
                    getString(R.string.errore_rete_desc),
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });

            // termina la procedura
            return;
        }

        // carica AsyncTask (non puo essere riutilizzato qundi va istanziato nuovamente)
        getGocceTask = new GetGocceTask();
        getGocceTask.execute();
    }

    /**
     * With no saved user data this opens MainLoginActivity, with data whose Ricordami is false it
     * opens SecondaryLoginActivity, and with Ricordami true it goes straight to MainActivity.
     * finish then removes this screen, so back does not return to it.
     */
    public void onAccediClick(View v) {
        Intent it;

        // carica i dati utente
        UserDataVM userData = Utils.getUserData(activityContext);

        if (userData == null) {
            it = new Intent(activityContext, MainLoginActivity.class);
        } else if (!userData.Ricordami) {
            it = new Intent(activityContext, SecondaryLoginActivity.class);
        } else {
            it = new Intent(activityContext, MainActivity.class);
        }

        startActivity(it);

        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // ferma l'eventuale task in esecuzione
        if (getGocceTask != null) {
            // cancel(true) interrupts the background thread and keeps onPostExecute from running,
            // so the progress dialog opened by the task is dismissed just below instead.
            getGocceTask.cancel(true);
        }

        // nasconde la progress dialog (se attiva)
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Task per recuperare le gocce
     */
    private class GetGocceTask extends AsyncTask<Void, Void, GetGocceResponse10VM> {

        /**
         * This runs on the UI thread before doInBackground. The dialog is kept in the activity
         * field so onStop can dismiss it too.
         */
        @Override
        protected void onPreExecute() {
            // inizilizza la progress dialog
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso),
                    true);
        }

        /**
         * Runs off the UI thread. Because the response is preset, an IOException still returns an
         * object, marked ERROR and carrying the exception message. Other exceptions are not
         * caught.
         */
        @Override
        protected GetGocceResponse10VM doInBackground(Void... voids) {
            GetGocceResponse10VM response = new GetGocceResponse10VM();

            try {
                // richiama l'ws
                response = IoDonoLibrary.getGocce(activityContext);

            } catch (IOException e) {
                response.Status = "ERROR";
                response.StatusMessage = e.getMessage();
            }

            return response;
        }

        @Override
        protected void onPostExecute(GetGocceResponse10VM response) {
            // Runs on the UI thread, and only if the task was not cancelled. The dialog is closed
            // before either outcome is shown.
            progressDialog.dismiss();

            // Any status other than OK shows a cancelable alert with StatusMessage and no button
            // listener, and the images stay as they were.
            if (!response.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext,
                        getString(R.string.errore_recupero_dati),
                        response.StatusMessage, true, null);
            } else {
                // Utils.valToGoccia turns each value into a drawable resource, and plasma uses its
                // own mapping, valToGocciaPL.
                GocciaAPos.setImageResource(Utils.valToGoccia(response.APos));
                GocciaANeg.setImageResource(Utils.valToGoccia(response.ANeg));
                GocciaBPos.setImageResource(Utils.valToGoccia(response.BPos));
                GocciaBNeg.setImageResource(Utils.valToGoccia(response.BNeg));
                GocciaABPos.setImageResource(Utils.valToGoccia(response.ABPos));
                GocciaABNeg.setImageResource(Utils.valToGoccia(response.ABNeg));
                GocciaZPos.setImageResource(Utils.valToGoccia(response.ZPos));
                GocciaZNeg.setImageResource(Utils.valToGoccia(response.ZNeg));
                GocciaPL.setImageResource(Utils.valToGocciaPL(response.Plasma));
            }
        }
    }
}
