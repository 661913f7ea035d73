/*
 * Collects a donor's registration data, checks it, and sends it to the server on a background
 * task, then routes the user to the login screen. onCreate pre-fills the association name from
 * stored data and makes the donation-date field open a date picker whenever it gains focus. The
 * picker writes dd/MM/yyyy text, which onRegistraClick later parses strictly. onRegistraClick
 * validates the fields in order and hands the values to a new DoRegisterTask, which calls
 * IoDonoLibrary.doRegister off the UI thread. onPause cancels any running task and closes its
 * progress dialog so no result is handled after the user has left.
 */
package it.dbinfo.iodono;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.AssociazioneVM;
import it.dbinfo.iodono.Library.Models.RegisterResponse10VM;
import it.dbinfo.iodono.Library.Models.StatusCode;
import it.dbinfo.iodono.Library.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Kept as a field so the anonymous listeners, the inner task and the Utils helpers can all
        // use this activity as their Context.
        activityContext = this;

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.nome_app);
        setSupportActionBar(toolbar);

        etAssoc = (EditText) findViewById(R.id.associazione);
        // No association may be stored yet; in that case the association field is simply left
        // empty.
        AssociazioneVM assVM = Utils.getAssData(activityContext);
        if (assVM != null)
            etAssoc.setText(assVM.RagSoc);
        etCF = (EditText) findViewById(R.id.cod_fisc);
        etTes = (EditText) findViewById(R.id.tessera);
        etDtDona = (EditText) findViewById(R.id.data_dona);
        etEmail = (EditText) findViewById(R.id.email);
        etCell = (EditText) findViewById(R.id.cell);
        spTpInvio = (Spinner) findViewById(R.id.tipo_invio);

        etDtDona.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The picker opens only when focus arrives; losing focus does nothing.
                if (hasFocus)
                {
                    String strDataDona = etDtDona.getText().toString();
                    Date dtDefault = null;
                    // Whatever is already typed becomes the picker's starting date; if it is empty
                    // or unparseable, dtDefault stays null and Utils.pickDate receives null.
                    if (!TextUtils.isEmpty(strDataDona)) {
                        // This formatter is lenient by default, so out-of-range text such as day
                        // 32 of month 01 rolls over into the next month instead of failing.
                        SimpleDateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            dtDefault = dtFormat.parse(strDataDona);
                        } catch (ParseException e) {
                        }
                    }
                    Utils.pickDate(activityContext, dtDefault,new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            Calendar calendar = Calendar.getInstance();
                            // DatePicker months are zero-based like Calendar's, so month 0 with
                            // day 5 becomes "05/01/..." after formatting; the time of day kept
                            // from getInstance is dropped by the pattern.
                            calendar.set(year,month,day);
                            SimpleDateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy");
                            etDtDona.setText(dtFormat.format(calendar.getTime()));
                        }
                    });
                }
            }
        });

        etCF.requestFocus();
    }

    /**
     * Fiscal code, card number, donation date and email are checked in that order, and the first
     * problem shows an alert and stops; the phone number may be empty.
     */
    public void onRegistraClick(View v) {
        String strCodFisc = etCF.getText().toString();
        String strTessera = etTes.getText().toString();
        String strDataDona = etDtDona.getText().toString();
        String strEmail = etEmail.getText().toString();
        String strCellulare = etCell.getText().toString();
        spTpInvio.getSelectedItem().toString();
        Date dDataDona;
        String tipoInvio;

        if (strCodFisc.isEmpty()) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_dati_mancanti), getString(R.string.missing_cod_fisc),true, null);
            return;
        }
        if (strTessera.isEmpty()) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_dati_mancanti), getString(R.string.missing_tessera),true, null);
            return;
        }
        if (strDataDona.isEmpty()) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_dati_mancanti), getString(R.string.missing_data_donazione),true, null);
            return;
        } else {
            DateFormat dtFormatter;
            dtFormatter = new SimpleDateFormat("dd/MM/yyyy");
            // Strict parsing rejects impossible dates such as a 31st of February with the
            // wrong-date alert, instead of silently moving them to March as the picker's lenient
            // parse would.
            dtFormatter.setLenient(false);
            try {
                dDataDona = dtFormatter.parse(strDataDona);
            } catch (ParseException ex) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_dati_mancanti), getString(R.string.data_errata),true, null);
                return;
            }
        }
        if (strEmail.isEmpty()) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_dati_mancanti), getString(R.string.missing_email),true, null);
            return;
        }
        tipoInvio = "M";

        // A new task is created for each click; the field keeps the latest one so onPause can
        // cancel it.
        regTask = new DoRegisterTask();
        regTask.codFisc = strCodFisc;
        regTask.tessera = strTessera;
        regTask.dtDona = dDataDona;
        regTask.mail = strEmail;
        regTask.cell = strCellulare;
        regTask.tpInvio = tipoInvio;
        regTask.execute();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the dialog would
        // never be closed by the task and must be dismissed here.
        if (regTask != null) {
            regTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private AppCompatActivity activityContext;
    private DoRegisterTask regTask;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private EditText etAssoc;
    private EditText etCF;
    private EditText etTes;
    private EditText etDtDona;
    private EditText etEmail;
    private EditText etCell;
    private Spinner spTpInvio;

    /**
     * Its fields are set by onRegistraClick before execute and are only read in doInBackground.
     */
    private class DoRegisterTask extends AsyncTask<Void,Void,RegisterResponse10VM> {

        String codFisc;
        String tessera;
        Date dtDona;
        String mail;
        String cell;
        String tpInvio;

        @Override
        protected void onPreExecute(){
            // Shown on the UI thread before the background work starts; the true argument makes
            // the dialog indeterminate.
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso),
                    true);
        }
        @Override
        protected RegisterResponse10VM doInBackground(Void... params) {
            // Pre-built so that the catch block has an object to fill: any exception from the call
            // becomes Status "ERROR" carrying the exception message.
            RegisterResponse10VM ret = new RegisterResponse10VM();
            try {
                ret = IoDonoLibrary.doRegister(activityContext, tessera, codFisc, dtDona, mail, cell, tpInvio);
            } catch(Exception ex) {
                ret.Status = "ERROR";
                ret.StatusMessage = ex.getMessage();
            }
            return ret;
        }
        @Override
        protected void onPostExecute(final RegisterResponse10VM res){
            progressDialog.dismiss();

            // Any status other than exactly "OK" counts as failure, and the server's StatusMessage
            // is shown as the alert text.
            if (!res.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext,getString(R.string.errore_registrazione),res.StatusMessage,true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only an already-registered user or a missing fiscal code leads to the
                        // login screen when the alert is closed; for any other error the user
                        // stays on this form to correct it.
                        if (Utils.decodeStatusCode(res.StatusCode) == StatusCode.UtenteGiaRegistrato ||
                                Utils.decodeStatusCode(res.StatusCode) == StatusCode.CodFiscMancante) {
                            Intent mainActivityIntent = new Intent(activityContext, MainLoginActivity.class);
                            startActivity(mainActivityIntent);
                        }
                    }
                });
            } else {
                Toast.makeText(activityContext, "Registrazione effettuata con successo! Ti è stata inviata la password secondo il Tipo di Invio scelto.\nEffettua ora la Login", Toast.LENGTH_LONG).show();
                Intent mainActivityIntent = new Intent(activityContext, MainLoginActivity.class);
                startActivity(mainActivityIntent);
                // Finishing removes the form from the back stack, so Back from the login screen
                // does not return here.
                finish();

            }
        }
    }
}
