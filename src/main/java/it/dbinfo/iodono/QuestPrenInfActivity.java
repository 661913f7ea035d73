/*
 * Shows one informational step of a questionnaire and reports whether the user confirmed it or
 * cancelled. The intent extras supply the step's type, progressive number, text and session UUID.
 * onStart only checks connectivity, and nothing is sent until a button is pressed. Each button
 * starts its own GetQuestPrenTask. OK sends "P" and then hands the returned questionnaire to
 * Utils.questPren, while Cancel sends "A" and just closes. onPause cancels a pending request and
 * closes the progress dialog.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.GetQuestPrenResponse10VM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

public class QuestPrenInfActivity extends AppCompatActivity {
    /**
     * Keeps this activity as the Context that the inner task and the dialog listener use.
     */
    private AppCompatActivity activityContext;
    private Toolbar toolbar;
    private TextView tvTesto;
    private ProgressDialog progressDialog;
    private GetQuestPrenTask getQuestPrenTask;
    private String questPrenTp = "";
    /**
     * Progressive number of this step. It is 0 when the extra is absent.
     */
    private int questPrenPrg = 0;
    private String questPrenDomanda = "";
    private String questPrenBlkMsg = "";
    private String questPrenRispBlk = "";
    /**
     * Session identifier. It is sent with every answer and passed on to the next step.
     */
    private String questPrenUUID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quest_pren_inf);

        activityContext = this;

        // Infusione della toolbar
        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.questionario);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTesto = findViewById(R.id.testo);

        Intent intent = getIntent();
        questPrenTp = intent.getStringExtra("QuestPrenTp");
        questPrenPrg = intent.getIntExtra("QuestPrenPrg", 0);
        questPrenDomanda = intent.getStringExtra("QuestPrenDomanda");
        questPrenBlkMsg = intent.getStringExtra("QuestPrenBlkMsg");
        questPrenRispBlk = intent.getStringExtra("QuestPrenRispBlk");
        questPrenUUID = intent.getStringExtra("QuestPrenUUID");

        tvTesto.setText(questPrenDomanda);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Controlla la disponibilità della connessione
        if (!Utils.isNetworkAvailable(activityContext)) {
            // Pressing the dialog button closes the screen, since no answer can be sent without a
            // network.
            Utils.showAlertDialog(activityContext, getString(R.string.errore_rete_titolo), getString(R.string.errore_rete_desc), false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which)
                {
                    dialog.dismiss();
                    finish();
                }
            });
            return;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // After cancellation onPostExecute is skipped, so the screen neither closes nor moves to
        // the next step, and the user must press a button again on return.
        if (getQuestPrenTask != null) {
            getQuestPrenTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void onCancelClick(View v) {
        // A new task is created per click because an AsyncTask runs only once. Answer "A" with the
        // cancel flag makes a success only close the screen.
        getQuestPrenTask = new GetQuestPrenTask();
        getQuestPrenTask.questPrenRisp = "A";
        getQuestPrenTask.annullaQuestionario = true;
        getQuestPrenTask.execute();
    }

    public void onOkClick(View v) {
        getQuestPrenTask = new GetQuestPrenTask();
        // Answer "P" confirms the step, and on success the questionnaire continues.
        getQuestPrenTask.questPrenRisp = "P";
        getQuestPrenTask.annullaQuestionario = false;
        getQuestPrenTask.execute();
    }

    private class GetQuestPrenTask extends AsyncTask<Void, Void, GetQuestPrenResponse10VM> {
        /**
         * Answer code sent to the server. The click handler sets it before execute.
         */
        String questPrenRisp;
        boolean annullaQuestionario;

        @Override
        protected void onPreExecute() {
            // Shown before the request. onPostExecute or onPause closes it.
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.attendere), getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected GetQuestPrenResponse10VM doInBackground(Void... voids) {
            GetQuestPrenResponse10VM resp = new GetQuestPrenResponse10VM();
            try {
                UserDataVM user = Utils.getUserData(activityContext);

                // Skips the server call if onPause cancelled the task while the credentials were
                // being read.
                if (isCancelled()) {
                    return resp;
                }

                // Sends the step's progressive number, the answer, the type and the UUID, so the
                // server records this answer within the session.
                resp = IoDonoLibrary.getQuestPren(activityContext, user.Tessera, user.Pwd, questPrenPrg, questPrenRisp, questPrenTp, questPrenUUID);
            } catch (Exception ex) {
                resp.Status = "ERROR";
                resp.StatusMessage = ex.getMessage();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(GetQuestPrenResponse10VM response) {
            progressDialog.dismiss();

            // On failure the screen stays open with the error dialog, so the user can press the
            // button again.
            if (!response.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), response.StatusMessage, true, null);
            } else {
                // On success a cancel only closes the screen. Otherwise Utils.questPren gets the
                // returned questionnaire and the same UUID before this screen closes.
                if (!annullaQuestionario) {
                    Utils.questPren(activityContext, response.Questionario, questPrenUUID);
                }
                finish();
            }
        }
    }
}
