// Stand-in for the Paper server: loads one plugin jar and takes typed lines from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Lines: join NAME [WORLD X Y Z] · op NAME · NAME /command args · console /command args ·
 * move NAME X Y Z · die NAME · quit NAME · wait SECONDS · stop.
 */
public class ConsoleServer implements CommandSender {

    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<String, PluginCommand> commands = new HashMap<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final PluginManager pluginManager = new PluginManager();
    private final Map<String, World> worlds = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final JavaPlugin plugin;
    private boolean realTime;
    private long waitTicks;
    private boolean running = true;

    /** Loads the plugin whose plugin.yml the class loader serves, with plugins/NAME as its folder. */
    @SuppressWarnings("unchecked")
    public ConsoleServer(ClassLoader loader, File pluginsFolder) throws IOException, ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, entry) -> {
            PluginCommand command = new PluginCommand(name, (String) entry.get("usage"));
            commands.put(name, command);
            for (Object alias : (List<Object>) entry.getOrDefault("aliases", List.of())) {
                commands.put(alias.toString().toLowerCase(Locale.ROOT), command);
            }
        });
        ((Map<String, Map<String, Object>>) description.get("permissions")).forEach((node, entry) -> {
            // Only nodes whose default is literally true are handed to every player here; Bukkit
            // also accepts defaults such as op and not op, which this stub skips.
            if (Boolean.TRUE.equals(entry.get("default"))) defaultPermissions.add(node);
        });
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(pluginsFolder, name));
        System.out.println("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
    }

    /** Runs one typed line. A wait runs its ticks at once, unless the server runs in real time. */
    public void type(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "join" -> {
                World world = worlds.computeIfAbsent(words.length > 2 ? words[2] : "world", World::new);
                double[] xyz = words.length > 5 ? coordinates(words, 3) : new double[]{0, 64, 0};
                Player player = new Player(words[1], new Location(world, xyz[0], xyz[1], xyz[2]), defaultPermissions);
                players.put(words[1].toLowerCase(Locale.ROOT), player);
                System.out.println(words[1] + " joined " + player.getLocation());
            }
            case "op" -> player(words[1]).setOp(true);
            case "move" -> {
                Player player = player(words[1]);
                double[] xyz = coordinates(words, 2);
                Location to = new Location(player.getWorld(), xyz[0], xyz[1], xyz[2]);
                // As on the real server, the player already stands at the new spot when the event fires.
                player.teleportAsync(to);
                pluginManager.callEvent(new PlayerMoveEvent(player, to));
            }
            case "die" -> pluginManager.callEvent(new PlayerDeathEvent(player(words[1])));
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                players.remove(words[1].toLowerCase(Locale.ROOT));
                System.out.println(words[1] + " left");
            }
            case "wait" -> {
                long ticks = Math.round(Double.parseDouble(words[1]) * 20);
                if (realTime) {
                    waitTicks = ticks;
                } else {
                    for (long i = 0; i < ticks; i++) scheduler.tick();
                }
            }
            case "stop" -> {
                plugin.onDisable();
                running = false;
            }
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) {
                    System.out.println("Unknown line: " + line);
                    return;
                }
                CommandSender sender = words[0].equalsIgnoreCase("console") ? this : player(words[0]);
                dispatch(sender, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
            }
        }
    }

    private void dispatch(CommandSender sender, String label, String[] args) {
        PluginCommand command = commands.get(label.toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command: /" + label);
        } else if (!command.getExecutor().onCommand(sender, command, label, args)) {
            sender.sendMessage(command.getUsage().replace("<command>", label));
        }
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("No player online named " + name);
        return player;
    }

    private static double[] coordinates(String[] words, int from) {
        return Arrays.stream(words, from, from + 3).mapToDouble(Double::parseDouble).toArray();
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        System.out.println("[CONSOLE] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** Usage: java -jar paper-standin.jar PLUGIN.jar, then type lines; the end of input stops the server. */
    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()},
                ConsoleServer.class.getClassLoader());
        ConsoleServer server = new ConsoleServer(loader, new File("plugins"));
        server.realTime = true;
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (server.running) {
            server.scheduler.tick();
            if (server.waitTicks > 0) {
                server.waitTicks--;
            } else {
                for (String line = lines.poll(); line != null && server.running; line = lines.poll()) {
                    try {
                        server.type(line);
                    } catch (RuntimeException e) {
                        System.out.println("Error: " + e.getMessage());
                    }
                    if (server.waitTicks > 0) break;
                }
            }
            next += 50_000_000L;
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
    }
}
