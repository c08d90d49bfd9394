/*
 * Registers every activity that extends it with the shared LifecycleManager in onCreate and
 * unregisters it in onDestroy. It also gives subclasses the MyApplication singleton through the
 * application field.
 */
package iscon.dev.musicvideoeditor.vedioedit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import iscon.dev.musicvideoeditor.fastjianlibrary.util.LifecycleManager;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;

public class BaseActivity extends AppCompatActivity {
	public static LifecycleManager lifecycleManager = LifecycleManager.getInstance();
	protected MyApplication application = MyApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lifecycleManager.removeActivity(this);
	}
}
