/*
 * Shows the tracks held in the app-wide musicList and, on a tap, reopens the merge screen for the
 * chosen track. The tapped row's position travels as the "mergemusicFlag" extra, which
 * MergeMusicActivity reads as an index into the same list.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.vedioedit.adapter.MusicListAdapter;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;

public class AddMusicActivity extends BaseActivity {

    TextView titleText;
    ListView listView;
    MusicListAdapter adapter;
    MyApplication app = MyApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmusic_activity);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText("Sound");
        listView = (ListView)findViewById(R.id.addmusic_listview);

        // The adapter and the merge screen both index app.musicList, so a row position here is the
        // list index used there.
        adapter = new MusicListAdapter(AddMusicActivity.this,app.musicList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A merge screen that is still open is finished first, so only one stays alive; it
                // clears the static reference in its onDestroy only while that reference still
                // points at itself.
                if(MergeMusicActivity.instance!=null){

                    MergeMusicActivity.instance.finish();
                }
                startActivity(new Intent(AddMusicActivity.this,MergeMusicActivity.class).putExtra("mergemusicFlag", position));
                // The picker closes too, so going back from the new merge screen skips it.
                finish();
            }
        });
    }

    public void actionbarBack(View view) {

        finish();
    }
}
