package com.dalratix.av.htcontroller.device;

import java.util.HashMap;

/**
 * リモコンコマンドテーブル。
 */
public final class RemoteCommands {

    /**
     * コマンドテーブル。
     */
    public static HashMap commands = new HashMap<>();

    /**
     * デフォルト値。
     */
    public static final HashMap defaultCommands = new RemoteCommandMap();
}
