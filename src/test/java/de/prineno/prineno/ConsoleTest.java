/*
 * Runs a typed session through Console.run with a temporary root and checks the printed
 * transcript: the ProgressionAPI warning comes first, then the opened backpack view and its item
 * row, the error for an unknown command, and the disable line last. It also checks that the config
 * file is written under the root.
 */
package de.prineno.prineno;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

class ConsoleTest {

    @Test
    void typedLinesCraftAndOpenABackpack(@TempDir File root) throws Exception {
        // On the 10-slot workbench, raw 10 is index 0: the 8 leather are dragged one per ring
        // slot, the chest from raw 11 goes to the centre at raw 5, and the result is taken from
        // raw 0 back into index 0.
        String session = """
                give LEATHER 8
                give CHEST
                workbench
                click 10
                drag 1 2 3 4 6 7 8 9
                click 11
                click 5
                click 0
                click 10
                close
                use
                show
                fly
                """;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Console.run(new StringReader(session), new PrintStream(bytes, true, StandardCharsets.UTF_8), root);
        String out = bytes.toString(StandardCharsets.UTF_8);

        assertTrue(out.startsWith("[PrineNo] WARNING: ProgressionAPI"), out);
        assertTrue(out.contains("view: Backpack (9 Slots) (raw 0-8)"), out);
        assertTrue(out.contains("9: CLOCK x1 \"Backpack\" [Reihen: 1, Slots: 9, Belegt: 0]"), out);
        assertTrue(out.contains("Error: unknown command: fly"), out);
        assertTrue(out.endsWith("[PrineNo] PrineNo disabled." + System.lineSeparator()), out);
        assertTrue(new File(root, "plugins/PrineNo/config.yml").isFile());
    }
}
