// Stand-in for NeoForge's net.neoforged.fml.InterModComms (the loader is not available here).
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Messages between mods: a mod sends to another mod's id during enqueue, and the loader keeps
 * them until the receiving mod (here the launcher, which plays the receiver) reads them back.
 */
public final class InterModComms {
    private static final Map<String, ConcurrentLinkedQueue<IMCMessage>> QUEUES = new ConcurrentHashMap<>();

    private InterModComms() {
    }

    /** One message: the mod it is for, what it asks (the method) and its payload. */
    public record IMCMessage(String modId, String method, Supplier<?> messageSupplier) {
    }

    /** Queues a message for {@code modId}; the payload is built only when the receiver asks for it. */
    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        QUEUES.computeIfAbsent(modId, unused -> new ConcurrentLinkedQueue<>()).add(new IMCMessage(modId, method, thing));
        return true;
    }

    /** Takes the messages waiting for {@code modId}, in the order they were sent; each is handed out once. */
    public static Stream<IMCMessage> getMessages(String modId) {
        ConcurrentLinkedQueue<IMCMessage> queue = QUEUES.getOrDefault(modId, new ConcurrentLinkedQueue<>());
        List<IMCMessage> taken = new ArrayList<>();
        for (IMCMessage message; (message = queue.poll()) != null; ) {
            taken.add(message);
        }
        return taken.stream();
    }
}
