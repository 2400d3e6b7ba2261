// Stand-in (stubs/) for Bukkit's PlayerExpChangeEvent: experience a player is about to get.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerExpChangeEvent extends Event {

    private final Player player;
    private int amount;

    public PlayerExpChangeEvent(Player player, int expAmount) {
        this.player = player;
        this.amount = expAmount;
    }

    public Player getPlayer() { return player; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }
}
