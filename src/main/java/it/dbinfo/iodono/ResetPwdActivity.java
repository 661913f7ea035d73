/*
 * Asks the server to reset a donor's password, identified by fiscal code and card number, and
 * returns to the previous screen on success. onCreate shows the stored association name and
 * enables Up navigation, which onOptionsItemSelected handles by finishing. onResetClick checks
 * that both identifiers are present, then starts a DoResetPwdTask that calls
 * IoDonoLibrary.doResetPwd in the background. onPause cancels the task and closes its progress
 * dialog.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.AssociazioneVM;
import it.dbinfo.iodono.Library.Models.ResetPasswordResponse10VM;
import it.dbinfo.iodono.Library.Utils;

public class ResetPwdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);

        activityContext = this;

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.reset_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etAssoc = (EditText) findViewById(R.id.associazione);
        AssociazioneVM assVM = Utils.getAssData(activityContext);
        // When no association is stored, the field stays empty.
        if (assVM != null)
            etAssoc.setText(assVM.RagSoc);
        etCF = (EditText) findViewById(R.id.cod_fisc);
        etTes = (EditText) findViewById(R.id.tessera);
        spTpInvio = (Spinner) findViewById(R.id.tipo_invio);

        etCF.requestFocus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's Up arrow closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The fiscal code is checked first, then the card number; each missing value shows its own
     * alert and stops before any task starts.
     */
    public void onResetClick(View v) {
        String strCodFisc = etCF.getText().toString();
        String strTessera = etTes.getText().toString();
        String tipoInvio = spTpInvio.getSelectedItem().toString();
        
        if (strCodFisc.isEmpty()) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_dati_mancanti), getString(R.string.missing_cod_fisc),true, null);
            return;
        }
        if (strTessera.isEmpty()) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_dati_mancanti), getString(R.string.missing_tessera),true, null);
            return;
        }
        tipoInvio = "M";

        // A fresh task is created for each click and kept in the field so onPause can cancel it.
        resetTask = new DoResetPwdTask();
        resetTask.codFisc = strCodFisc;
        resetTask.tessera = strTessera;
        resetTask.tpInvio = tipoInvio;
        resetTask.execute();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (resetTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so the progress dialog is closed here
            // instead.
            resetTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private AppCompatActivity activityContext;
    private DoResetPwdTask resetTask;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private EditText etAssoc;
    private EditText etCF;
    private EditText etTes;
    private Spinner spTpInvio;

    private class DoResetPwdTask extends AsyncTask<Void,Void,ResetPasswordResponse10VM> {

        String codFisc;
        String tessera;
        String tpInvio;

        @Override
        protected void onPreExecute(){
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.reset_password_in_corso),
                    true);
        }
        @Override
        protected ResetPasswordResponse10VM doInBackground(Void... params) {
            // A default response is created first so that any exception can be reported through
            // Status "ERROR" and the exception message, not thrown on the worker thread.
            ResetPasswordResponse10VM ret = new ResetPasswordResponse10VM();
            try {
                ret = IoDonoLibrary.doResetPwd(activityContext, tessera, codFisc, tpInvio);
            } catch(Exception ex) {
                ret.Status = "ERROR";
                ret.StatusMessage = ex.getMessage();
            }
            return ret;
        }
        @Override
        protected void onPostExecute(ResetPasswordResponse10VM res){
            progressDialog.dismiss();

            // Every non-"OK" status only shows an alert, so the user stays on this screen and can
            // try again.
            if (!res.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext,getString(R.string.errore_reset_pwd),res.StatusMessage,true, null);
            } else {
                Toast.makeText(activityContext, "Password resettata con successo! Ti è stata inviata la nuova password secondo il Tipo di Invio scelto.\nEffettua ora la Login", Toast.LENGTH_LONG).show();
                // Finishing returns to whichever screen started this one, where the user logs in
                // with the new password.
                finish();
            }
        }
    }

}
