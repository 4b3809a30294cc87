package stub.server;

/**
 * Stand-in server part: one module's endpoints. StubServer loads each class it names in
 * StubServer.MODULES (skipping absent ones), makes one instance with the no-arg constructor and
 * calls register; the instance holds the module's state.
 */
public interface Routes {
    void register(StubServer server);
}
