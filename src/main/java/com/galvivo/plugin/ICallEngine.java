package com.galvivo.plugin;

/**
 * How the bridge answers the game engine: hands [message] (a JSON reply) to [targetObject].
 */
public interface ICallEngine {
    void callEngine(String targetObject, String message);
}
