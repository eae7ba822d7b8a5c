package com.galvivo.plugin;

import com.unity3d.player.UnityPlayer;

/**
 * The bridge as the Unity game creates it: each reply goes to the engine's game object through
 * UnityPlayer.UnitySendMessage.
 */
public class UnityHivePlugin extends HivePlugin {
    /** the method of the engine's game object that takes the SDK's replies */
    public static final String ENGINE_METHOD = "callEngine";

    @Override
    public void callEngine(String targetObject, String message) {
        UnityPlayer.UnitySendMessage(targetObject, ENGINE_METHOD, message);
    }
}
