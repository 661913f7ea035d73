/*
 * Runs the app's home screen: a toolbar with a navigation drawer, labels for the current user, a
 * logo or campaign image, nine indicator images and two tappable rows that start hidden. Each time
 * the activity starts it checks the network and runs GetDataTask, which makes its requests off the
 * main thread and returns every response in one MainActivityTaskVM that onPostExecute turns into
 * images, row visibility and alerts. The drawer's prenota item runs GetQuestPrenTask instead of
 * navigating. Both tasks share the single progressDialog field, and onStop cancels them and
 * dismisses that dialog.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.AssociazioneVM;
import it.dbinfo.iodono.Library.Models.CampagnaDataVM;
import it.dbinfo.iodono.Library.Models.CheckVerResponse10VM;
import it.dbinfo.iodono.Library.Models.GeneralDataVM;
import it.dbinfo.iodono.Library.Models.GetBuoniResponseVM;
import it.dbinfo.iodono.Library.Models.GetBuoniSlotResponseVM;
import it.dbinfo.iodono.Library.Models.GetGocceResponse10VM;
import it.dbinfo.iodono.Library.Models.GetPrivacyTextResponseVM;
import it.dbinfo.iodono.Library.Models.GetQuestPrenResponse10VM;
import it.dbinfo.iodono.Library.Models.MainActivityTaskVM;
import it.dbinfo.iodono.Library.Models.SfondoResponse10VM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, so anonymous listeners and the inner tasks use it as their Context.
     */
    private AppCompatActivity activityContext;
    private NavigationView drawer;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;

    /**
     * Holds only the most recently shown dialog: each task's onPreExecute overwrites it, and
     * onPostExecute and onStop dismiss whatever it holds then.
     */
    private ProgressDialog progressDialog;

    /**
     * Kept in fields so that onStop can cancel whichever task is running.
     */
    private GetDataTask getDataTask;
    private GetQuestPrenTask getQuestPrenTask;

    private TextView tvUBRagSoc;
    private TextView tvUBGruppo;
    private ImageView QuandoDonareUserBar;
    private ImageView ivFillerLogo;

    private ImageView GocciaAPos;
    private ImageView GocciaANeg;
    private ImageView GocciaBPos;
    private ImageView GocciaBNeg;
    private ImageView GocciaABPos;
    private ImageView GocciaABNeg;
    private ImageView GocciaZPos;
    private ImageView GocciaZNeg;
    private ImageView GocciaPL;

    private LinearLayout NuovoBuono;
    private LinearLayout ListaBuoni;

    private File imgLogo;
    /**
     * The background task also overwrites or deletes this file, so it can change between one
     * onCreate and the next.
     */
    private File imgCampagna;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activityContext = this;

        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.nome_app);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawer = findViewById(R.id.main_drawer);
        drawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Closes the drawer before acting so it is not left open behind the progress
                // dialog or the next screen.
                drawerLayout.closeDrawer(drawer);
                int id = menuItem.getItemId();
                // This item fetches the questionnaire first and does not navigate; returning false
                // also keeps the item from being shown as selected.
                if(id == R.id.main_drawer_prenota){

                    getQuestPrenTask = new GetQuestPrenTask();
                    getQuestPrenTask.execute();
                    return false;
                }
                // Every other item id is passed on to Utils.navigateTo, which picks the
                // destination.
                Utils.navigateTo(activityContext, id);
                return false;
            }
        });

        AssociazioneVM assData = Utils.getAssData(activityContext);
        Menu menu = drawer.getMenu();
        // The null check comes first, so equals("") is never called on a null PortaleWS; a missing
        // or empty value hides the news entry.
        if(assData.PortaleWS == null || assData.PortaleWS.equals("")){
            MenuItem menuItem = menu.findItem(R.id.main_drawer_news);
            menuItem.setVisible(false);
        }
        // Demo data hides the change-password entry.
        if(assData.IsDemo){
            MenuItem menuItem = menu.findItem(R.id.main_drawer_cambia_pwd);
            menuItem.setVisible(false);
        }

        // The version label sits in the drawer's first and only header view read here, index 0.
        View headerLayout = drawer.getHeaderView(0);
        TextView tvTitle2 = headerLayout.findViewById(R.id.drawer_title);
        tvTitle2.setText(getString(R.string.versione) + " " + Utils.getVersion(this));

        // Assigned after the drawer listener is registered; this works because the listener reads
        // drawerLayout only when an item is tapped.
        drawerLayout = findViewById(R.id.main_activity_drawer_layout);
        // Links the toolbar's home button to the drawer; its icon state is synced later in
        // onPostCreate.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        tvUBRagSoc = findViewById(R.id.user_bar_ragsoc);
        tvUBGruppo = findViewById(R.id.user_bar_gruppo);
        ivFillerLogo = findViewById(R.id.filler_logo);
        Bitmap bitmap;
        imgLogo = Utils.getAssLogoFile(activityContext);
        // The logo is decoded first and the campaign image second into the same ImageView, so when
        // both files exist the campaign image wins; when only the logo exists it stays.
        if(imgLogo.exists()){
            bitmap = BitmapFactory.decodeFile(imgLogo.getAbsolutePath());
            ivFillerLogo.setImageBitmap(bitmap);
        }
        imgCampagna = Utils.getCampagnaFile(activityContext);
        if(imgCampagna.exists()){
            bitmap = BitmapFactory.decodeFile(imgCampagna.getAbsolutePath());
            ivFillerLogo.setImageBitmap(bitmap);
        }

        // These nine images get their pictures only in GetDataTask.onPostExecute, after a
        // successful response.
        GocciaAPos = findViewById(R.id.apos_goccia);
        GocciaANeg = findViewById(R.id.aneg_goccia);
        GocciaBPos = findViewById(R.id.bpos_goccia);
        GocciaBNeg = findViewById(R.id.bneg_goccia);
        GocciaABPos = findViewById(R.id.abpos_goccia);
        GocciaABNeg = findViewById(R.id.abneg_goccia);
        GocciaZPos = findViewById(R.id.zpos_goccia);
        GocciaZNeg = findViewById(R.id.zneg_goccia);
        GocciaPL = findViewById(R.id.pl_goccia);
        QuandoDonareUserBar = findViewById(R.id.user_bar_quando_donare);
        QuandoDonareUserBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activityContext, QuandoDonareActivity.class);
                activityContext.startActivity(intent);
            }
        });

        NuovoBuono = (LinearLayout) findViewById(R.id.nuovo_buono_layout);
        // Starts hidden; only GetDataTask.onPostExecute can make it visible, and only when the
        // response lists at least one entry.
        NuovoBuono.setVisibility(View.GONE);
        NuovoBuono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activityContext, LstBuoniSlotActivity.class);
                activityContext.startActivity(intent);
            }
        });

        ListaBuoni = (LinearLayout) findViewById(R.id.lst_buoni_layout);
        // Also hidden until GetDataTask finds a non-empty list.
        ListaBuoni.setVisibility(View.GONE);
        ListaBuoni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activityContext, LstBuoniActivity.class);
                activityContext.startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        // onStart runs on every return to the foreground, so the labels and all remote data are
        // refreshed each time, not just once in onCreate.
        super.onStart();
        // aggiorno label utente
        UserDataVM userData = Utils.getUserData(activityContext);
        tvUBRagSoc.setText(userData.RagSoc);
        // Gruppo and RH are joined with no separator between them.
        tvUBGruppo.setText(userData.Gruppo + userData.RH);

        // controllo rete
        if (!Utils.isNetworkAvailable(activityContext)) {
            // Without a network the data task is never started; the dialog's button dismisses it
            // and finishes the activity.
            Utils.showAlertDialog(activityContext, getString(R.string.errore_rete_titolo), getString(R.string.errore_rete_desc), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            // Returning here skips creating GetDataTask, so getDataTask may still hold an earlier,
            // already finished or cancelled task.
            return;
        }

        // avvio task recupero dati
        getDataTask = new GetDataTask();
        // A new task object is needed each time because an AsyncTask instance can be executed only
        // once.
        getDataTask.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // sync the toggle state after onRestoreInstanceState has occurred.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar shows no options menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both tasks are cancelled and the dialog is dismissed, so no dialog or callback is left
        // tied to a stopped activity.
        if(getDataTask != null)
            getDataTask.cancel(true);
        if(getQuestPrenTask != null)
            getQuestPrenTask.cancel(true);
        if(progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Fetches everything the home screen needs, one request at a time. Each request writes its
     * error into its own response object, so a failure does not stop the later requests. onStop
     * cancels this task, and a cancelled AsyncTask never reaches onPostExecute. The early returns
     * after isCancelled only cut short the remaining network calls.
     */
    private class GetDataTask extends AsyncTask<Void, Void, MainActivityTaskVM> {

        @Override
        protected void onPreExecute() {
            // The field holds the new dialog that onPostExecute and onStop dismiss.
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.attendere), getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected MainActivityTaskVM doInBackground(Void... voids) {

            // Each response object exists before any request, so a catch block always has an
            // object to write ERROR into and onPostExecute can read a Status from every field.
            MainActivityTaskVM retVal = new MainActivityTaskVM();
            retVal.sfondoRes = new SfondoResponse10VM();
            retVal.gocceRes = new GetGocceResponse10VM();
            retVal.versionRes = new CheckVerResponse10VM();
            retVal.buoniSlotRes = new GetBuoniSlotResponseVM();
            retVal.buoniRes = new GetBuoniResponseVM();
            retVal.privacyRes = new GetPrivacyTextResponseVM();

            // Declared outside the try blocks because the token, ping and later requests reuse the
            // Tessera and Pwd read here.
            UserDataVM userData = null;
            GeneralDataVM generalData = null;

            // sfondo
            try{
                userData = Utils.getUserData(activityContext);
                if(isCancelled())
                    return retVal;

                CampagnaDataVM campagnaData = Utils.getCampagnaData(activityContext);
                if(isCancelled())
                 return retVal;
                // With no saved campaign data an empty hash is sent to getSfondo.
                String campagnaHash = "";
                if(campagnaData != null)
                    campagnaHash = campagnaData.CampagnaHash;

                retVal.sfondoRes = IoDonoLibrary.getSfondo(activityContext, userData.Tessera, campagnaHash);
                if(isCancelled())
                    return retVal;

                // A null or empty SfondoHash means there is no campaign image: the saved campaign
                // data is cleared and the local file deleted, so the next onCreate shows only the
                // logo.
                if(retVal.sfondoRes.SfondoHash == null || retVal.sfondoRes.SfondoHash.isEmpty()) {
                    Utils.saveCampagnaData(activityContext, null);
                    imgCampagna.delete();
                }

                if(isCancelled())
                    return retVal;

                // The file is written before the new hash is saved; if the write throws, the catch
                // below runs and the old hash stays, so the image is requested again next time.
                if(retVal.sfondoRes.Data != null && retVal.sfondoRes.Data.length > 0) {
                    try (FileOutputStream fos = new FileOutputStream(imgCampagna)) {
                        fos.write(retVal.sfondoRes.Data);
                    }
                    CampagnaDataVM campagnaData2 = new CampagnaDataVM();
                    campagnaData2.CampagnaHash = retVal.sfondoRes.SfondoHash;
                    Utils.saveCampagnaData(activityContext, campagnaData2);
                }
            }
            catch(IOException ex){
                retVal.sfondoRes.Status = "ERROR";
                retVal.sfondoRes.StatusMessage = ex.getMessage();
            }
            if(isCancelled())
                return retVal;

            // check ver
            try{
                retVal.versionRes = IoDonoLibrary.checkVer(activityContext);
            }
            catch(IOException ex){
                retVal.versionRes.Status = "ERROR";
                retVal.versionRes.StatusMessage = ex.getMessage();
            }
            if(isCancelled())
                return retVal;

            // reinvio FCM token se necessario
            try{
                // The token is resent only when MustSyncFCMToken is set, and the flag is cleared
                // and saved only after setDevIDForDona returns without throwing, so a failed send
                // is retried on a later start. Errors here are swallowed and never reach the user.
                generalData = Utils.getGeneralData(activityContext);
                if(generalData != null){
                    if(generalData.MustSyncFCMToken){
                        IoDonoLibrary.setDevIDForDona(activityContext, userData.Tessera, generalData.OldFCMToken, generalData.FCMToken, userData.Pwd);
                        generalData.MustSyncFCMToken = false;
                        Utils.saveGeneralData(activityContext, generalData);
                    }
                }
            }
            catch(Exception ignored){
            }
            if(isCancelled())
                return retVal;

            // ping devID
            if(generalData != null){
                // Runs only when general data was loaded; any exception is ignored, so a failed
                // ping neither stops the later requests nor shows an alert.
                try{
                    IoDonoLibrary.doPingDevID(activityContext, userData.Tessera, generalData.FCMToken, userData.Pwd);
                }
                catch(Exception ignored){
                }
            }
            if(isCancelled())
                return retVal;

            // gocce
            try{
                retVal.gocceRes = IoDonoLibrary.getGocce(activityContext);
            }
            catch(IOException ex){
                retVal.gocceRes.Status = "ERROR";
                retVal.gocceRes.StatusMessage = ex.getMessage();
            }
            if(isCancelled())
                return retVal;

            // buoni slot
            try{
                // Catches every Exception, not just IOException, so any failure becomes an ERROR
                // status rather than ending the task.
                retVal.buoniSlotRes = IoDonoLibrary.getBuoniSlot(activityContext, userData.Tessera, userData.Pwd);
            }
            catch(Exception ex){
                retVal.buoniSlotRes.Status = "ERROR";
                retVal.buoniSlotRes.StatusMessage = ex.getMessage();
            }
            if(isCancelled())
                return retVal;

            // buoni
            try{
                retVal.buoniRes = IoDonoLibrary.getBuoni(activityContext, userData.Tessera, userData.Pwd, false);
            }
            catch(Exception ex){
                retVal.buoniRes.Status = "ERROR";
                retVal.buoniRes.StatusMessage = ex.getMessage();
            }
            if(isCancelled())
                return retVal;

            // privacy
            try{
                retVal.privacyRes = IoDonoLibrary.getPrivacyText(activityContext);
            }
            catch(Exception ex){
                retVal.privacyRes.Status = "ERROR";
                retVal.privacyRes.StatusMessage = ex.getMessage();
            }

            // Reached only when the task was not cancelled before the last step; earlier returns
            // hand back partly filled results that onPostExecute never sees.
            return retVal;
        }

        @Override
        protected void onPostExecute(MainActivityTaskVM result) {
            // The dialog is dismissed first so it goes away even when an alert follows.
            progressDialog.dismiss();

            // Version, then background, then indicator results are checked in that order; the
            // first one not OK shows its own message and stops, leaving the images and rows as
            // they were.
            if(!result.versionRes.Status.equals("OK")){
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), result.versionRes.StatusMessage, true, null);
                return;
            }

            if(!result.sfondoRes.Status.equals("OK")){
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), result.sfondoRes.StatusMessage, true, null);
                return;
            }

            if(!result.gocceRes.Status.equals("OK")){
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), result.gocceRes.StatusMessage, true, null);
                return;
            }
            // Each of the eight values is mapped to a drawable by Utils.valToGoccia; Plasma uses
            // its own mapper, valToGocciaPL.
            GocciaAPos.setImageResource(Utils.valToGoccia(result.gocceRes.APos));
            GocciaANeg.setImageResource(Utils.valToGoccia(result.gocceRes.ANeg));
            GocciaBPos.setImageResource(Utils.valToGoccia(result.gocceRes.BPos));
            GocciaBNeg.setImageResource(Utils.valToGoccia(result.gocceRes.BNeg));
            GocciaABPos.setImageResource(Utils.valToGoccia(result.gocceRes.ABPos));
            GocciaABNeg.setImageResource(Utils.valToGoccia(result.gocceRes.ABNeg));
            GocciaZPos.setImageResource(Utils.valToGoccia(result.gocceRes.ZPos));
            GocciaZNeg.setImageResource(Utils.valToGoccia(result.gocceRes.ZNeg));
            GocciaPL.setImageResource(Utils.valToGocciaPL(result.gocceRes.Plasma));

            // mostro nuovoBuono se risposta ricevuta e c'e' almeno un possibile buono
            if(result.buoniSlotRes.LstBuoniSlot != null){
                if(result.buoniSlotRes.LstBuoniSlot.length > 0){
                    NuovoBuono.setVisibility(View.VISIBLE);
                }
                else{
                    NuovoBuono.setVisibility(View.GONE);
                }
            }
            else{
                NuovoBuono.setVisibility(View.GONE);
            }

            // mostro la riga LstBuoni
            if(result.buoniRes.LstBuoni != null){
                if(result.buoniRes.LstBuoni.length > 0){
                    // Counts entries whose IsNuovo is exactly "S" and picks the label: 0 gives the
                    // plain text, 1 the singular text, and, say, 3 feeds the count into the plural
                    // format string.
                    long qtyNuovi = Arrays.stream(result.buoniRes.LstBuoni).filter(o -> o.IsNuovo.equals("S")).count();
                    String lblNuovi;
                    if(qtyNuovi <= 0)
                        lblNuovi = getResources().getString(R.string.vai_ai_tuoi_buoni);
                    else if(qtyNuovi == 1)
                        lblNuovi = getResources().getString(R.string.vai_ai_tuoi_buoni_new_buono);
                    else
                        lblNuovi = String.format(getResources().getString(R.string.vai_ai_tuoi_buoni_new_buoni), qtyNuovi);

                    TextView txt = (TextView)findViewById(R.id.lst_buoni_txt);
                    txt.setText(lblNuovi);
                    ListaBuoni.setVisibility(View.VISIBLE);
                }
                else{
                    ListaBuoni.setVisibility(View.GONE);
                }
            }
            else{
                ListaBuoni.setVisibility(View.GONE);
            }

            // An outdated version only shows a warning after the screen is filled; unlike a failed
            // status it does not stop the rest.
            if(!result.versionRes.IsVersionOK){
                Utils.showAlertDialog(activityContext, getString(R.string.errore_versione), getString(R.string.errore_versione_desc), true, null);
            }

            // privacy mai accettata dall'utente
            UserDataVM userData = Utils.getUserData(activityContext);
            // User data is read again here on the main thread, after the task has finished.
            int modPrivacyServer = result.privacyRes.ModPrivacyAppID;
            // A null AcceptedPrivacyPolicyID counts as 0. Example: server id 2 and stored null
            // gives 2 > 0 and 0 == 0, so PrivacyActivity opens; a stored 1 does not open it even
            // though it differs from 2.
            int modPrivacyApp = userData.AcceptedPrivacyPolicyID != null ? userData.AcceptedPrivacyPolicyID.intValue() : 0;
            if(modPrivacyServer > 0 && modPrivacyApp == 0){
                Intent intent = new Intent(activityContext, PrivacyActivity.class);
                activityContext.startActivity(intent);
                return;
            }
        }
    }

    /**
     * Fetches the questionnaire for the drawer's prenota item, reusing the progressDialog field,
     * and either shows an alert or hands the questionnaire to Utils.questPren.
     */
    private class GetQuestPrenTask extends AsyncTask<Void, Void, GetQuestPrenResponse10VM> {

        @Override
        protected void onPreExecute() {
            // Overwrites the shared field, so onStop dismisses this dialog if the activity stops
            // while the request runs.
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.attendere), getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected GetQuestPrenResponse10VM doInBackground(Void... voids) {
            // Pre-created so the catch block has an object to fill when reading user data or the
            // request throws.
            GetQuestPrenResponse10VM retVal = new GetQuestPrenResponse10VM();

            try {
                UserDataVM userData = Utils.getUserData(activityContext);
                if(isCancelled())
                    return retVal;

                retVal = IoDonoLibrary.getQuestPren(activityContext, userData.Tessera, userData.Pwd, 0, "", "", "");
            }
            catch(Exception ex){
                retVal.Status = "ERROR";
                retVal.StatusMessage = ex.getMessage();
            }

            return retVal;
        }

        @Override
        protected void onPostExecute(GetQuestPrenResponse10VM result) {
            progressDialog.dismiss();

            // Errors are checked before the block flag, so a failed request shows its message and
            // never reaches the block check.
            if(!result.Status.equals("OK")){
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), result.StatusMessage, true, null);
                return;
            }

            // When bookings are blocked, the server's own message is shown and the questionnaire
            // is not opened.
            if(result.IsPrenBlocked){
                Utils.showAlertDialog(activityContext, getString(R.string.prenotazioni_sospese), result.PrenBlockedMessage, true, null);
                return;
            }

            // Only reached with an OK status and no block; the questionnaire and an empty string
            // are passed on.
            Utils.questPren(activityContext, result.Questionario, "");
        }
    }
}
