/*
 * Displays the privacy policy text fetched from the server and records the user's acceptance of
 * it. GetPrivacyTextTask, started on each start, stores the policy ID in modPrivacyAppID and loads
 * the HTML into the WebView. When the page finishes loading, a scroll listener enables the accept
 * button only at the bottom of the text. Accepting runs AcceptPrivacyTask with a copy of that ID,
 * and on success the ID is saved into the stored user data and the screen closes.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.AcceptPrivacyResponseVM;
import it.dbinfo.iodono.Library.Models.GeneralDataVM;
import it.dbinfo.iodono.Library.Models.GetPrivacyTextResponseVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

public class PrivacyActivity extends AppCompatActivity
{
	private AppCompatActivity activityContext;
	private Toolbar toolbar;

	/**
	 * Set only by a successful fetch, and 0 until then.
	 */
	private int modPrivacyAppID;

	private WebView webview;
	private GetPrivacyTextTask getPrivacyTextTask;
	private AcceptPrivacyTask acceptPrivacyTask;
	private ProgressDialog progressDialog;
	private Button acceptButton;
	private Button rejectAndExitButton;
	private ViewTreeObserver.OnScrollChangedListener scrollListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		activityContext=this;

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		toolbar.setTitle(R.string.informativa_privacy_titolo);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		webview=findViewById(R.id.webView);
		webview.setBackgroundColor(Color.TRANSPARENT);

		acceptButton=findViewById(R.id.accept_button);
		rejectAndExitButton=findViewById(R.id.reject_and_exit_button);
		// Only the scroll listener, installed after the page loads, can enable it.
		acceptButton.setEnabled(false);

		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				setupScrollListener();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				finish();
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if(!Utils.isNetworkAvailable(activityContext))
		{
			Utils.showAlertDialog(activityContext,getString(R.string.errore_rete_titolo),getString(R.string.errore_rete_desc),false,new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					dialogInterface.dismiss();

					PrivacyActivity.this.finish();
				}
			});

			return;
		}

		getPrivacyTextTask=new GetPrivacyTextTask();
		getPrivacyTextTask.execute();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Only the text fetch is cancelled here; any open progress dialog is dismissed because a
		// cancelled task never reaches onPostExecute.
		if(this.getPrivacyTextTask!=null)
			this.getPrivacyTextTask.cancel(true);

		if(progressDialog!=null)
		{
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
	}

	// The acceptance runs on when the user leaves, so a confirmed one is still stored locally.
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if(this.acceptPrivacyTask!=null)
			this.acceptPrivacyTask.cancel(true);
	}

	// Enables the accept button only once the text has been scrolled to the bottom. Each load
	// replaces the listener of the previous one, and a text that fits the view needs no scroll.
	private void setupScrollListener()
	{
		webview.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
		scrollListener = new ViewTreeObserver.OnScrollChangedListener()
		{
			@Override
			public void onScrollChanged()
			{
				int scrollY = webview.getScrollY();
				// Content height is in page units, so it is scaled by the zoom to compare with the
				// scroll offset and view height, and the last 10 pixels count as the bottom. With
				// 2000 scaled pixels of content and an 800 pixel view, a scroll of 1190 reaches
				// 1990 and enables the button; scrolling back up disables it again.
				int contentHeight = (int) (webview.getContentHeight() * webview.getScale());

				if (scrollY + webview.getHeight() >= contentHeight - 10)
					acceptButton.setEnabled(true);
				else
					acceptButton.setEnabled(false);
			}
		};
		webview.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
		scrollListener.onScrollChanged();
	}

	public void onAccettaClick(View view)
	{
		acceptPrivacyTask=new AcceptPrivacyTask();
		// The ID is copied into the task's own field, which shadows the activity's, so the value
		// sent and later saved is the one current at click time.
		acceptPrivacyTask.modPrivacyAppID=modPrivacyAppID;
		acceptPrivacyTask.execute();
	}

	public void onRifiutaClick(View view)
	{
			// Confirming calls finishAffinity, which closes this activity and those below it in
			// the same task; the other button only closes the dialog.
			Utils.showQuestionDialog(activityContext,"Conferma Rifiuto Informativa Privacy",
							"Non accettando la privacy non sarà possibile utilizzare l'app. Vuoi davvero uscire?","SI","NO",false, (dlg,which)->{finishAffinity();dlg.dismiss();},(dlg,which)->{dlg.dismiss();});
	}

	private class GetPrivacyTextTask extends AsyncTask<Void, Void, GetPrivacyTextResponseVM>
	{
		@Override
		protected void onPreExecute()
		{
			progressDialog=ProgressDialog.show(activityContext,getString(R.string.attendere),getString(R.string.recupero_dati_in_corso),true);
		}

		@Override
		protected GetPrivacyTextResponseVM doInBackground(Void... params)
		{
			GetPrivacyTextResponseVM resp=new GetPrivacyTextResponseVM();

			try
			{
				if(!isCancelled())
					resp = IoDonoLibrary.getPrivacyText(activityContext);
			}

			catch(Exception ex)
			{
				resp.Status = "ERROR";
				resp.StatusMessage = ex.getMessage();
			}

			return resp;
		}

		@Override
		protected void onPostExecute(GetPrivacyTextResponseVM resp)
		{
			progressDialog.dismiss();

			if (!resp.Status.equals("OK"))
			{
				Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), resp.StatusMessage, true, null);
				return;
			}

			// A failed fetch returns earlier and leaves the previous ID and page unchanged.
			modPrivacyAppID=resp.ModPrivacyAppID;

			String mime = "text/html; charset=utf-8";
			String encoding = "utf-8";

			// Wraps the server HTML in a page with white text over the transparent web view
			// background and a viewport tied to the device density.
			String dataHtml ="<html>" +
							 " <head> " +
							 " <title>Privacy Policy</title> " +
							 " <style type='text/css'>body{color: white;}</style> " +
							 " <meta name='viewport' content='target-densityDpi=device-dpi'/>" +
							 " </head> " +
							 "<body>" + resp.PrivacyHtmlText + " </body>" +
							 "</html>";

			webview.getSettings().setBuiltInZoomControls(true);
			// Each load ends in onPageFinished, which reinstalls the scroll listener, so the
			// button is re-evaluated for the new content.
			webview.loadDataWithBaseURL(null, dataHtml, mime, encoding, null);
		}
	}

	private class AcceptPrivacyTask extends AsyncTask<Void, Void, AcceptPrivacyResponseVM>
	{
		int modPrivacyAppID;

		@Override
		protected void onPreExecute()
		{
			progressDialog=ProgressDialog.show(activityContext,getString(R.string.attendere),getString(R.string.recupero_dati_in_corso),true);
		}

		@Override
		protected AcceptPrivacyResponseVM doInBackground(Void... params)
		{
			AcceptPrivacyResponseVM resp=new AcceptPrivacyResponseVM();

			try
			{
				UserDataVM user=Utils.getUserData(activityContext);
				if(isCancelled())
					return resp;

				GeneralDataVM gdata=Utils.getGeneralData(activityContext);
				if(isCancelled())
					return resp;

				// A fixed placeholder is sent when no general data or no push token is stored.
				String fcmId="ANDROID - NO ID";

				if(gdata!=null && gdata.FCMToken!=null)
					fcmId=gdata.FCMToken;

				resp = IoDonoLibrary.acceptPrivacy(activityContext,user.Tessera,user.Pwd,fcmId,modPrivacyAppID,true);
			}

			catch(Exception ex)
			{
				resp.Status = "ERROR";
				resp.StatusMessage = ex.getMessage();
			}

			return resp;
		}

		@Override
		protected void onPostExecute(AcceptPrivacyResponseVM resp)
		{
			progressDialog.dismiss();

			if (!resp.Status.equals("OK"))
			{
				Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), resp.StatusMessage, true, null);
				return;
			}

			UserDataVM user=Utils.getUserData(activityContext);
			// On failure the screen stays open with the button still enabled, so acceptance can be
			// retried.
			user.AcceptedPrivacyPolicyID=modPrivacyAppID;
			Utils.saveUserData(activityContext,user);

			finish();
		}
	}
}
