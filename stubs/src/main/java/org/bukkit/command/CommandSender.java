// Stand-in for Paper's CommandSender: who types a command and receives messages.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public interface CommandSender {
    void sendMessage(String message);

    /** A component arrives as the plain text that its reader sees. */
    default void sendMessage(Component message) { sendMessage(PlainTextComponentSerializer.plainText().serialize(message)); }
}
