package de.prineno.prineno.backpack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Objects;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Verantwortlich für das Serialisieren und Deserialisieren des Rucksack-Inhalts.
 *
 * Der Inhalt wird als Base64-String in den PersistentDataContainer (PDC)
 * des Rucksack-Items geschrieben.
 *
 * Diese Klasse nutzt die Bukkit Serialization API für ItemStack[].
 */
public final class BackpackSerializer {

    /**
     * There are no instances. All methods are static.
     */
    private BackpackSerializer() {}

    /**
     * Sicherstellen, dass die Persistent Keys geladen sind.
     *
     * Initialisiert die Keys über das bereitstellende Plugin, falls
     * das noch nicht geschehen ist.
     */
    private static void ensureKeys() {
        // getProvidingPlugin finds the plugin whose class loader loaded this class. This lets save
        // and load work even if they are called before Main.onEnable has set the keys.
        BackpackKeys.init(JavaPlugin.getProvidingPlugin(BackpackSerializer.class));
    }

    /**
     * Speichert den übergebenen Inhalt im Rucksack-Item ab.
     *
     * Ablauf:
     *  1. Objekt mit Bukkit serialisieren
     *  2. Base64 encodieren
     *  3. In den PDC speichern
     *
     * @param backpack ItemStack des Rucksacks
     * @param content  Das ItemStack-Array aus dem Inventar
     */
    public static void save(ItemStack backpack, ItemStack[] content) {

        // Keys come first because CONTENT is null until init has run.
        ensureKeys();

        Objects.requireNonNull(backpack, "backpack");
        Objects.requireNonNull(content, "content");

        // Any exception in this block, including a serialization failure, is printed and
        // swallowed. The item keeps its previous stored content.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             BukkitObjectOutputStream boos = new BukkitObjectOutputStream(out)) {

            // Inhalt serialisieren
            boos.writeObject(content);

            ItemMeta meta = backpack.getItemMeta();
            // An item without meta gets nothing written, and no error is reported.
            if (meta == null) return;

            PersistentDataContainer pdc = meta.getPersistentDataContainer();

            // Als Base64 speichern
            String encoded = Base64.getEncoder().encodeToString(out.toByteArray());
            pdc.set(BackpackKeys.CONTENT, PersistentDataType.STRING, encoded);

            // The meta is edited as a copy, and only setItemMeta puts the new content onto the
            // item.
            backpack.setItemMeta(meta);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lädt gespeicherte Items aus dem PDC und gibt sie als ItemStack[] zurück.
     *
     * Wenn kein gespeicherter Inhalt vorhanden ist oder das Laden fehlschlägt,
     * wird ein leeres Array mit der angegebenen Größe zurückgegeben.
     *
     * @param backpack Das Rucksack-Item
     * @param size     Zielgröße
     * @return Das geladene oder neu erzeugte ItemStack-Array
     */
    public static ItemStack[] load(ItemStack backpack, int size) {

        // Keys come first because the PDC lookup below needs CONTENT.
        ensureKeys();

        try {
            ItemMeta meta = backpack.getItemMeta();
            // A missing meta, missing content, a wrong stored type or any decode error each yields
            // a new array of the requested size, never null.
            if (meta == null) return new ItemStack[size];

            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            String data = pdc.get(BackpackKeys.CONTENT, PersistentDataType.STRING);

            if (data == null) {
                return new ItemStack[size];
            }

            // Invalid Base64 throws IllegalArgumentException here, which the outer catch turns
            // into an empty array.
            ByteArrayInputStream in =
                    new ByteArrayInputStream(Base64.getDecoder().decode(data));

            try (BukkitObjectInputStream bois = new BukkitObjectInputStream(in)) {

                Object obj = bois.readObject();

                // Any stored object that is not an ItemStack[] is treated as if no content
                // existed.
                if (!(obj instanceof ItemStack[] arr)) {
                    return new ItemStack[size];
                }

                // Größe an die Zielgröße anpassen
                if (arr.length == size) return arr;

                // A stored array of another length is cut or padded with nulls. For example, 54
                // stored into size 45 keeps the first 45, and 27 into 45 leaves slots 27–44 empty.
                ItemStack[] resized = new ItemStack[size];
                System.arraycopy(arr, 0, resized, 0, Math.min(arr.length, size));
                return resized;
            }

        } catch (Exception ignored) {
            return new ItemStack[size];
        }
    }

}
