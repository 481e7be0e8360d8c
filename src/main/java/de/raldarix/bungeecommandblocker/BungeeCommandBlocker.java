/*
 * Plugin entry point that registers the /bcb admin command and the chat listener, then prepares
 * two YAML files in the plugin data folder. config.yml supplies the prefix and message texts,
 * which are colour-translated here and kept in public fields that the command and listener read
 * when they reply. commands.yml holds the blocked command list. It is only created here; the
 * command and listener load it from disk each time they run.
 */
package de.raldarix.bungeecommandblocker;

import de.raldarix.bungeecommandblocker.commands.BCBCommand;
import de.raldarix.bungeecommandblocker.listener.ChatListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BungeeCommandBlocker extends Plugin {

	/**
	 * Each message field holds the translated prefix followed by its own translated text, while
	 * prefix holds the prefix alone. For example "&3[BungeeCommandBlocker] &6" keeps its text but
	 * has each valid & code turned into a section-sign colour code.
	 */
	public String prefix;
	public String blocked;
	public String helpmsg;
	public String alreadyadded;
	public String added;
	public String removed;
	public String notcontains;

	@Override
	public void onEnable() {
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new BCBCommand(this));
		getProxy().getPluginManager().registerListener(this, new ChatListener(this));

		try {
			// mkdir creates only the last folder level. The check is repeated in the second try
			// block so each block can run on its own.
			if (!this.getDataFolder().exists()) {
				this.getDataFolder().mkdir();
			}
			File file = new File(getDataFolder().getPath(), "config.yml");

			// A missing config is created empty, filled with defaults and saved, then the values
			// are read back from that in-memory config. This gives the same results as the branch
			// that loads an existing file.
			if (!file.exists()) {
				file.createNewFile();
				Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				config.set("settings.prefix", "&3[BungeeCommandBlocker] &6");
				config.set("messages.blockedmsg", "&cYou are not allowed to run this command.");
				config.set("messages.helpmsg", "&6/bcb <add/remove> <command>");
				config.set("messages.commandalreadyadded", "&cThis command is already added.");
				config.set("messages.added", "&6Command has been &aadded");
				config.set("messages.removed", "&6Command has been &cremoved");
				config.set("messages.notcontains", "&cThe list does not contain this command.");
				System.out.println("[BungeeCommandBlocker] Config created");
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
				prefix = ChatColor.translateAlternateColorCodes('&', config.getString("settings.prefix"));
				blocked = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.blockedmsg"));
				helpmsg = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.helpmsg"));
				alreadyadded = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.commandalreadyadded"));
				added = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.added"));
				removed = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.removed"));
				notcontains = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.notcontains"));
			} else {
				// An existing config is used as it stands: keys missing from it are not added back
				// with defaults here.
				Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				prefix = ChatColor.translateAlternateColorCodes('&', config.getString("settings.prefix"));
				blocked = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.blockedmsg"));
				helpmsg = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.helpmsg"));
				alreadyadded = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.commandalreadyadded"));
				added = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.added"));
				removed = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.removed"));
				notcontains = prefix + ChatColor.translateAlternateColorCodes('&', config.getString("messages.notcontains"));
				System.out.println("[BungeeCommandBlocker] Config loaded");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			if (!this.getDataFolder().exists()) {
				this.getDataFolder().mkdir();
			}
			File file = new File(getDataFolder().getPath(), "commands.yml");

			// commands.yml is only seeded when absent, so entries edited through /bcb survive
			// restarts.
			if (!file.exists()) {
				file.createNewFile();
				Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				List<String> list = config.getStringList("commands");
				// Entries are stored lower case and without the leading slash, which is the form
				// ChatListener compares against.
				list.add("plugins");
				list.add("?");
				config.set("commands", list);
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
