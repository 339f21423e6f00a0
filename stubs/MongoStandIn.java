package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Stand-in for a MongoDB server: mongo-java-server's in-memory backend, bound to 127.0.0.1.
 * Nothing is kept once it stops. Usage: MongoStandIn [port], 27017 by default.
 */
public class MongoStandIn {

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
    }

    /** Port 0 takes a free port: ask the returned server's getLocalAddress() which. */
    public static MongoServer start(int port) {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return server;
    }
}
