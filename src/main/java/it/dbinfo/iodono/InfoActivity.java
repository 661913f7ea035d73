/*
 * Shows the current association's information page. Each time the screen becomes visible it checks
 * the network, then GetAssInfoTask fetches the text through IoDonoLibrary.getAssInfo, wraps it in
 * a minimal HTML page and renders it in the WebView. onStop cancels the task and closes the
 * progress dialog, so the work started in onStart only lasts while the screen is visible.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.GetAssInfoResponse10VM;
import it.dbinfo.iodono.Library.Utils;

public class InfoActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private AppCompatActivity activityContext;
    private ProgressDialog progressDialog;

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        activityContext = this;

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.info);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webview = (WebView) findViewById(R.id.webView);
        // Transparent so the layout background shows through; the page sets white text to be read
        // against it.
        webview.setBackgroundColor(Color.TRANSPARENT);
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
     * Runs each time the screen returns to the foreground, so the info is fetched again every time
     * and is never cached.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // verifico connessione alla rete
        if(!Utils.isNetworkAvailable(activityContext)) {
            Utils.showAlertDialog(activityContext, getString(R.string.errore_rete_titolo), getString(R.string.errore_rete_desc), false,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            return;
        }

        getAssInfoTask = new GetAssInfoTask();
        getAssInfoTask.execute();
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (getAssInfoTask != null) getAssInfoTask.cancel(true);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }


    GetAssInfoTask getAssInfoTask;
    private class GetAssInfoTask extends AsyncTask<Void, Void, GetAssInfoResponse10VM> {

        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext,
                    getString(R.string.attendere),
                    getString(R.string.recupero_dati_in_corso), true);
        }
        protected GetAssInfoResponse10VM doInBackground(Void... params) {
            GetAssInfoResponse10VM res = new GetAssInfoResponse10VM();
            try {
                // This cancel check happens only once, before the request starts.
                if (isCancelled()) return res;

                res = IoDonoLibrary.getAssInfo(activityContext);
            }
            catch (Exception ex) {
                res.Status = "ERROR";
                res.StatusMessage = ex.getMessage();
            }
            return res;
        }
        protected void onPostExecute(GetAssInfoResponse10VM res) {
            progressDialog.dismiss();

            // Anything other than an exact "OK" shows the server message and leaves the WebView as
            // it was.
            if(!res.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), res.StatusMessage, true, null);
                return;
            }

            // AssInfo is inserted unchanged, so it is rendered as HTML markup inside the body; the
            // inline style makes all body text white.
            String page = "<html>" +
                    " <head>" +
                    "  <title>Informazioni Associazione</title>" +
                    "  <style type='text/css'>body{color: white;}</style>" +
                    " </head>" +
                    " <body>" +
                    res.AssInfo +
                    " </body>"
                    + "</html>";

            webview.getSettings().setBuiltInZoomControls(true);
            // With a null base URL, relative links and images in the page have nothing to resolve
            // against. UTF-8 is given both in the MIME type and as the encoding so accented text
            // renders correctly.
            webview.loadDataWithBaseURL(null, page, "text/html; charset=utf-8", "utf-8", null);
        }
    }
}
