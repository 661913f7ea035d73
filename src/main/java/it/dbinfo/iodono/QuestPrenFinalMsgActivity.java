/*
 * Displays the closing text of a questionnaire, which arrives in the "QuestPrenMsg" extra, and
 * closes when the user presses OK or the up arrow. QuestPrenSiNoActivity starts it when the answer
 * given is the one tied to a blocking message.
 */
package it.dbinfo.iodono;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class QuestPrenFinalMsgActivity extends AppCompatActivity {
    private AppCompatActivity activityContext;
    private Toolbar toolbar;
    private TextView tvTesto;
    private String questPrenMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quest_pren_final_msg);

        activityContext = this;

        // Infusione della toolbar
        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle(R.string.questionario);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTesto = findViewById(R.id.testo);

        Intent intent = getIntent();
        // Read once in onCreate. The text does not change while the screen is open.
        questPrenMsg = intent.getStringExtra("QuestPrenMsg");

        tvTesto.setText(questPrenMsg);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The OK handler only closes the screen and sends nothing to the server.
     */
    public void onOkClick(View v) {
        finish();
    }
}
