// Stand-in for the device vendor's quick-settings service com.oplus.quicksettings.OplusTileManager.
// It keeps one tile per tile-service component: getOplusTile gives the recorded tile (a new inactive
// one at first) and updateOplusTile records the tile the app updates. When the process holding the
// death token the app handed in dies, its tile goes back to inactive.
package com.oplus.quicksettings;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.RemoteException;
import android.service.quicksettings.Tile;

import java.util.HashMap;
import java.util.Map;

public class OplusTileManager {

    private static final OplusTileManager INSTANCE = new OplusTileManager();

    private final Map<ComponentName, Tile> tiles = new HashMap<>();
    private final Map<ComponentName, IBinder> deathTokens = new HashMap<>();
    private final Map<ComponentName, IBinder.DeathRecipient> recipients = new HashMap<>();

    public static OplusTileManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setDeathRecipientToken(IBinder token, ComponentName component) {
        IBinder old = deathTokens.remove(component);
        IBinder.DeathRecipient oldRecipient = recipients.remove(component);
        if (old != null && oldRecipient != null) {
            old.unlinkToDeath(oldRecipient, 0);
        }
        if (token == null) {
            return;
        }
        IBinder.DeathRecipient recipient = () -> {
            synchronized (OplusTileManager.this) {
                getOplusTile(component).setState(Tile.STATE_INACTIVE);
            }
        };
        try {
            token.linkToDeath(recipient, 0);
        } catch (RemoteException e) {
            recipient.binderDied();
            return;
        }
        deathTokens.put(component, token);
        recipients.put(component, recipient);
    }

    public synchronized Tile getOplusTile(ComponentName component) {
        Tile tile = tiles.get(component);
        if (tile == null) {
            tile = new Tile();
            tile.setState(Tile.STATE_INACTIVE);
            tiles.put(component, tile);
        }
        return tile;
    }

    public synchronized void updateOplusTile(Tile tile, ComponentName component) {
        tiles.put(component, tile);
    }
}
