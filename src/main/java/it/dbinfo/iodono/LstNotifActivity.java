/*
 * Shows the stored notifications for the saved user and association in a RecyclerView. A swipe
 * deletes one row from the local database, and a menu action deletes them all after confirmation.
 * onCreate builds the toolbar, the adapter over the notifiche list and the swipe handler, and
 * onStart reloads that list from NotificheBLL each time the screen becomes visible. Every change
 * to the rows is followed by showListOrEmptyView, which swaps the list for the empty view when
 * nothing is left, and the settings action opens the system notification settings for this app's
 * package.
 */
package it.dbinfo.iodono;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import it.dbinfo.iodono.Library.Adapters.LstNotifAdapter;
import it.dbinfo.iodono.Library.Adapters.SwipeToDeleteCallback;
import it.dbinfo.iodono.Library.Database.BLL.NotificheBLL;
import it.dbinfo.iodono.Library.Database.DBModels.NotificaVM;
import it.dbinfo.iodono.Library.Database.DbContext;
import it.dbinfo.iodono.Library.Models.AssociazioneVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.util.ArrayList;
import java.util.List;

public class LstNotifActivity extends AppCompatActivity
{
    /**
     * Held so the anonymous listeners below can pass the activity as a Context, since inside them
     * "this" refers to the listener itself.
     */
    private AppCompatActivity activityContext;
    private Toolbar toolbar;

    /**
     * Handed to the adapter in onCreate and then only refilled in place with clear and addAll,
     * never reassigned, each time followed by notifyDataSetChanged.
     */
    private List<NotificaVM> notifiche;
    private RecyclerView lstNotif;
    private LstNotifAdapter notifListAdapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lst_notif);

        activityContext = this;

        //Layout Toolbar
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.le_mie_notifiche);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is set here because setSupportActionBar was just called, and the up
        // arrow it enables arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        notifiche = new ArrayList<>();

        //Lista delle Notifiche
        lstNotif = findViewById(R.id.lista_notifiche);
        notifListAdapter = new LstNotifAdapter(notifiche);
        emptyView = findViewById(R.id.empty_list_view);

        lstNotif.setAdapter(notifListAdapter);

        SwipeToDeleteCallback swipeHandler = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                // The notification is read from the adapter at the swiped position and deleted
                // from the database first, then removed from the adapter, so the row disappears
                // without a full reload.
                int position = viewHolder.getAdapterPosition();
                NotificaVM notificaToDel = notifListAdapter.getData().get(position);

                DbContext dbContext = new DbContext(activityContext);
                NotificheBLL notificheBLL = new NotificheBLL(dbContext);

                notificheBLL.delNotifica(notificaToDel);

                notifListAdapter.removeItem(position);

                // Runs after every single removal so that, for example, swiping away the only
                // remaining notification brings up the empty view.
                showListOrEmptyView();
            }
        };

        // Without attaching the helper to lstNotif, swipes are never routed to onSwiped.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
        itemTouchHelper.attachToRecyclerView(lstNotif);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden view takes no layout space, and exactly one of the
     * two views is visible after each call.
     */
    private void showListOrEmptyView()
    {
        if (notifiche.isEmpty())
        {
            lstNotif.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            lstNotif.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        //Recupero i dati utente memorizzati
        UserDataVM userData = Utils.getUserData(activityContext);
        AssociazioneVM assData = Utils.getAssData(activityContext);

        // If either saved record is missing, the list keeps its current rows (none on a first
        // start), and the empty view is chosen from that.
        if ((userData != null) && (assData != null))
        {
            DbContext dbContext = new DbContext(activityContext);
            NotificheBLL notificheBLL = new NotificheBLL(dbContext);

            notifiche.clear();
            // The query takes the association ID and the user's Tessera.
            notifiche.addAll(notificheBLL.getAllNotifiche(assData.ID, userData.Tessera));
            notifListAdapter.notifyDataSetChanged();
        }

        showListOrEmptyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            // Returns true at once; the deletion only runs in the "SI" callback of the dialog.
            case R.id.menu_lst_notif_delall:
                //Richiesta conferma all'utente
                Utils.showQuestionDialog(activityContext, "Conferma Eliminazione", "Procedo con l'eliminazione di tutte le Notifiche ricevute fino ad ora?",
                        "SI", "NO", false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                DbContext dbContext = new DbContext(activityContext);
                                NotificheBLL notificheBLL = new NotificheBLL(dbContext);

                                // Unlike getAllNotifiche, this call takes no association or
                                // Tessera, and the list is then reloaded from the database rather
                                // than simply emptied.
                                notificheBLL.delAllNotifiche();

                                //Recupero i dati utente memorizzati
                                UserDataVM userData = Utils.getUserData(activityContext);
                                AssociazioneVM assData = Utils.getAssData(activityContext);

                                // Cleared even without saved data, so in that case the list ends
                                // up empty.
                                notifiche.clear();

                                if ((userData != null) && (assData != null))
                                {
                                    notifiche.addAll(notificheBLL.getAllNotifiche(assData.ID, userData.Tessera));
                                }

                                notifListAdapter.notifyDataSetChanged();

                                showListOrEmptyView();

                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // "NO" only closes the dialog and nothing is deleted.
                                dialog.dismiss();
                                return;
                            }
                        });
                return true;

            case R.id.menu_lst_notif_settings:
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // EXTRA_APP_PACKAGE makes the settings screen open on this app's own notification
                // page.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Inserisco il Toolbar Menu
        getMenuInflater().inflate(R.menu.menu_lst_notif, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }
}
