/*
 * Lists the association's news items fetched from the server and opens an item's link in an
 * external viewer when it is tapped. onStart checks connectivity and runs GetNewsTask, whose
 * result replaces the contents of the news list behind an anonymous BaseAdapter;
 * notifyDataSetChanged then redraws the ListView. The adapter uses three row layouts, one for the
 * first item and two alternating for the rest. It loads each image with Picasso, falling back to
 * the association's logo file when an item has no image link. onStop cancels the task and
 * dismisses the shared progress dialog.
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

import com.squareup.picasso.Picasso;

import it.dbinfo.iodono.Library.IoDonoLibrary;
import it.dbinfo.iodono.Library.Models.News10VM;
import it.dbinfo.iodono.Library.Models.NewsResponse10VM;
import it.dbinfo.iodono.Library.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsActivity extends AppCompatActivity {
    private AppCompatActivity activityContext;
    private Toolbar toolbar;
    private ListView lstNews;
    /**
     * The list is created once and read directly by the adapter, so it must be changed in place
     * and not reassigned.
     */
    private List<News10VM> news;
    private BaseAdapter newsListAdapter;
    private ProgressDialog progressDialog;
    private GetNewsTask getNewsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        this.activityContext = this;

        this.toolbar = findViewById(R.id.app_bar);
        this.toolbar.setTitle(R.string.news_title);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.news = new ArrayList<>();

        this.lstNews = findViewById(R.id.lista_news);
        // The placeholder is shown whenever the adapter's count is zero: before the first load,
        // after a failed load, or when the server returns no news.
        this.lstNews.setEmptyView(this.findViewById(R.id.empty_list_view));
        this.newsListAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return news.size();
            }

            @Override
            public Object getItem(int position) {
                return news.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public int getViewTypeCount() { return 3; }

            // first row has its own layout, the others alternate odd/even
            @Override
            public int getItemViewType(int position)
            {
                if (position == 0) return 0;
                // For example, position 0 gives type 0, position 1 gives (1 % 2) + 1 = 2, position
                // 2 gives 1, and position 3 gives 2 again.
                return (position % 2) + 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Because convertView is only recycled from a row of the same type, inflating only
                // when it is null still keeps the right layout for each position.
                if (convertView == null)
                {
                    int type = getItemViewType(position);
                    switch(type){
                        case 0: convertView = getLayoutInflater().inflate(R.layout.custom_news_first_row, null); break;
                        case 1: convertView = getLayoutInflater().inflate(R.layout.custom_news_odd_row, null); break;
                        default: convertView = getLayoutInflater().inflate(R.layout.custom_news_even_row, null);
                    }
                }

                // Each layout must contain views with these three ids, since every row type is
                // filled the same way.
                TextView tvTitle = convertView.findViewById(R.id.titolo);
                TextView tvSummary = convertView.findViewById(R.id.riassunto);
                ImageView ivImage = convertView.findViewById(R.id.immagine);

                News10VM el = (News10VM) getItem(position);
                tvTitle.setText(el.Titolo);
                tvSummary.setText(el.Abstract);
                if (el.LinkImmagine != null && !el.LinkImmagine.isEmpty()) {
                    // Picasso loads asynchronously. Loading into a recycled ImageView replaces
                    // that view's pending request, so a scrolled-away row's image does not land
                    // here.
                    Picasso.with(activityContext).load(el.LinkImmagine).fit().centerInside().into(ivImage);
                } else {
                    // The fallback loads the logo from the local file, the same file used on the
                    // login screen.
                    Picasso.with(activityContext).load(Utils.getAssLogoFile(activityContext)).fit().centerInside().into(ivImage);
                }

                return convertView;
            }
        };

        this.lstNews.setAdapter(this.newsListAdapter);
        this.lstNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News10VM elem = (News10VM) parent.getItemAtPosition(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The item's Link is parsed into a Uri, and whichever installed app handles
                // ACTION_VIEW for it opens the page.
                intent.setData(Uri.parse(elem.Link));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!Utils.isNetworkAvailable(activityContext)){
            Utils.showAlertDialog(activityContext, getString(R.string.errore_rete_titolo), getString(R.string.errore_rete_desc), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            // No task is started while offline, so the list keeps its earlier contents behind the
            // alert.
            return;
        }

        this.getNewsTask = new GetNewsTask();
        // A new task is needed on each onStart because an AsyncTask instance runs only once.
        this.getNewsTask.execute();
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

    @Override
    protected void onStop() {
        super.onStop();
        if (this.getNewsTask != null) this.getNewsTask.cancel(true);
        if (this.progressDialog != null && this.progressDialog.isShowing()) this.progressDialog.dismiss();
    }

    private class GetNewsTask extends AsyncTask<Void, Void, NewsResponse10VM> {
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(activityContext, getString(R.string.attendere), getString(R.string.recupero_dati_in_corso), true);
        }

        @Override
        protected NewsResponse10VM doInBackground(Void... in) {
            NewsResponse10VM result = new NewsResponse10VM();

            try {
                // A task cancelled in onStop before this point skips the network request.
                if (isCancelled()) return result;
                result = IoDonoLibrary.getNews(activityContext);
            } catch (Exception e) {
                result.Status = "ERROR";
                result.StatusMessage = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(NewsResponse10VM result) {
            progressDialog.dismiss();

            // A failed load keeps any news already shown and only adds an alert.
            if (!result.Status.equals("OK")) {
                Utils.showAlertDialog(activityContext, getString(R.string.errore_recupero_dati), result.StatusMessage, true, null);
                return;
            }

            // The contents are replaced rather than appended, so repeated loads from onStart do
            // not duplicate rows.
            news.clear();
            news.addAll(Arrays.asList(result.LstNews));
            // Without this notification the ListView would keep using its cached count and rows.
            newsListAdapter.notifyDataSetChanged();
        }
    }
}
