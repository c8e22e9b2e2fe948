package execution;

/**
 * A part that talks through the message router: Initialize subscribes its handlers.
 */
public interface INotifiable {
    MessageRouter router = MessageRouter.getInstance();

    void Initialize();
}
