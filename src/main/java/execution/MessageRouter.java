package execution;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.function.Consumer;

/**
 * Delivers each message at once to the subscribers of its kind, in the order they subscribed.
 */
public class MessageRouter {
    private static final MessageRouter _instance = new MessageRouter();

    private final EnumMap<Message.Kind, ArrayList<Consumer<Message>>> _subscribers = new EnumMap<>(Message.Kind.class);

    public static MessageRouter getInstance() { return _instance; }

    public Message prepare(Message.Kind kind) { return new Message(kind, this); }

    public void Subscribe(Message.Kind kind, Consumer<Message> handler) {
        _subscribers.computeIfAbsent(kind, k -> new ArrayList<>()).add(handler);
    }

    /**
     * Drops every subscription; the robot does this each round, before the new round's parts
     * subscribe.
     */
    public void Clear() { _subscribers.clear(); }

    public void Send(Message message) {
        final ArrayList<Consumer<Message>> handlers = _subscribers.get(message.type);
        if (handlers == null) return;

        // By index, so a handler may subscribe more while the message is delivered.
        for (int i = 0; i < handlers.size(); i++) handlers.get(i).accept(message);
    }
}
