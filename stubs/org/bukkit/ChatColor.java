// Stand-in (stubs/) for Bukkit's ChatColor: the section-sign colour codes.
package org.bukkit;

public enum ChatColor {
    RED('c');

    /** The character that starts a colour code in chat. */
    private static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) { this.code = code; }

    /** Turns altColorChar followed by a colour or format code (0-9, a-f, k-o, r) into a colour code. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    @Override
    public String toString() { return new String(new char[] {COLOR_CHAR, code}); }
}
