/*
 * Handles /bcb add and /bcb remove, which edit the blocked list in commands.yml. Each call reloads
 * the file to check membership. A change reloads it again, edits the list, saves it and replies
 * with a message prepared at enable. Any other argument shape gets the help text.
 */
package de.raldarix.bungeecommandblocker.commands;

import de.raldarix.bungeecommandblocker.BungeeCommandBlocker;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BCBCommand extends Command {

	private BungeeCommandBlocker bcb;
	/**
	 * Refilled from disk at the start of every execute, so it never carries entries over between
	 * calls.
	 */
	private List<String> list;

	public BCBCommand(BungeeCommandBlocker bcb) {
		// Registered as /bcb with the alias /bungeecommandblocker and gated by the bcb.admin
		// permission.
		super("bcb", "bcb.admin", "bungeecommandblocker");

		this.bcb = bcb;
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		File file = new File(bcb.getDataFolder().getPath(), "commands.yml");
		try {
			Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
			list = config.getStringList("commands");
		} catch (IOException e) {
			e.printStackTrace();
			// If reading fails the sender gets no reply at all.
			return;
		}
		if (args.length == 0 || args.length == 1) {
			sender.sendMessage(TextComponent.fromLegacyText(bcb.helpmsg));
		} else if (args.length == 2) {
			if (args[0].equalsIgnoreCase("add")) {
				// Input is normalised to match stored entries: "/bcb add /Plugins" stores
				// "plugins".
				String command = args[1].toLowerCase();

				if (command.startsWith("/")) {
					command = command.substring(1);
				}
				if (list.contains(command)) {
					sender.sendMessage(TextComponent.fromLegacyText(bcb.alreadyadded));
				} else {
					try {
						// The file is read again before writing, so the save is based on its
						// current content rather than the copy used for the membership check.
						Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
						list = config.getStringList("commands");
						list.add(command);
						config.set("commands", list);
						ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
						sender.sendMessage(TextComponent.fromLegacyText(bcb.added));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (args[0].equalsIgnoreCase("remove")) {
				String command = args[1].toLowerCase();

				if (command.startsWith("/")) {
					command = command.substring(1);
				}
				if (!list.contains(command)) {
					sender.sendMessage(TextComponent.fromLegacyText(bcb.notcontains));
				} else {
					try {
						Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
						list = config.getStringList("commands");
						// remove(Object) drops only the first equal entry.
						list.remove(command);
						config.set("commands", list);
						ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, file);
						sender.sendMessage(TextComponent.fromLegacyText(bcb.removed));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				sender.sendMessage(TextComponent.fromLegacyText(bcb.helpmsg));
			}
		} else {
			// More than two arguments, like fewer than two, only show the help text.
			sender.sendMessage(TextComponent.fromLegacyText(bcb.helpmsg));
		}
	}
}
