// Stand-in (stubs/) for Bukkit's Player: sneaking, experience and sounds.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;

public class Player extends HumanEntity {

    private boolean sneaking;
    private int totalExperience;

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneak) { sneaking = sneak; }

    /** Gives experience without firing PlayerExpChangeEvent. */
    public void giveExp(int amount) { totalExperience += amount; }

    public int getTotalExperience() { return totalExperience; }

    public void playSound(Location location, Sound sound, float volume, float pitch) { heard.add("[sound] " + sound.name()); }
}
