/*
 * Shows a yes/no question from a questionnaire and sends the chosen answer to the server. The
 * intent extras give the step data, including which answer triggers a blocking message and the
 * text of that message. Yes sends "S", No sends "N" and Cancel sends "A", each through its own
 * GetQuestPrenTask. After a successful call, a blocking answer opens QuestPrenFinalMsgActivity
 * with the message, a plain answer continues through Utils.questPren, and a cancel just closes.
 * onPause cancels a pending request and closes the progress dialog.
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

public class QuestPrenSiNoActivity extends AppCompatActivity {
    private AppCompatActivity activityContext;
    private Toolbar toolbar;
    private TextView tvTesto;
    private ProgressDialog progressDialog;
    private GetQuestPrenTask getQuestPrenTask;
    private String questPrenTp = "";
    private int questPrenPrg = 0;
    private String questPrenDomanda = "";
    /**
     * Text shown when the user gives the blocking answer.
     */
    private String questPrenBlkMsg = "";
    /**
     * Answer code that triggers the blocking message. It is compared with "S" or "N" ignoring
     * case.
     */
    private String questPrenRispBlk = "";
    private String questPrenUUID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quest_pren_si_no);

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

        // After cancellation onPostExecute is skipped, so neither the next screen nor the message
        // opens while the screen is paused.
        if (getQuestPrenTask != null) {
            getQuestPrenTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void onCancelClick(View v) {
        getQuestPrenTask = new GetQuestPrenTask();
        getQuestPrenTask.questPrenRisp = "A";
        // An empty message keeps onPostExecute from opening the closing-message screen on cancel.
        getQuestPrenTask.txtMsg = "";
        getQuestPrenTask.annullaQuestionario = true;
        getQuestPrenTask.execute();
    }

    public void onYesClick(View v) {
        getQuestPrenTask = new GetQuestPrenTask();
        getQuestPrenTask.questPrenRisp = "S";
        getQuestPrenTask.annullaQuestionario = false;
        // For example, if QuestPrenRispBlk is "s", Yes carries QuestPrenBlkMsg and No carries an
        // empty message.
        if (questPrenRispBlk.equalsIgnoreCase("S")) {
            getQuestPrenTask.txtMsg = questPrenBlkMsg;
        } else {
            getQuestPrenTask.txtMsg = "";
        }
        getQuestPrenTask.execute();
    }

    public void onNoClick(View v) {
        getQuestPrenTask = new GetQuestPrenTask();
        getQuestPrenTask.questPrenRisp = "N";
        getQuestPrenTask.annullaQuestionario = false;
        // Mirrors onYesClick. The message is attached only when "N" is the blocking answer.
        if (questPrenRispBlk.equalsIgnoreCase("N")) {
            getQuestPrenTask.txtMsg = questPrenBlkMsg;
        } else {
            getQuestPrenTask.txtMsg = "";
        }
        getQuestPrenTask.execute();
    }

    private class GetQuestPrenTask extends AsyncTask<Void, Void, GetQuestPrenResponse10VM> {
        /**
         * A non-empty value means this answer ends the questionnaire with a message. Each click
         * handler sets it before execute.
         */
        String txtMsg;
        String questPrenRisp;
        boolean annullaQuestionario;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.attendere), getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected GetQuestPrenResponse10VM doInBackground(Void... voids) {
            GetQuestPrenResponse10VM resp = new GetQuestPrenResponse10VM();
            try {
                UserDataVM user = Utils.getUserData(activityContext);

                if (isCancelled()) {
                    return resp;
                }

                // Sends the progressive number, the answer, the type and the UUID, so the server
                // records this answer within the session.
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

            // On failure the screen stays open with the error dialog, and the user can answer
            // again.
            if (!response.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), response.StatusMessage, true, null);
            } else {
                // The message is checked first. A blocking answer shows the message and skips
                // Utils.questPren even though its cancel flag is false.
                if (!txtMsg.isEmpty()) {
                    Intent intent = new Intent(activityContext, QuestPrenFinalMsgActivity.class);
                    intent.putExtra("QuestPrenMsg", txtMsg);
                    activityContext.startActivity(intent);
                } else if (!annullaQuestionario) {
                    Utils.questPren(activityContext, response.Questionario, questPrenUUID);
                }
                // Closes on every successful path, so any screen opened just above replaces this
                // one.
                finish();
            }
        }
    }
}
