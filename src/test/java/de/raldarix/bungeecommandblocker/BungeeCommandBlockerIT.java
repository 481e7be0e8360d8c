/*
 * Starts the proxy once for the class with the built plugin jar in an empty temporary plugins
 * folder, then checks the files the plugin creates and the chat of an admin, a guest and a
 * bypassing player. The proxy and the files are static and shared, so commands added or removed by
 * one test stay for the next. The assertions hold in any test order.
 */
package de.raldarix.bungeecommandblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInProxy;

/**
 * A first start of the proxy with the built jar in an empty plugins folder.
 */
public class BungeeCommandBlockerIT {

	static final String PREFIX = "§3[BungeeCommandBlocker] ";
	static final String BLOCKED = PREFIX + "§cYou are not allowed to run this command.";
	static final String HELP = PREFIX + "§6/bcb <add/remove> <command>";

	@ClassRule
	public static TemporaryFolder plugins = new TemporaryFolder();
	static StandInProxy proxy;
	static String createdConfig;
	static List<String> createdCommands;

	/**
	 * JUnit makes a new instance for each test method, so every test starts with an empty list
	 * that collects, in send order, the messages of all its players.
	 */
	final List<String> sent = new ArrayList<>();
	/**
	 * Only admin holds bcb.admin, which /bcb accepts; guest holds nothing, so its /bcb gets
	 * no_permission.
	 */
	final ProxiedPlayer admin = StandInProxy.player("admin", sent, "bcb.admin");
	final ProxiedPlayer guest = StandInProxy.player("guest", sent);

	@BeforeClass
	public static void start() throws IOException {
		proxy = start(plugins.getRoot());
		// Read before any test runs, so enableCreatesDefaultFiles sees the files as the first
		// enable wrote them.
		createdConfig = read(file("config.yml"));
		createdCommands = commands();
	}

	static StandInProxy start(File plugins) throws IOException {
		// Needs the packaged jar at target/BungeeCommandBlocker.jar, and Files.copy throws if the
		// jar is missing or the folder already has one.
		Files.copy(new File("target/BungeeCommandBlocker.jar").toPath(), new File(plugins, "BungeeCommandBlocker.jar").toPath());
		return new StandInProxy(plugins);
	}

	static File file(String name) {
		return new File(plugins.getRoot(), "BungeeCommandBlocker/" + name);
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static List<String> commands() throws IOException {
		// Reloads commands.yml from disk on each call, so a check passes only after the plugin has
		// saved the change.
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file("commands.yml")).getStringList("commands");
	}

	@Test
	public void enableCreatesDefaultFiles() {
		assertEquals("settings:\n"
				+ "  prefix: '&3[BungeeCommandBlocker] &6'\n"
				+ "messages:\n"
				+ "  blockedmsg: '&cYou are not allowed to run this command.'\n"
				+ "  helpmsg: '&6/bcb <add/remove> <command>'\n"
				+ "  commandalreadyadded: '&cThis command is already added.'\n"
				+ "  added: '&6Command has been &aadded'\n"
				+ "  removed: '&6Command has been &cremoved'\n"
				+ "  notcontains: '&cThe list does not contain this command.'\n", createdConfig);
		assertEquals(Arrays.asList("plugins", "?"), createdCommands);
	}

	@Test
	public void blocksListedCommandsUnlessBypassed() {
		// Matching ignores case and checks only the first word. '/Plugins list' is blocked as
		// plugins, while 'plugins' with no slash is plain chat and passes.
		assertFalse(proxy.chat(guest, "/Plugins list"));
		assertEquals(Arrays.asList(BLOCKED), sent);
		assertTrue(proxy.chat(guest, "/bar"));
		assertTrue(proxy.chat(guest, "plugins"));
		assertTrue(proxy.chat(StandInProxy.player("mod", sent, "bcb.bypass"), "/plugins"));
		// The bypassing player's '/plugins' added no message.
		assertEquals(1, sent.size());
	}

	@Test
	public void addBlocksTheCommand() throws IOException {
		// '/Foo' is stored as 'foo', so the later 'add foo' is a duplicate.
		proxy.chat(admin, "/bcb add /Foo");
		assertTrue(commands().contains("foo"));
		assertFalse(proxy.chat(guest, "/foo"));
		proxy.chat(admin, "/bcb add foo");
		assertEquals(Arrays.asList(PREFIX + "§6Command has been §aadded", BLOCKED, PREFIX + "§cThis command is already added."), sent);
	}

	@Test
	public void removeLetsTheCommandPass() throws IOException {
		proxy.chat(admin, "/bcb remove ?");
		assertFalse(commands().contains("?"));
		assertTrue(proxy.chat(guest, "/?"));
		proxy.chat(admin, "/bcb remove ?");
		assertEquals(Arrays.asList(PREFIX + "§6Command has been §cremoved", PREFIX + "§cThe list does not contain this command."), sent);
	}

	@Test
	public void otherUsesGetHelpOrNoPermission() throws IOException {
		List<String> before = commands();
		proxy.chat(admin, "/bcb");
		// A wrong subcommand, too few or too many arguments, and the alias all give help and leave
		// commands.yml unchanged.
		proxy.chat(admin, "/bcb list foo");
		proxy.chat(admin, "/bcb add foo bar");
		proxy.chat(admin, "/bungeecommandblocker");
		proxy.chat(guest, "/bcb add x");
		// Guest's line is the permission answer of the PluginManager, and
		// StandInProxy.getTranslation returns the key unchanged.
		assertEquals(Arrays.asList(HELP, HELP, HELP, HELP, "no_permission"), sent);
		assertEquals(before, commands());
	}
}
