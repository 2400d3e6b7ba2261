/*
 * Checks the sizes the content serializer loads and its fallback to an empty array on bad data. It
 * then checks that names, lore, title, sounds and the shulker filter follow a written config.yml.
 */
package de.prineno.prineno;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import de.prineno.prineno.backpack.BackpackKeys;
import de.prineno.prineno.backpack.BackpackManager;
import de.prineno.prineno.backpack.BackpackSerializer;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.junit.jupiter.api.Test;

class SerializerConfigTest extends ServerTestBase {

    /**
     * Writes a raw string under the content key without going through save, so load can be fed any
     * string.
     */
    private static ItemStack withContent(String data) {
        ItemStack bp = backpack(0);
        ItemMeta meta = bp.getItemMeta();
        meta.getPersistentDataContainer().set(BackpackKeys.CONTENT, PersistentDataType.STRING, data);
        bp.setItemMeta(meta);
        return bp;
    }

    @Test
    void savedContentLoadsBackCutOrPaddedAndBrokenDataLoadsEmpty() throws Exception {
        ItemStack named = new ItemStack(Material.STONE, 5);
        ItemMeta meta = named.getItemMeta();
        meta.setDisplayName("Fels");
        named.setItemMeta(meta);
        ItemStack bp = backpack(0);
        BackpackSerializer.save(bp, new ItemStack[] {named, null, new ItemStack(Material.DIRT, 2)});

        // load takes the wanted size: 3 returns the three saved slots, 18 pads with nulls after
        // index 2, and 1 keeps only the first.
        ItemStack[] back = BackpackSerializer.load(bp, 3);
        assertTrue(named.isSimilar(back[0]));
        assertEquals(5, back[0].getAmount());
        assertNull(back[1]);
        assertEquals(2, back[2].getAmount());
        assertEquals(Material.DIRT, BackpackSerializer.load(bp, 18)[2].getType());
        assertEquals(18, BackpackSerializer.load(bp, 18).length);
        assertEquals(1, BackpackSerializer.load(bp, 1).length);

        // A string that is not Base64 loads as 9 empty slots.
        assertArrayEquals(new ItemStack[9], BackpackSerializer.load(withContent("kaputt!"), 9));
        // Valid Base64 of a serialized String, which is not an item array, also loads as 9 empty
        // slots.
        ByteArrayOutputStream notAnArray = new ByteArrayOutputStream();
        try (BukkitObjectOutputStream out = new BukkitObjectOutputStream(notAnArray)) {
            out.writeObject("kein Array");
        }
        String encoded = Base64.getEncoder().encodeToString(notAnArray.toByteArray());
        assertArrayEquals(new ItemStack[9], BackpackSerializer.load(withContent(encoded), 9));
    }

    @Test
    void namesLoreTitleSoundsAndFiltersComeFromConfig() throws Exception {
        // Level 0 takes its name from level-names and the used line from lore, while the XP line
        // keeps its default; & codes become § codes, which text() strips.
        restart("""
                backpack:
                  gui-title: "&8Rucksack {rows}x9"
                  level-names:
                    0: "&aKlein {slots}"
                  lore:
                    used: "&7Belegt {used}"
                xp:
                  sound-deposit: " block_note_block_pling "
                  sound-deny: NO_SUCH_SOUND
                filters:
                  deny-shulker-boxes: false
                """);
        ItemStack bp = BackpackManager.applyXpUpgrade(backpack(0));
        assertEquals("Klein 9 [Belegt 0, XP: 0 XP]", text(bp));

        player.getInventory().setItem(0, bp);
        // With shulker boxes allowed, a right click on the backpack at raw 5 stores the box.
        player.setItemOnCursor(new ItemStack(Material.SHULKER_BOX));
        click(5, ClickType.RIGHT);
        assertNull(player.getItemOnCursor());
        server.xp(player, 1);
        // The deposit sound name is read trimmed and upper-cased, giving BLOCK_NOTE_BLOCK_PLING.
        assertEquals("[sound] BLOCK_NOTE_BLOCK_PLING", player.heard().get(0));

        open(player.getInventory().getItem(0));
        assertEquals("\u00A78Rucksack 1x9", player.getOpenInventory().getTitle());
        click(50, ClickType.SHIFT_RIGHT);
        click(50, ClickType.LEFT);
        // The third sound comes after the shift-right payout of the 1 banked XP and is the deny
        // from the empty bank; the unknown deny name leaves it as BLOCK_NOTE_BLOCK_BASS.
        assertEquals("[sound] BLOCK_NOTE_BLOCK_BASS", player.heard().get(2));
    }
}
