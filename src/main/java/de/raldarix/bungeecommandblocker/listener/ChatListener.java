/*
 * Cancels chat commands whose name is on the blocked list, unless the player holds bcb.bypass.
 * Only messages starting with a slash are checked. commands.yml is read on every such message, so
 * /bcb changes apply at once.
 */
package de.raldarix.bungeecommandblocker.listener;

import de.raldarix.bungeecommandblocker.BungeeCommandBlocker;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class ChatListener implements Listener {

	private BungeeCommandBlocker bcb;

	public ChatListener(BungeeCommandBlocker bcb) {
		this.bcb = bcb;
	}

	@EventHandler
	public void onChat(ChatEvent e) {
		ProxiedPlayer p = (ProxiedPlayer) e.getSender();

		if (!e.getMessage().startsWith("/")) {
			return;
		}
		if (p.hasPermission("bcb.bypass")) {
			return;
		}
		// The limit of 2 keeps any arguments in the second element. "/Plugins list" becomes
		// ["/plugins", "list"].
		String[] command = e.getMessage().toLowerCase().split(" ", 2);

		File file = new File(bcb.getDataFolder().getPath(), "commands.yml");
		List<String> list = null;
		try {
			Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
			list = config.getStringList("commands");
		} catch (IOException ex) {
			ex.printStackTrace();
			// A read failure lets the command through.
			return;
		}
		// Only the first word without its slash is compared, so "plugins" blocks "/plugins list"
		// but not "/pluginsx".
		if (list.contains(command[0].substring(1))) {
			p.sendMessage(TextComponent.fromLegacyText(bcb.blocked));
			e.setCancelled(true);
		}
	}
}
