/*
 * Stand-in for the BungeeCord proxy (net.md_5.bungee.BungeeCord), which no registry serves.
 * It is not the real proxy: there is no network. It loads the plug-ins in ./plugins through the real
 * PluginManager of bungeecord-api and plays the players, servers and console from typed lines:
 *   join NAME SERVER [PERMISSION...]   a player logs in ("*" grants every permission)
 *   NAME: TEXT                         the player types TEXT (chat, or a /command)
 *   quit NAME                          the player leaves
 *   ping                               a server list ping
 *   anything else                      a console command
 * What each one would see is printed, one line a message. End of input stops it.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.event.ServerConnectEvent;
import net.md_5.bungee.api.event.ServerDisconnectEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private static final String GAME_VERSION = "1.20.1";
    private static final int PROTOCOL_VERSION = 763;
    private static final int MAX_PLAYERS = 100;
    private static final Pattern CHAT = Pattern.compile("(\\S+): (.*)");

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
    private final Map<String, ProxiedPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<ProxiedPlayer, ServerInfo> connections = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "BungeeCord Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final CommandSender console = answer(CommandSender.class, (self, name, args) -> switch (name) {
        case "getName" -> "CONSOLE";
        case "hasPermission" -> true;
        case "sendMessage" -> show("[console]", args);
        default -> throw unsupported(name);
    });
    /**
     * Only the five-argument repeating schedule works here; every other TaskScheduler call throws,
     * unlike BungeeCord, which also runs one-shot and async tasks and cancels them.
     */
    private final TaskScheduler scheduler = answer(TaskScheduler.class, (self, name, args) -> switch (name + args.length) {
        case "schedule5" -> schedule((Plugin) args[0], (Runnable) args[1], (long) args[2], (long) args[3], (TimeUnit) args[4]);
        default -> throw unsupported(name);
    });
    private final ProxyConfig config = answer(ProxyConfig.class, (self, name, args) -> switch (name) {
        // Only isLogCommands answers (false); any other ProxyConfig getter throws, unlike
        // BungeeCord, which reads them from config.yml.
        case "isLogCommands" -> false;
        default -> throw unsupported(name);
    });
    private final PluginManager pluginManager;

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws Exception {
        BungeeCord proxy = new BungeeCord(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            proxy.type(line.trim());
        }
        proxy.stop();
    }

    public BungeeCord(String... serverNames) {
        ProxyServer.setInstance(this);
        logger.setUseParentHandlers(false);
        logger.addHandler(new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(LogRecord record) {
                StringWriter text = new StringWriter();
                text.append("[").append(record.getLevel().getName()).append("] ").append(ChatColor.stripColor(formatMessage(record)));
                if (record.getThrown() != null) {
                    text.append(System.lineSeparator());
                    record.getThrown().printStackTrace(new PrintWriter(text));
                }
                return text.append(System.lineSeparator()).toString();
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });
        for (String server : serverNames) {
            servers.put(server, answer(ServerInfo.class, (self, name, args) -> switch (name) {
                case "getName" -> server;
                case "getPlayers" -> playersOn((ServerInfo) self);
                default -> throw unsupported(name);
            }));
        }
        pluginManager = new PluginManager(this);
        getPluginsFolder().mkdirs();
        pluginManager.detectPlugins(getPluginsFolder());
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
        logger.info("Listening with servers " + servers.keySet() + "; type join, NAME: TEXT, quit, ping or a console command");
    }

    /** Carries out one typed line. */
    public void type(String line) {
        String[] words = line.split(" +");
        Matcher chat = CHAT.matcher(line);
        boolean chatting = chat.matches();
        if (line.isEmpty()) {
            return;
        } else if (words[0].equals("join") && words.length >= 3) {
            join(words[1], words[2], Arrays.asList(words).subList(3, words.length));
        } else if (line.equals("ping")) {
            ping();
        } else if (chatting || (words[0].equals("quit") && words.length == 2)) {
            String playerName = chatting ? chat.group(1) : words[1];
            ProxiedPlayer player = getPlayer(playerName);
            if (player == null) {
                console.sendMessage("No player " + playerName + " is online.");
            } else if (chatting) {
                chat(player, chat.group(2));
            } else {
                leave(player);
            }
        } else if (!pluginManager.dispatchCommand(console, line)) {
            console.sendMessage("Unknown command: " + words[0]);
        }
    }

    /**
     * A join fires only ServerConnectEvent here; BungeeCord fires LoginEvent and PostLoginEvent
     * before it.
     */
    private void join(String playerName, String serverName, List<String> permissions) {
        ServerInfo server = servers.get(serverName);
        if (server == null || getPlayer(playerName) != null) {
            console.sendMessage(server == null ? "No server " + serverName + "." : playerName + " is already online.");
            return;
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(StandardCharsets.UTF_8));
        ProxiedPlayer player = answer(ProxiedPlayer.class, (self, name, args) -> switch (name) {
            case "getName" -> playerName;
            case "getUniqueId" -> uuid;
            // A fixed 0, where BungeeCord reports the measured latency.
            case "getPing" -> 0;
            case "getLocale" -> null;
            case "getAddress" -> new InetSocketAddress(InetAddress.getLoopbackAddress(), 25565);
            case "getPendingConnection" -> answer(PendingConnection.class, (c, n, a) -> switch (n) {
                case "getVersion" -> PROTOCOL_VERSION;
                default -> throw unsupported(n);
            });
            case "getServer" -> connections.get(self) == null ? null : answer(Server.class, (c, n, a) -> switch (n) {
                case "getInfo" -> connections.get(self);
                default -> throw unsupported(n);
            });
            // Permissions come from the join line, "*" granting all; BungeeCord takes them from
            // the groups in config.yml.
            case "hasPermission" -> permissions.contains("*") || permissions.contains((String) args[0]);
            case "sendMessage" -> show("[" + playerName + "]", args);
            case "sendTitle" -> ((Title) args[0]).send((ProxiedPlayer) self);
            case "chat" -> show("[" + playerName + " to " + connections.get(self).getName() + "]", args);
            case "disconnect" -> {
                show("[" + playerName + " kicked]", args);
                leave((ProxiedPlayer) self);
                yield null;
            }
            case "connect" -> {
                if (args.length != 1 || !(args[0] instanceof ServerInfo)) {
                    throw unsupported(name);
                }
                // Only the one-argument ServerInfo form works, and the switch is finished before
                // connect returns; in BungeeCord the move happens later over the network.
                connect((ProxiedPlayer) self, (ServerInfo) args[0], ServerConnectEvent.Reason.PLUGIN);
                yield null;
            }
            default -> throw unsupported(name);
        });
        players.put(playerName.toLowerCase(Locale.ROOT), player);
        connect(player, server, ServerConnectEvent.Reason.JOIN_PROXY);
        if (!connections.containsKey(player)) {
            players.remove(playerName.toLowerCase(Locale.ROOT));
        }
    }

    private void connect(ProxiedPlayer player, ServerInfo target, ServerConnectEvent.Reason reason) {
        ServerConnectEvent event = pluginManager.callEvent(new ServerConnectEvent(player, target, reason, null));
        if (event.isCancelled() || getPlayer(player.getName()) != player) {
            return;
        }
        ServerInfo from = connections.put(player, event.getTarget());
        if (from != null) {
            pluginManager.callEvent(new ServerDisconnectEvent(player, from));
        }
        System.out.println("[" + player.getName() + " -> " + event.getTarget().getName() + "]");
    }

    private void chat(ProxiedPlayer player, String text) {
        ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer(), text));
        if (event.isCancelled() || getPlayer(player.getName()) != player) {
            return;
        }
        if (!event.getMessage().startsWith("/") || !pluginManager.dispatchCommand(player, event.getMessage().substring(1))) {
            player.chat(event.getMessage());
        }
    }

    private void leave(ProxiedPlayer player) {
        if (getPlayer(player.getName()) != player) {
            return;
        }
        if (connections.containsKey(player)) {
            pluginManager.callEvent(new ServerDisconnectEvent(player, connections.get(player)));
        }
        pluginManager.callEvent(new PlayerDisconnectEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        connections.remove(player);
    }

    private void ping() {
        ServerPing response = new ServerPing(new ServerPing.Protocol("BungeeCord " + GAME_VERSION, PROTOCOL_VERSION),
                new ServerPing.Players(MAX_PLAYERS, getOnlineCount(), null), "A BungeeCord stand-in", (String) null);
        PendingConnection connection = answer(PendingConnection.class, (self, name, args) -> switch (name) {
            case "getVersion" -> PROTOCOL_VERSION;
            default -> throw unsupported(name);
        });
        pluginManager.callEvent(new ProxyPingEvent(connection, response, (event, error) -> {
            ServerPing ping = event.getResponse();
            show("[ping]", new Object[]{ping.getDescriptionComponent()});
            show("[ping]", new Object[]{"players " + ping.getPlayers().getOnline() + "/" + ping.getPlayers().getMax()});
            show("[ping]", new Object[]{"version " + ping.getVersion().getName() + " (" + ping.getVersion().getProtocol() + ")"});
        }));
    }

    private ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        executor.scheduleAtFixedRate(() -> {
            try {
                task.run();
            } catch (RuntimeException ex) {
                logger.log(java.util.logging.Level.WARNING, "Task of " + owner.getDescription().getName() + " failed", ex);
            }
        }, delay, period, unit);
        // Every call on the returned task throws, so a plugin cannot cancel it, unlike with
        // BungeeCord's ScheduledTask.
        return answer(ScheduledTask.class, (self, name, args) -> {
            throw unsupported(name);
        });
    }

    private Collection<ProxiedPlayer> playersOn(ServerInfo server) {
        List<ProxiedPlayer> on = new ArrayList<>();
        for (ProxiedPlayer player : getPlayers()) {
            if (connections.get(player) == server) {
                on.add(player);
            }
        }
        return on;
    }

    /** Prints a message, given as a String, components or an array of either, one line a line, after the prefix. */
    private static Object show(String prefix, Object[] message) {
        StringBuilder text = new StringBuilder();
        for (Object part : message) {
            if (part instanceof Object[]) {
                for (Object each : (Object[]) part) {
                    text.append(plain(each));
                }
            } else {
                text.append(plain(part));
            }
        }
        for (String line : ChatColor.stripColor(text.toString()).split("\n", -1)) {
            System.out.println(prefix + " " + line);
        }
        return null;
    }

    /** The text of a String or component; a clickable part is followed by its click value. */
    private static String plain(Object message) {
        if (!(message instanceof BaseComponent)) {
            return String.valueOf(message);
        }
        BaseComponent component = (BaseComponent) message;
        StringBuilder text = new StringBuilder(component instanceof TextComponent ? ((TextComponent) component).getText() : component.toPlainText());
        if (component instanceof TextComponent && component.getExtra() != null) {
            for (BaseComponent extra : component.getExtra()) {
                text.append(plain(extra));
            }
        }
        if (component.getClickEvent() != null) {
            text.append(" <").append(component.getClickEvent().getValue()).append(">");
        }
        return text.toString();
    }

    private interface Answer {
        Object call(Object self, String name, Object[] args) throws Exception;
    }

    /** An object of an interface of which only the members that the answer knows are called. */
    private static <T> T answer(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> switch (method.getName()) {
            case "equals" -> self == args[0];
            case "hashCode" -> System.identityHashCode(self);
            case "toString" -> type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
            default -> answer.call(self, method.getName(), args == null ? new Object[0] : args);
        }));
    }

    private static UnsupportedOperationException unsupported(String member) {
        return new UnsupportedOperationException(member + " is not part of the BungeeCord stand-in");
    }

    @Override
    public String getName() {
        // Throws here, while BungeeCord returns "BungeeCord".
        throw unsupported("getName");
    }

    @Override
    public String getVersion() {
        throw unsupported("getVersion");
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Only no_permission has text here; BungeeCord looks up any key in its message bundle.
        if (!name.equals("no_permission")) {
            throw unsupported("getTranslation " + name);
        }
        return ChatColor.RED + "You may not use this command.";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        for (ProxiedPlayer player : getPlayers()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return servers;
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty here; BungeeCord returns the disabled_commands list of config.yml.
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public Title createTitle() {
        BaseComponent[][] lines = new BaseComponent[2][];
        return answer(Title.class, (self, name, args) -> switch (name) {
            case "title", "subTitle" -> {
                lines[name.equals("title") ? 0 : 1] = args[0] instanceof BaseComponent[] ? (BaseComponent[]) args[0] : new BaseComponent[]{(BaseComponent) args[0]};
                yield self;
            }
            case "send" -> {
                show("[" + ((ProxiedPlayer) args[0]).getName() + " title]", new Object[]{lines[0], " | ", lines[1]});
                yield self;
            }
            default -> throw unsupported(name);
        });
    }

    @Override
    public CommandSender getConsole() {
        // Throws here, unlike BungeeCord, which returns its console sender.
        throw unsupported("getConsole");
    }

    @Override
    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
        }
        // Only disables the plug-ins and stops the scheduler; BungeeCord also disconnects the
        // players and ends the process.
        executor.shutdownNow();
    }

    @Override
    public void stop(String reason) {
        throw unsupported("stop");
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        throw unsupported("getConfigurationAdapter");
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw unsupported("setConfigurationAdapter");
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        throw unsupported("getReconnectHandler");
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw unsupported("setReconnectHandler");
    }

    @Override
    public void registerChannel(String channel) {
        throw unsupported("registerChannel");
    }

    @Override
    public void unregisterChannel(String channel) {
        throw unsupported("unregisterChannel");
    }

    @Override
    public Collection<String> getChannels() {
        throw unsupported("getChannels");
    }

    @Override
    public String getGameVersion() {
        // Throws here; BungeeCord returns the game version it supports.
        throw unsupported("getGameVersion");
    }

    @Override
    public int getProtocolVersion() {
        throw unsupported("getProtocolVersion");
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        throw unsupported("constructServerInfo");
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw unsupported("constructServerInfo");
    }

    @Override
    public void broadcast(String message) {
        // Each broadcast overload throws here, while BungeeCord sends the message to all players
        // and the console.
        throw unsupported("broadcast");
    }

    @Override
    public void broadcast(BaseComponent... message) {
        throw unsupported("broadcast");
    }

    @Override
    public void broadcast(BaseComponent message) {
        throw unsupported("broadcast");
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String match) {
        // Throws here; BungeeCord returns the players whose names match or begin with the text.
        throw unsupported("matchPlayer");
    }
}
