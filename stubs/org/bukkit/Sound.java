// Stand-in (stubs/) for Bukkit's Sound: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_PLING
}
