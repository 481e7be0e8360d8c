/*
 * Stand-in for the BungeeCord proxy, which no registry serves; it is not the real proxy. It does the
 * proxy's part alone: it loads the plug-ins from a plugins folder with the API's own PluginManager
 * and passes players' chat through it. Every other member throws UnsupportedOperationException.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	private final Logger logger = Logger.getLogger("Proxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final File pluginsFolder;

	/**
	 * Loads and enables the plug-ins in the folder, as the proxy does at its start.
	 */
	public StandInProxy(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		ProxyServer.setInstance(this);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	/**
	 * A player with the given permissions; the legacy text of each message sent to it is added to
	 * messages.
	 */
	public static ProxiedPlayer player(String name, List<String> messages, String... permissions) {
		return (ProxiedPlayer) Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[] { ProxiedPlayer.class }, (proxy, method, args) -> {
			switch (method.getName()) {
				case "getName":
					return name;
				case "hasPermission":
					return Arrays.asList(permissions).contains(args[0]);
				case "sendMessage":
					Object message = args[0];
					String text = message instanceof BaseComponent[] ? BaseComponent.toLegacyText((BaseComponent[]) message)
							: message instanceof BaseComponent ? ((BaseComponent) message).toLegacyText() : (String) message;
					messages.add(text);
					System.out.println("[" + name + "] " + text);
					return null;
				default:
					throw new UnsupportedOperationException(method.toString());
			}
		});
	}

	/**
	 * Handles a chat message as the proxy does; returns true when it goes on to the server.
	 */
	public boolean chat(ProxiedPlayer player, String message) {
		// The event gets null as its receiver, where BungeeCord passes the player's server
		// connection.
		if (pluginManager.callEvent(new ChatEvent(player, null, message)).isCancelled()
				|| message.startsWith("/") && pluginManager.dispatchCommand(player, message.substring(1))) {
			return false;
		}
		System.out.println(player.getName() + " -> server: " + message);
		return true;
	}

	/**
	 * Arguments give players and their permissions, e.g. "admin=bcb.admin mod=bcb.bypass"; each line
	 * of standard input is "player message".
	 */
	public static void main(String[] args) throws Exception {
		Map<String, String[]> permissions = new HashMap<>();
		for (String arg : args) {
			String[] parts = arg.split("=", 2);
			permissions.put(parts[0], parts.length > 1 ? parts[1].split(",") : new String[0]);
		}
		StandInProxy proxy = new StandInProxy(new File("plugins"));
		Map<String, ProxiedPlayer> players = new HashMap<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] parts = line.split(" ", 2);
			if (parts.length == 2) {
				ProxiedPlayer player = players.computeIfAbsent(parts[0],
						name -> player(name, new ArrayList<>(), permissions.getOrDefault(name, new String[0])));
				proxy.chat(player, parts[1]);
			}
		}
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public File getPluginsFolder() {
		return pluginsFolder;
	}

	@Override
	public Collection<String> getDisabledCommands() {
		// No command counts as disabled here, while BungeeCord returns the disabled commands from
		// its config, and dispatchCommand skips those.
		return Collections.emptyList();
	}

	@Override
	public ProxyConfig getConfig() {
		// Only isLogCommands is answered, always with false. Every other getter throws, unlike
		// BungeeCord's full proxy config.
		return (ProxyConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProxyConfig.class }, (proxy, method, args) -> {
			if (method.getName().equals("isLogCommands")) {
				return false;
			}
			throw new UnsupportedOperationException(method.toString());
		});
	}

	@Override
	public String getTranslation(String name, Object... args) {
		// Gives the key back unchanged, so a missing permission reaches the player as the text
		// no_permission. BungeeCord looks the key up in its message bundle and formats it with
		// args.
		return name;
	}

	private static <T> T unsupported() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getName() {
		return unsupported();
	}

	@Override
	public String getVersion() {
		return unsupported();
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return unsupported();
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		return unsupported();
	}

	@Override
	public ProxiedPlayer getPlayer(UUID uuid) {
		return unsupported();
	}

	@Override
	public Map<String, ServerInfo> getServers() {
		return unsupported();
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		return unsupported();
	}

	@Override
	public ConfigurationAdapter getConfigurationAdapter() {
		return unsupported();
	}

	@Override
	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
		unsupported();
	}

	@Override
	public ReconnectHandler getReconnectHandler() {
		return unsupported();
	}

	@Override
	public void setReconnectHandler(ReconnectHandler handler) {
		unsupported();
	}

	@Override
	public void stop() {
		unsupported();
	}

	@Override
	public void stop(String reason) {
		unsupported();
	}

	@Override
	public void registerChannel(String channel) {
		unsupported();
	}

	@Override
	public void unregisterChannel(String channel) {
		unsupported();
	}

	@Override
	public Collection<String> getChannels() {
		return unsupported();
	}

	@Override
	public String getGameVersion() {
		return unsupported();
	}

	@Override
	public int getProtocolVersion() {
		return unsupported();
	}

	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		return unsupported();
	}

	@Override
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		return unsupported();
	}

	@Override
	public CommandSender getConsole() {
		return unsupported();
	}

	@Override
	public TaskScheduler getScheduler() {
		return unsupported();
	}

	@Override
	public int getOnlineCount() {
		return unsupported();
	}

	@Override
	public void broadcast(String message) {
		unsupported();
	}

	@Override
	public void broadcast(BaseComponent... message) {
		unsupported();
	}

	@Override
	public void broadcast(BaseComponent message) {
		unsupported();
	}

	@Override
	public Collection<ProxiedPlayer> matchPlayer(String name) {
		return unsupported();
	}

	@Override
	public Title createTitle() {
		return unsupported();
	}

	@Override
	public Unsafe unsafe() {
		return unsupported();
	}
}
