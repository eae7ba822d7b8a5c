/*
 * Stand-in for Unity's player activity, the game's launcher activity. The Unity engine is not here:
 * this activity does the engine's part that the SDK sees. It hands its life to HiveActivity and
 * creates the bridge (UnityHivePlugin), as the game does; the engine's calls then come through
 * getPlugin().executeNative(json) and the replies through UnityPlayer.UnitySendMessage.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvivo.HiveActivity;
import com.galvivo.plugin.HivePlugin;
import com.galvivo.plugin.UnityHivePlugin;

public class UnityPlayerActivity extends Activity {
    private HivePlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiveActivity.onCreate(this, savedInstanceState);
        plugin = new UnityHivePlugin();
    }

    public HivePlugin getPlugin() {
        return plugin;
    }

    @Override
    protected void onResume() {
        super.onResume();
        HiveActivity.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HiveActivity.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiveActivity.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HiveActivity.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HiveActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
