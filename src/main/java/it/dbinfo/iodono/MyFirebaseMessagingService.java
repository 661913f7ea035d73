/*
 * Handles Firebase Cloud Messaging callbacks for a refreshed registration token and for incoming
 * data messages. A new token is stored in the general data, with the previous token kept and a
 * sync flag set, so the server can be updated later. A data message is used only when it targets
 * the association and member card stored on the device. It is then shown as a system notification
 * whose icon and channel depend on its type, and saved to the local notifications database.
 */
package it.dbinfo.iodono;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.dbinfo.iodono.Library.Database.BLL.NotificheBLL;
import it.dbinfo.iodono.Library.Database.DBModels.NotificaVM;
import it.dbinfo.iodono.Library.Database.DbContext;
import it.dbinfo.iodono.Library.Models.AssociazioneVM;
import it.dbinfo.iodono.Library.Models.GeneralDataVM;
import it.dbinfo.iodono.Library.Models.UserDataVM;
import it.dbinfo.iodono.Library.Utils;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        try {
            GeneralDataVM generalData = Utils.getGeneralData(this);
            // On a first install no general data exists yet, so a new object is used and then
            // saved.
            if (generalData == null) generalData = new GeneralDataVM();

            // keep the previous token so it can be replaced remotely on next sync
            generalData.OldFCMToken = generalData.FCMToken;
            generalData.FCMToken = token;
            // The flag marks that the server still has to learn the new token. This method only
            // records it.
            generalData.MustSyncFCMToken = true;

            Utils.saveGeneralData(this, generalData);
        }
        catch(Exception ignored){}
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> items = remoteMessage.getData();

        // Messages with no data entries are dropped before any key is read.
        if (items.size() <= 0) return;

        String notifica_oggetto = items.get("Oggetto");
        String notifica_testo = items.get("Testo");
        String notifica_tipo = items.get("Tipo");
        String notifica_assid = items.get("AssID");
        // AnaID is the only entry parsed, since NotificaVM stores it as a Long.
        Long notifica_anaid = Long.parseLong(items.get("AnaID"));
        String notifica_numtes = items.get("NumTes");
        String notifica_link = items.get("Link");

        AssociazioneVM assData = Utils.getAssData(this);
        // With no association chosen (for example after leaving one at login), nothing is shown or
        // stored.
        if (assData == null) return;

        UserDataVM userData = Utils.getUserData(this);
        if (userData == null) return;

        // only notifications addressed to the current association and member card
        if (!assData.ID.equalsIgnoreCase(notifica_assid)) return;
        // Both comparisons ignore case, so a card number sent in different letter case still
        // matches.
        if (!userData.Tessera.equalsIgnoreCase(notifica_numtes)) return;

        // The notification is shown before the database write.
        this.inviaNotifica(notifica_oggetto, notifica_testo, notifica_tipo);
        this.salvaNotifica(notifica_assid, notifica_anaid, notifica_numtes, notifica_oggetto, notifica_testo, notifica_tipo, notifica_link);
    }

    private void salvaNotifica(String assID, Long anaID, String numTes, String oggetto,
                               String testo, String tipo, String link){
        // A fresh database context is opened for each saved message.
        DbContext dbContext = new DbContext(this);

        NotificaVM notifica = new NotificaVM();
        notifica.AssID = assID;
        notifica.AnaID = anaID;
        notifica.NumTes = numTes;
        notifica.NotifOgg = oggetto;
        notifica.NotifTesto = testo;
        notifica.NotifTipo = tipo;
        notifica.NotifLink = link;
        // The insertion time is the device clock at reception, not a time sent in the message.
        notifica.NotifDtIns = new Date();

        NotificheBLL notificheBLL = new NotificheBLL(dbContext);
        notificheBLL.addNotifica(notifica);
    }

    private void inviaNotifica(String titolo, String testo, String tipo) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens MainActivity and clears any activities above an existing instance of it.
        // FLAG_ONE_SHOT lets the PendingIntent fire once, and FLAG_IMMUTABLE is required for
        // PendingIntents on recent Android versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Defaults apply to any type not listed. For example, NOTIZIA gets the news icon and
        // NOTIF_CH_NEWS, DONAZIONE keeps the default icon with NOTIF_CH_TNK, and an unknown type
        // shares NOTIF_CH_CONV and the default icon.
        int smallIcon = R.drawable.ic_stat_notif_icon;
        String channelID = "NOTIF_CH_CONV";
        switch(tipo){
            case "CONVOCAZIONE": smallIcon = R.drawable.ic_stat_notif_icon_important; break;
            case "NOTIZIA": smallIcon = R.drawable.ic_stat_notif_icon_news; channelID = "NOTIF_CH_NEWS"; break;
            case "DONAZIONE": channelID = "NOTIF_CH_TNK"; break;
            case "AVVISOPRENOTAZIONE": channelID = "NOTIF_CH_PREN"; break;
        }

        // On Android 8 and later the system shows a notification only if a channel with this ID
        // has been created.
        Notification mNotification = new NotificationCompat.Builder(this, channelID)
                .setSmallIcon(smallIcon)
                .setContentTitle(titolo)
                .setContentText(testo)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(testo))
                .build();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current time cut to an int, so each message gets its own entry rather than
        // replacing the previous notification.
        mNotificationManager.notify((int) System.currentTimeMillis(), mNotification);
    }
}
