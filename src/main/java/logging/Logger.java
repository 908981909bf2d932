package logging;

import android.util.Log;

/**
 * The app's one logger: debug messages are formatted with String.format and written to the log.
 */
public final class Logger {

    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public void debug(String format, Object... args) {
        // Every message goes through String.format, so a literal percent sign must be written %%.
        Log.d("PixelColoring", String.format(format, args));
    }
}
