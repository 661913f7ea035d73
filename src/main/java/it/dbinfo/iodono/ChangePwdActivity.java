/*
 * Lets a signed-in user change their password. The form is checked on the UI thread, then a
 * SetPwdTask sends the old and new password, the stored Tessera and the stored Pwd through
 * IoDonoLibrary.setPwd in the background. A failed reply is shown in an alert and the user stays
 * on the form. A reply with Status "OK" logs the user out: it removes the remote push token and
 * all saved user data, then restarts at MainLoginActivity in a fresh task. The progress dialog and
 * the running task are shared fields, so onPause can tear both down.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.SetPasswordResponse10VM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

public class ChangePwdActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private AppCompatActivity activityContext;
    /**
     * Created in onPreExecute and dismissed in onPostExecute or onPause; it is null until the
     * first submit, which is why onPause checks for null.
     */
    private ProgressDialog progressDialog;

    private EditText etOldPwd, etNewPwd, etRepeatPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        // Kept as a field so the inner task and dialogs can use the activity as their context.
        activityContext = this;

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.cambia_password);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etOldPwd = (EditText) findViewById(R.id.old_pwd);
        etNewPwd = (EditText) findViewById(R.id.new_pwd);
        etRepeatPwd = (EditText) findViewById(R.id.repeat_pwd);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow only closes this screen, going back to whatever activity launched it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Only the new password is checked. An empty value fails first; otherwise it must equal the
     * repeat field exactly, so "abc" against "abc " is rejected. The old password is sent as
     * typed, even when empty.
     */
    public void onChangePwdClick(View view) {
        String oldPwd = etOldPwd.getText().toString();
        String newPwd = etNewPwd.getText().toString();
        String repeatPwd = etRepeatPwd.getText().toString();

        if(newPwd.isEmpty()) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_password), getString(R.string.empty_newpassword), true, null);
            return;
        }

        if(!newPwd.equals(repeatPwd)) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_password), getString(R.string.newpassword_diversa_ripetipassword), true, null);
            return;
        }

        // A new task is made on every click because an AsyncTask can be executed only once; the
        // field keeps the latest one so onPause can cancel it.
        setPwd = new SetPwdTask();
        setPwd.oldPwd = oldPwd;
        setPwd.newPwd = newPwd;
        setPwd.execute();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) interrupts the background call and makes AsyncTask skip onPostExecute, so a
        // request cut off here neither shows its result nor logs the user out.
        if (setPwd != null) setPwd.cancel(true);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }


    SetPwdTask setPwd;
    private class SetPwdTask extends AsyncTask<Void, Void, SetPasswordResponse10VM> {

        String oldPwd, newPwd;

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.set_password_in_corso), true);
        }
        /**
         * Reads the saved user data, stops early if already cancelled, then calls the server. Any
         * exception is turned into an ERROR response carrying the exception message, so
         * onPostExecute has a single path to handle.
         */
        protected SetPasswordResponse10VM doInBackground(Void... params) {
            SetPasswordResponse10VM res = new SetPasswordResponse10VM();
            try {
                UserDataVM userData = Utils.getUserData(activityContext);
                if (isCancelled()) return res;

                res = IoDonoLibrary.setPwd(activityContext, userData.Tessera, oldPwd, newPwd, userData.Pwd);
            }
            catch (Exception ex) {
                res.Status = "ERROR";
                res.StatusMessage = ex.getMessage();
            }
            return res;
        }
        /**
         * Any Status other than exactly "OK" counts as a failure, and the fields stay filled so
         * the user can retry.
         */
        protected void onPostExecute(SetPasswordResponse10VM res) {
            progressDialog.dismiss();

            if(!res.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_modifica_password), res.StatusMessage, true, null);
                return;
            }

            Toast.makeText(activityContext, "Modifica password effettuata con successo!\nEffettua ora la Login", Toast.LENGTH_LONG).show();

            // modifica password OK: disiscrizione remota per i notif token + cancellazione dati utente
            Utils.deleteRemoteFCMToken(activityContext);
            // Runs after the token removal, so that call still sees the stored user data.
            Utils.delAllUserData(activityContext);

            // ed infine torno alla MainLoginActivity
            Intent intent = new Intent(activityContext, MainLoginActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login
            // screen cannot return to screens of the old session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
