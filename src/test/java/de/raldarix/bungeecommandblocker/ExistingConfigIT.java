/*
 * Writes edited config.yml and commands.yml into the plugin's data folder before the first start,
 * then checks that the plugin uses them and leaves them unchanged. The plugin loads its prefix,
 * blocked message and command list from these files.
 */
package de.raldarix.bungeecommandblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInProxy;

/**
 * A later start, with config.yml and commands.yml edited by hand.
 */
public class ExistingConfigIT {

	@ClassRule
	public static TemporaryFolder plugins = new TemporaryFolder();

	@Test
	public void enableKeepsEditedFiles() throws Exception {
		String config = "settings:\n  prefix: '&1[CB] '\nmessages:\n  blockedmsg: '&4No'\n  helpmsg: h\n"
				+ "  commandalreadyadded: a\n  added: a\n  removed: r\n  notcontains: n\n";
		String commands = "commands:\n- bar\n";
		File folder = plugins.newFolder("BungeeCommandBlocker");
		Files.write(new File(folder, "config.yml").toPath(), config.getBytes("UTF-8"));
		Files.write(new File(folder, "commands.yml").toPath(), commands.getBytes("UTF-8"));

		// Uses the jar-copying helper of BungeeCommandBlockerIT on this class's own folder.
		StandInProxy proxy = BungeeCommandBlockerIT.start(plugins.getRoot());
		List<String> sent = new ArrayList<>();
		ProxiedPlayer guest = StandInProxy.player("guest", sent);
		proxy.chat(guest, "/bar");
		// '/plugins' passes because the edited list holds only bar. The one message comes from
		// '/bar', built from the edited prefix and blockedmsg.
		assertTrue(proxy.chat(guest, "/plugins"));
		assertEquals(Arrays.asList("§1[CB] §4No"), sent);
		assertEquals(config, BungeeCommandBlockerIT.read(new File(folder, "config.yml")));
		assertEquals(commands, BungeeCommandBlockerIT.read(new File(folder, "commands.yml")));
	}
}
