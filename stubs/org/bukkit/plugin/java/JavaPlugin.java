// Stand-in (stubs/) for Bukkit's JavaPlugin: name, data folder, config.yml and logger of a plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    /** Plug-ins the host has set up, newest first. */
    private static final List<JavaPlugin> LOADED = new ArrayList<>();

    private String name;
    private File dataFolder;
    private FileConfiguration config;

    /** Stand-in for Bukkit's loader: the host gives the plug-in its name and data folder before onEnable. */
    public final void init(String name, File dataFolder) {
        this.name = name;
        this.dataFolder = dataFolder;
        LOADED.add(0, this);
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override
    public String getName() { return name; }

    public Logger getLogger() { return Logger.getLogger(name); }

    /** The data folder's config.yml, with the jar's config.yml as its defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            try (InputStream jar = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                Map<?, ?> values = null;
                if (file.exists()) {
                    try (InputStream in = new FileInputStream(file)) { values = new Yaml().load(in); }
                }
                config = new FileConfiguration(values, jar == null ? null : new Yaml().load(jar));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream jar = Objects.requireNonNull(getClass().getClassLoader().getResourceAsStream("config.yml"))) {
            dataFolder.mkdirs();
            Files.copy(jar, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The plug-in whose classes come from where the given class comes from. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        for (JavaPlugin p : LOADED) {
            if (Objects.equals(p.getClass().getProtectionDomain().getCodeSource().getLocation(),
                    clazz.getProtectionDomain().getCodeSource().getLocation())) return p;
        }
        throw new IllegalArgumentException(clazz + " is not provided by a plug-in");
    }
}
