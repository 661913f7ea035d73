/*
 * Shows a login form for a member card number and password, labelled with the chosen association's
 * name and its stored logo. Tapping the login button copies both fields into a DoLoginTask, which
 * shows a progress dialog, calls IoDonoLibrary.doLogin off the UI thread and turns any exception
 * into an ERROR result. On success the response fields, the remember-me choice and the password
 * passed through Utils.encryptPwd are saved with Utils.saveUserData, and MainActivity replaces
 * this screen. On failure an alert shows the server message. The activity and the task share the
 * progressDialog and loginTask fields, so onPause can cancel and dismiss them.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.AssociazioneVM;
import it.dbinfo.iodono.Library.Models.LoginResponseVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.io.File;
import java.security.NoSuchAlgorithmException;

public class MainLoginActivity extends AppCompatActivity {
    /**
     * Holds this activity so anonymous listeners and the inner task can pass it as a Context
     * without qualifying this.
     */
    private AppCompatActivity activityContext;
    private Toolbar toolbar;
    private EditText etTes, etPwd;
    private CheckBox ckRicordami;
    private TextView tvForgotPwd, tvAssTxt;
    private ProgressDialog progressDialog;
    /**
     * The login task started most recently, which onPause cancels. A new instance is built on
     * every tap because an AsyncTask can be executed only once.
     */
    private DoLoginTask loginTask;
    private ImageView ivFillerLogo;
    private File imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);

        this.activityContext = this;

        this.toolbar = (Toolbar) findViewById(R.id.app_bar);
        this.toolbar.setTitle(R.string.nome_app);
        this.setSupportActionBar(this.toolbar);

        this.etTes = (EditText) findViewById(R.id.etTes);
        this.etPwd = (EditText) findViewById(R.id.etPwd);
        this.ckRicordami = (CheckBox) findViewById(R.id.ckRicordami);
        this.tvForgotPwd = (TextView) findViewById(R.id.forgot_password);
        this.tvAssTxt = (TextView) findViewById(R.id.assTxt);

        this.tvForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activityContext, ResetPwdActivity.class);
                startActivity(intent);
            }
        });

        // The association saved on the device names the screen through its RagSoc field.
        AssociazioneVM assData = Utils.getAssData(this.activityContext);
        this.tvAssTxt.setText(assData.RagSoc);

        this.ivFillerLogo = (ImageView) findViewById(R.id.filler_logo);
        this.imgLogo = Utils.getAssLogoFile(activityContext);
        // The logo is decoded only when the file is present; otherwise the image view keeps
        // whatever the layout gives it.
        if (this.imgLogo.exists()) this.ivFillerLogo.setImageBitmap(BitmapFactory.decodeFile(this.imgLogo.getAbsolutePath()));
    }

    /**
     * Reads both fields on the UI thread before execute, so doInBackground works only on plain
     * strings and never touches the views.
     */
    public void onAccediClick(View view){
        this.loginTask = new DoLoginTask();
        this.loginTask.tessera = etTes.getText().toString();
        this.loginTask.password = etPwd.getText().toString();

        loginTask.execute();
    }

    public void onRegisterClick(View view) {
        Intent intent = new Intent(activityContext, RegisterActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from registration does
        // not return here.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) interrupts the background thread and means onPostExecute is not called, so
        // no user data is saved and no navigation happens once the screen is left.
        if (this.loginTask != null) this.loginTask.cancel(true);
        if (this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Leaving the association deletes the remote push token, clears all user data, stores a
        // null association, and then opens the association chooser in place of this screen.
        if (id == R.id.menu_login_esciass) {
            Utils.deleteRemoteFCMToken(activityContext);
            Utils.delAllUserData(activityContext);
            Utils.saveAssData(activityContext, null);
            activityContext.startActivity(new Intent(activityContext, ChooseAssActivity.class));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    private class DoLoginTask extends AsyncTask<Void, Void, LoginResponseVM> {
        String tessera;
        String password;

        @Override
        protected void onPreExecute() {
            // The final true makes the dialog indeterminate. The same field is dismissed in
            // onPostExecute and in onPause.
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.attendere), getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected LoginResponseVM doInBackground(Void... in) {
            // This default object is the one the catch block fills, so a thrown exception still
            // produces a result whose Status is ERROR and whose message is the exception's.
            LoginResponseVM result = new LoginResponseVM();

            try {
               result = IoDonoLibrary.doLogin(activityContext, tessera, password);
            } catch (Exception e) {
                result.Status = "ERROR";
                result.StatusMessage = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(LoginResponseVM result) {
            progressDialog.dismiss();

            // Only the exact, case-sensitive string OK counts as success.
            if (!result.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_login), result.StatusMessage, true, null);
                return;
            }

            UserDataVM userData = new UserDataVM();
            userData.RagSoc = result.Donatore;
            userData.Tessera = result.Tessera;
            userData.Sesso = result.Sesso;
            userData.Gruppo = result.Gruppo;
            userData.RH = result.RH;
            // The remember-me box is read when the login completes, not when the button was
            // tapped.
            userData.Ricordami = ckRicordami.isChecked();
            userData.AcceptedPrivacyPolicyID = result.ModPrivacyAppID;
            // The stored password is whatever Utils.encryptPwd returns for the field's current
            // text. If the algorithm is unavailable, Pwd keeps UserDataVM's default.
            try{ userData.Pwd = Utils.encryptPwd(etPwd.getText().toString()); } catch (NoSuchAlgorithmException ignored) {}

            Utils.saveUserData(activityContext, userData);

            Intent intent = new Intent(activityContext, MainActivity.class);
            startActivity(intent);
            // Finishing means Back from the main screen does not return to the login form.
            finish();
        }
    }
}
