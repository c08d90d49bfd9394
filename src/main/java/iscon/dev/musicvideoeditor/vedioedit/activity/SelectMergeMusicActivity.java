/*
 * Shows the sound screen inside the `BaseEditActivity` frame under the title "Sound". Tapping its
 * merge-music row opens `AddMusicActivity`, and this screen stays on the back stack.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import iscon.dev.musicvideoeditor.R;

public class SelectMergeMusicActivity extends BaseEditActivity {
    LinearLayout mergeMusicLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addLayoutView(R.layout.selectmergemusic_activity);
        showTitle("Sound");

        mergeMusicLayout = (LinearLayout) findViewById(R.id.mergemusic_layout);
        mergeMusicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectMergeMusicActivity.this.startActivity(new Intent(SelectMergeMusicActivity.this, AddMusicActivity.class));
            }
        });
    }

}
