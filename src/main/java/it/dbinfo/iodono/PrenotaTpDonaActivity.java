/*
 * Shows the user's latest donation and the donation types open for booking, and opens the booking
 * screen for the type tapped. onStart checks connectivity and starts GetTpDonaTask. The task
 * fetches the data off the main thread using the stored card number and password. Its
 * onPostExecute fills the four summary fields and refills tipiDona, the list the adapter reads.
 * onStop cancels the task, so each later start fetches again.
 */
package it.dbinfo.iodono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.TipiDonaResponseVM;
import it.dbinfo.iodono.Library.Models.TipoDona10VM;
import it.dbinfo.iodono.Library.Models.TipoDonaExtraVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PrenotaTpDonaActivity extends AppCompatActivity
{
	private Toolbar toolbar;
	private AppCompatActivity activityContext;

	private TextView lastTpDonaz;
	private TextView lastDtDonaz;
	private TextView lastQta;
	private TextView lastCentrTrasf;

	/**
	 * Shared by the adapter and the task; it is only ever cleared and refilled, never reassigned,
	 * so the adapter always reads the same object.
	 */
	private List<TipoDona10VM> tipiDona;
	private BaseAdapter tpDonaListAdapter;
	private ListView lstTpDona;
	/**
	 * Stays empty unless the launching intent carries QuestPrenUUID; the click listener reads it
	 * when a row is tapped, so the value set at the end of onCreate is the one forwarded.
	 */
	private String questPrenUUID="";

	private GetTpDonaTask getTpDonaTask;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prenota_tp_dona);

		activityContext=this;

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		toolbar.setTitle(R.string.tipo_dona);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lastTpDonaz=(TextView)findViewById(R.id.tipo_donaz);
		lastDtDonaz=(TextView)findViewById(R.id.data_donazione);
		lastQta=(TextView)findViewById(R.id.quantita);
		lastCentrTrasf=(TextView)findViewById(R.id.centro_trasf);

		tipiDona=new ArrayList<TipoDona10VM>();
		lstTpDona=(ListView)findViewById(R.id.lista_tpdonaz);

		tpDonaListAdapter=new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return tipiDona.size();
			}

			@Override
			public Object getItem(int position)
			{
				return tipiDona.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				// Every row reports id 0, so the click handler works from the position and ignores
				// the id argument.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A recycled row is reused when offered, and every field below is rewritten for
				// each position, so no stale value survives recycling.
				View v=convertView;
				if(v==null)
					v=getLayoutInflater().inflate(R.layout.custom_pren_tpdonaz_row,null);

				TextView tpDona=(TextView)v.findViewById(R.id.tipo_donaz);
				TextView minDtPren=(TextView)v.findViewById(R.id.min_data_pren);
				ImageView tipoGoccia=(ImageView)v.findViewById(R.id.tipo_goccia);

				TipoDona10VM tdona=(TipoDona10VM)getItem(position);
				tpDona.setText(tdona.TipoDona);
				// Turns the server's year-month-day text into day/month/year; a value that cannot
				// be parsed leaves the date blank instead of failing the row.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");
				try
				{
					minDtPren.setText(format1.format(format.parse(tdona.MinDataPren)));
				}

				catch (ParseException e)
				{
					minDtPren.setText("");
				}

				v.setTag(tdona.TipoDonaID);

				// Type codes 01 and 02 have their own drop icon; any other code gets the generic
				// one.
				switch (tdona.TipoDonaID)
				{
					case "01":
						tipoGoccia.setImageDrawable(ContextCompat.getDrawable(activityContext,R.drawable.tipogoccia_01));
						break;

					case "02":
						tipoGoccia.setImageDrawable(ContextCompat.getDrawable(activityContext,R.drawable.tipogoccia_02));
						break;

					default:
						tipoGoccia.setImageDrawable(ContextCompat.getDrawable(activityContext,R.drawable.tipogoccia_unknown));
				}

				return v;
			}
		};

		lstTpDona.setAdapter(tpDonaListAdapter);
		lstTpDona.setOnItemClickListener(new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TipoDona10VM tdona=(TipoDona10VM)parent.getItemAtPosition(position);

				TipoDonaExtraVM params=new TipoDonaExtraVM();
				params.TipoDonaID=tdona.TipoDonaID;
				params.TipoDona=tdona.TipoDona;

				Intent i=new Intent(activityContext,PrenotaMainActivity.class);
				i.putExtra("it.dbinfo.iodono.PrenotaMainActivity.extra.USER_EXTRA",params);
				i.putExtra("QuestPrenUUID",questPrenUUID);
				activityContext.startActivity(i);
			}
		});

		Intent i=getIntent();
		questPrenUUID="";

		if(i.hasExtra("QuestPrenUUID"))
			this.questPrenUUID=i.getStringExtra("QuestPrenUUID");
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

					PrenotaTpDonaActivity.this.finish();
				}
			});

			return;
		}

		// A new task is built on each start because an AsyncTask instance can be executed only
		// once.
		getTpDonaTask=new GetTpDonaTask();
		getTpDonaTask.execute();
	}

	private class GetTpDonaTask extends AsyncTask<Void, Void, TipiDonaResponseVM>
	{
		@Override
		protected void onPreExecute()
		{
			progressDialog=ProgressDialog.show(activityContext,getString(R.string.attendere),getString(R.string.recupero_dati_in_corso),true);
		}

		@Override
		protected TipiDonaResponseVM doInBackground(Void... params)
		{
			TipiDonaResponseVM resp=new TipiDonaResponseVM();

			try
			{
				UserDataVM user=Utils.getUserData(activityContext);

				// If cancelled before the request, the call is skipped; AsyncTask then calls
				// onCancelled instead of onPostExecute, so this empty response is never displayed.
				if(!isCancelled())
					resp = IoDonoLibrary.getTpDona(activityContext, user.Tessera, user.Pwd);
			}

			catch(Exception ex)
			{
				// Any exception, including one while reading the stored user data, becomes an
				// ERROR response carrying its message, which onPostExecute shows in an alert while
				// the screen keeps its previous contents.
				resp.Status = "ERROR";
				resp.StatusMessage = ex.getMessage();
			}

			return resp;
		}

		@Override
		protected void onPostExecute(TipiDonaResponseVM resp)
		{
			progressDialog.dismiss();

			if (!resp.Status.equals("OK"))
			{
				Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), resp.StatusMessage, true, null);
				return;
			}

			lastTpDonaz.setText(resp.LastDona.TpDona);

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy");

			try
			{
				Date dtDona = format.parse(resp.LastDona.DtDona);
				lastDtDonaz.setText(format1.format(dtDona));
			}

			catch (ParseException e)
			{
				lastDtDonaz.setText("");
			}

			// The integer quantity is followed directly by the unit, so 450 is shown as 450ml.
			lastQta.setText(String.format("%1$d%2$s", resp.LastDona.QtaDona, "ml"));
			lastCentrTrasf.setText(resp.LastDona.CentroTrasf);

			tipiDona.clear();
			tipiDona.addAll(Arrays.asList(resp.LstTpDona));
			tpDonaListAdapter.notifyDataSetChanged();

           // Warnings are joined with a blank line between them and none after the last, so
           // messages A and B become A, two line breaks, B, in one alert.
           if(resp.WarningMessages.length>0)
			{
				StringBuilder sb=new StringBuilder();

				for(int i=0;i<resp.WarningMessages.length;i++)
				{
					sb.append(resp.WarningMessages[i]);
					if(i<resp.WarningMessages.length-1)
						sb.append("\n\n");
				}

				Utils.showAlertDialog(activityContext,getString(R.string.tp_dona_not_available),sb.toString(),true,null);
			}
		}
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
	protected void onStop()
	{
		super.onStop();

		// The dialog is dismissed here as well, because onPostExecute, which normally closes it,
		// does not run for a cancelled task.
		if(this.getTpDonaTask!=null)
			this.getTpDonaTask.cancel(true);

		if(progressDialog!=null)
		{
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
		}
	}

	public void onComeDonare(View view)
	{
		// Each of the three handlers below ignores the clicked View and opens a fixed page through
		// an ACTION_VIEW intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.blood-portal.example/come-donare"));
		startActivity(intent);
	}

	public void onSospensione(View view)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.blood-portal.example/sospensione-al-dono"));
		startActivity(intent);
	}

	public void onFAQ(View view)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.blood-portal.example/domande-frequenti"));
		startActivity(intent);
	}
}
