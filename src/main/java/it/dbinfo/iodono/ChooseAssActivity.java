/*
 * Screen where the user picks an association before logging in. onStart downloads the association
 * list in GetAssTask into lstAssociazioni. Tapping tvAss opens a ListPickerFragment over that list
 * and keeps the picked item in the view's tag. onAccediClick looks the pick up again in the list,
 * saves it as the current association, removes the previous user's push token and data, writes the
 * logo to its file and moves to MainLoginActivity. If an association is already saved, onCreate
 * forwards straight to StartActivity instead.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.Interfaces.ListPickerInterface;
import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.ListPickerFragment;
import it.dbinfo.iodono.Library.Models.AssVM;
import it.dbinfo.iodono.Library.Models.AssociazioneVM;
import it.dbinfo.iodono.Library.Models.GetLstAssResponse10VM;
import it.dbinfo.iodono.Library.Models.ListPickerItemVM;
import it.dbinfo.iodono.Library.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseAssActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private AppCompatActivity activityContext;
    private ProgressDialog progressDialog;

    /**
     * Filled only by GetAssTask.onPostExecute; until then, or after a failed fetch, the picker
     * opens empty.
     */
    private ArrayList<AssVM> lstAssociazioni;
    private TextView tvAss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_ass);

        activityContext = this;

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.nome_app);
        setSupportActionBar(toolbar);

        lstAssociazioni = new ArrayList<AssVM>();

        tvAss = (TextView) findViewById(R.id.tvAss);
        // Picker items are rebuilt from the current list on every tap, so a list that arrives
        // after the screen opened still shows up.
        tvAss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ListPickerItemVM> lstItems = new ArrayList<ListPickerItemVM>();
                for(final AssVM _ass : lstAssociazioni) {
                    // Each item takes AssID as its id and AssRagSoc as its label; onAccediClick
                    // later matches on that id.
                    lstItems.add(new ListPickerItemVM() {
                        {
                            id = _ass.AssID;
                            desc = _ass.AssRagSoc;
                        }
                    });
                }

                ListPickerFragment dialogFragment = ListPickerFragment.newInstance("Associazioni", lstItems, new ListPickerInterface() {
                    @Override
                    public void OnPickedItem(ListPickerItemVM item) {
                        // The tag is the only place the choice is kept; onAccediClick reads it
                        // back and does nothing while it is null.
                        tvAss.setTag(item);
                        tvAss.setText(item.desc);
                    }
                });
                dialogFragment.show(activityContext.getSupportFragmentManager(), "ListPicker Dialog");
            }
        });

        // se in SharedPrefs ho dati di Ass salvati, riavvio la StartActivity
        if(Utils.getAssData(activityContext) != null) {
            // Calling finish inside onCreate makes Android skip onStart, so the network check and
            // list download do not run on this path.
            startActivity(new Intent(activityContext, StartActivity.class));
            finish();
            return;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // verifico connessione alla rete
        if(!Utils.isNetworkAvailable(activityContext)) {
            // With no connection, the dialog button closes the screen and the return below skips
            // the fetch.
            Utils.showAlertDialog(activityContext, getString(R.string.errore_rete_titolo), getString(R.string.errore_rete_desc), false,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            return;
        }

        // Runs on every onStart, so coming back to this screen reloads the list; onPause only
        // dismisses the dialog and leaves the task running.
        getAssTask = new GetAssTask();
        getAssTask.execute();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }


    GetAssTask getAssTask;
    private class GetAssTask extends AsyncTask<Void, Void, GetLstAssResponse10VM> {

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }
        protected GetLstAssResponse10VM doInBackground(Void... params) {
            GetLstAssResponse10VM res = new GetLstAssResponse10VM();
            try {
                Utils.getUserData(activityContext);
                if (isCancelled()) return res;

                res = IoDonoLibrary.getLstAss(activityContext);
            }
            catch (Exception ex) {
                res.Status = "ERROR";
                res.StatusMessage = ex.getMessage();
            }
            return res;
        }
        protected void onPostExecute(GetLstAssResponse10VM res) {
            progressDialog.dismiss();

            if(!res.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), res.StatusMessage, true, null);
                return;
            }

            // Clearing first makes a reload on a later onStart replace the list instead of adding
            // duplicate entries.
            lstAssociazioni.clear();
            lstAssociazioni.addAll(Arrays.asList(res.LstAss));
        }
    }


    public void onAccediClick(View view) {
        ListPickerItemVM ass = (ListPickerItemVM) tvAss.getTag();
        if(ass == null) return;

        AssociazioneVM associazione = null;
        byte[] assLogo = null;
        // The loop has no break, so if two entries shared an id, the last one would be the one
        // saved.
        for(AssVM _ass : lstAssociazioni) {
            if(_ass.AssID.equals(ass.id)) {
                associazione = new AssociazioneVM(_ass.AssID, _ass.AssRagSoc, _ass.AssWS, _ass.AssPortaleWS, _ass.AssIsDemo);
                assLogo = _ass.AssLogo;
            }
        }
        // salvo i dati dell'associazione scelta in SharedPrefs
        Utils.saveAssData(activityContext, associazione);

        // Choosing an association ends any earlier session: the push token is unregistered
        // remotely and local user data is removed before the new login.
        Utils.deleteRemoteFCMToken(activityContext);
        Utils.delAllUserData(activityContext);

        // il logo va salvato come immagine nello storage
        File logoFile = Utils.getAssLogoFile(activityContext);
        // The old logo is deleted first, so choosing an association with no logo leaves no file
        // from a previous choice. A write error is ignored and login goes on.
        if(logoFile.exists()) logoFile.delete();
        if(assLogo != null && assLogo.length > 0) {
            try {
                FileOutputStream fos = new FileOutputStream(logoFile);
                fos.write(assLogo);
                fos.close();
            }
            catch (IOException ex) {
            /* ignore */
            }
        }

        accedi();
    }

    /**
     * finish removes this screen, so Back from the login screen does not return here.
     */
    protected void accedi() {
        Intent intent = new Intent(activityContext, MainLoginActivity.class);
        startActivity(intent);
        finish();
    }

}
