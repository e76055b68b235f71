import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs N numbered lines to the logger "events" and exits, so that the rolling policy's shutdown hook
 * ships the last file. Run: java -cp "target/classes:target/dependency/*" -Dlogback.configurationFile=... examples/LogEvents.java N
 */
public class LogEvents {

    public static void main(String[] args) {
        Logger events = LoggerFactory.getLogger("events");
        int count = Integer.parseInt(args[0]);
        for (int i = 1; i <= count; i++) {
            events.info("event {} of {}: the quick brown fox jumps over the lazy dog", i, count);
        }
        System.exit(0);
    }
}
