/*
 * Logs in a returning donor whose card number is already stored, asking only for the password.
 * onCreate shows the stored association name and logo and wires an exit button that clears the
 * user's data and goes back to StartActivity. onStart refreshes the user name from stored data.
 * onAccediClick starts a DoLoginTask that calls IoDonoLibrary.doLogin in the background; on
 * success the returned profile is saved locally and MainActivity opens. The options menu also lets
 * the user leave the association, which clears both user and association data and opens
 * ChooseAssActivity.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

public class SecondaryLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_login);

        activityContext = this;

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.nome_app);
        setSupportActionBar(toolbar);

        tvAssTxt = (TextView) findViewById(R.id.assTxt);
        etPwd = (EditText) findViewById(R.id.etPwd);
        ckRicordami = (CheckBox) findViewById(R.id.ckRicordami);
        tvUBRagSoc = (TextView) findViewById(R.id.user_bar_ragsoc);
        btnUBEsci = (Button) findViewById(R.id.user_bar_esci);
        btnUBEsci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cancella altri dati dell'utente
                Utils.deleteRemoteFCMToken(activityContext);
                Utils.delAllUserData(activityContext);

                Intent goback = new Intent(activityContext,StartActivity.class);
                startActivity(goback);
                finish();
            }
        });

        AssociazioneVM assData = Utils.getAssData(activityContext);
        tvAssTxt.setText(assData.RagSoc);

        ivFillerLogo = (ImageView) findViewById(R.id.filler_logo);
        imgLogo = Utils.getAssLogoFile(activityContext);
        // The logo is decoded only when the stored file exists; otherwise the image view keeps
        // whatever the layout gives it.
        if (imgLogo.exists()) {
            Bitmap imageBitmap = BitmapFactory.decodeFile(imgLogo.getAbsolutePath());
            ivFillerLogo.setImageBitmap(imageBitmap);
        }

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Read again on every start, so the user bar reflects the stored data whenever the screen
        // becomes visible.
        UserDataVM udVM = Utils.getUserData(activityContext);
        tvUBRagSoc.setText(udVM.RagSoc);
    }

    public void onAccediClick(View v) {
        // The card number comes from stored user data, not from a field on this screen; only the
        // password is typed.
        UserDataVM udVM = Utils.getUserData(activityContext);

        loginTask = new DoLoginTask();
        loginTask.tessera = udVM.Tessera;
        loginTask.password = etPwd.getText().toString();
        loginTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After cancel, AsyncTask calls onCancelled rather than onPostExecute, so the dialog is
        // dismissed here, and no login result is saved once the user has left.
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_login_esciass:
                //Cancella dati
                Utils.deleteRemoteFCMToken(activityContext);
                Utils.delAllUserData(activityContext);
                Utils.saveAssData(activityContext, null);

                Intent chooseAssIntent = new Intent(activityContext,ChooseAssActivity.class);
                activityContext.startActivity(chooseAssIntent);
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_login, menu);
        // Returning true makes the inflated login menu visible.
        return true;
    }

    private AppCompatActivity activityContext;
    private DoLoginTask loginTask;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private TextView tvAssTxt;
    private EditText etPwd;
    private CheckBox ckRicordami;
    private TextView tvUBRagSoc;
    private Button btnUBEsci;
    private File imgLogo;
    private ImageView ivFillerLogo;

    private class DoLoginTask extends AsyncTask<Void,Void,LoginResponseVM> {

        String tessera;
        String password;

        @Override
        protected void onPreExecute(){
            // Indeterminate dialog shown on the UI thread before the background login starts.
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso),
                    true);
        }
        @Override
        protected LoginResponseVM doInBackground(Void... params) {
            // A default response lets the catch block report any exception as Status "ERROR" with
            // the exception message.
            LoginResponseVM ret = new LoginResponseVM();
            try {
                ret = IoDonoLibrary.doLogin(activityContext, tessera, password);
            } catch(Exception ex) {
                ret.Status = "ERROR";
                ret.StatusMessage = ex.getMessage();
            }
            return ret;
        }
        @Override
        protected void onPostExecute(LoginResponseVM res){
            progressDialog.dismiss();

            // Only an exact "OK" status counts as success; anything else shows the message in an
            // alert and leaves the password field as typed.
            if (!res.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext,getString(R.string.errore_login),res.StatusMessage,true, null);
            } else {
                //MainActivity
                UserDataVM userData = new UserDataVM();
                // Profile fields from the server response replace the stored user data; the
                // remember flag is the checkbox state when the login succeeds.
                userData.RagSoc = res.Donatore;
                userData.Tessera = res.Tessera;
                userData.Sesso = res.Sesso;
                userData.Gruppo = res.Gruppo;
                userData.RH = res.RH;
                userData.Ricordami = ckRicordami.isChecked();
                userData.AcceptedPrivacyPolicyID = res.ModPrivacyAppID;
                try {
                    // The stored password is the value returned by Utils.encryptPwd, computed from
                    // the field text rather than from the task's own copy.
                    userData.Pwd = Utils.encryptPwd(etPwd.getText().toString());
                } catch (NoSuchAlgorithmException e) { }

                Utils.saveUserData(activityContext, userData);

                Intent mainActivityIntent = new Intent(activityContext, MainActivity.class);
                startActivity(mainActivityIntent);
                // Finishing keeps this login screen out of the back stack behind MainActivity.
                finish();
            }
        }
    }
}
