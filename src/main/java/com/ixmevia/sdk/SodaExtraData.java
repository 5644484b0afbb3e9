package com.ixmevia.sdk;

/**
 * The game server the player chose; SodaSDK.auth sends its fields to the Soda server.
 */
public class SodaExtraData {
    /**
     * There are no getters: AppUtils.wrapToJson reads these fields by reflection, so each field
     * name becomes a query key of the auth request.
     */
    private String serverIP;
    private String groupId;
    private String channel;
    private String gameId;
    private String serverId;

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
