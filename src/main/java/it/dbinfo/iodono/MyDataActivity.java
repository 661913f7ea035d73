/*
 * Shows the signed-in donor's profile (card number, section, donation status, email, phone and a
 * magazine-delivery flag) and lets the donor save the email, phone and flag. Each time the screen
 * becomes visible it checks connectivity. It then runs GetDonaDatiTask, which loads the data using
 * the card number and password stored at login and fills the fields. With no network, an alert
 * closes the screen instead. The save button starts SetDonaDatiTask with the three editable values
 * and closes the activity once the server answers OK. Both tasks share the progressDialog field,
 * and onStop cancels both tasks and dismisses the dialog.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.GetDonaDatiResponse11VM;
import it.dbinfo.iodono.Library.Models.SetDonaDatiResponse10VM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

public class MyDataActivity extends AppCompatActivity {
    private AppCompatActivity activityContext;
    private Toolbar toolbar;
    private EditText etTessera, etSezione, etStatoDona, etEMail, etCell;
    private CheckBox ckRivista;
    private ProgressDialog progressDialog;
    private GetDonaDatiTask getDatiTask;
    private SetDonaDatiTask setDatiTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);

        this.activityContext = this;

        this.toolbar = (Toolbar) findViewById(R.id.app_bar);
        this.toolbar.setTitle(R.string.i_miei_dati);
        this.setSupportActionBar(this.toolbar);
        // The Up arrow this enables arrives in onOptionsItemSelected as android.R.id.home and
        // closes the screen.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.etTessera = (EditText) findViewById(R.id.tessera);
        this.etSezione = (EditText) findViewById(R.id.sezione);
        this.etStatoDona = (EditText) findViewById(R.id.statodona);
        this.etEMail = (EditText) findViewById(R.id.email);
        this.etCell = (EditText) findViewById(R.id.cell);
        this.ckRivista = (CheckBox) findViewById(R.id.rivista);
    }

    /**
     * onStart runs every time the screen returns to the foreground, so the profile is fetched
     * again and overwrites the fields, including edits that were not saved.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!Utils.isNetworkAvailable(activityContext)){
            // The dialog's button listener dismisses the alert and finishes the activity, so the
            // form is never left open without data.
            Utils.showAlertDialog(activityContext, getString(R.string.errore_rete_titolo), getString(R.string.errore_rete_desc), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            // Returning here means no task is started while offline, so onStop finds getDatiTask
            // null or holding an earlier task.
            return;
        }

        this.getDatiTask = new GetDonaDatiTask();
        this.getDatiTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The editable values are captured on the UI thread. Card number, section and status are not
     * sent because the server call takes only these three plus the stored credentials.
     */
    public void onSalvaClick(View view){
        this.setDatiTask = new SetDonaDatiTask();
        this.setDatiTask.cell = this.etCell.getText().toString();
        this.setDatiTask.mail = this.etEMail.getText().toString();
        this.setDatiTask.invioRivista = this.ckRivista.isChecked();

        this.setDatiTask.execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // These cancellations pair with onStart, so a load or save still running when the screen
        // is hidden does not later touch the views or close the activity.
        if (this.setDatiTask != null) this.setDatiTask.cancel(true);
        if (this.getDatiTask != null) this.getDatiTask.cancel(true);
        if (this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
    }

    private class GetDonaDatiTask extends AsyncTask<Void, Void, GetDonaDatiResponse11VM> {
        @Override
        protected void onPreExecute() {
            // The dialog is created before doInBackground starts, so onPostExecute can always
            // dismiss it.
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.attendere), getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected GetDonaDatiResponse11VM doInBackground(Void... in) {
            GetDonaDatiResponse11VM result = new GetDonaDatiResponse11VM();

            try {
                UserDataVM userData = Utils.getUserData(activityContext);
                // A task cancelled in onStop stops before the network call. The returned value is
                // never delivered because onPostExecute is skipped after cancel.
                if (isCancelled()) return result;
                result = IoDonoLibrary.getDonaDati(activityContext, userData.Tessera, userData.Pwd);
            } catch (Exception e) {
                result.Status = "ERROR";
                result.StatusMessage = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(GetDonaDatiResponse11VM result) {
            progressDialog.dismiss();

            // On any non-OK status the fields keep their previous contents and an alert shows the
            // server message.
            if (!result.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), result.StatusMessage, true, null);
                return;
            }

            etTessera.setText(result.Tessera);
            etSezione.setText(result.Sezione);
            etStatoDona.setText(result.Stato);
            etEMail.setText(result.Mail);
            etCell.setText(result.Cell);
            // InvioRivista sets the checkbox, which onSalvaClick reads back when saving.
            ckRivista.setChecked(result.InvioRivista);
        }
    }

    private class SetDonaDatiTask extends AsyncTask<Void, Void, SetDonaDatiResponse10VM> {
        String cell;
        String mail;
        boolean invioRivista;

        @Override
        protected void onPreExecute() {
            // The message differs from the load dialog so the user can tell a save from a fetch.
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.attendere), getString(R.string.registrazione_dati_in_corso), true);
        }

        @Override
        protected SetDonaDatiResponse10VM doInBackground(Void... in) {
            SetDonaDatiResponse10VM result = new SetDonaDatiResponse10VM();

            try {
                UserDataVM userData = Utils.getUserData(activityContext);
                // Checked before the network call so a save cancelled by onStop is not sent.
                if (isCancelled()) return result;
                // The credentials come from local storage, i.e. the card number and the
                // Utils.encryptPwd value saved at login, not from the form.
                result = IoDonoLibrary.setDonaDati(activityContext, userData.Tessera, cell, mail, invioRivista, userData.Pwd);
            } catch (Exception e) {
                result.Status = "ERROR";
                result.StatusMessage = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(SetDonaDatiResponse10VM result) {
            progressDialog.dismiss();

            // A failed save leaves the screen open with the user's edits, so the donor can retry.
            if (!result.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_registrazione_dati), result.StatusMessage, true, null);
                return;
            }

            // A successful save closes the screen rather than reloading the profile.
            finish();
        }
    }
}
