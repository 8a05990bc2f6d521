package com.pelbedor.scope.logger;

import com.pelbedor.scope.settings.ScopeSettingsResolver;
import com.pelbedor.scope.utils.props.SystemProps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes to one file per run in the JVM temp directory, named after the agent id. Messages below
 * SCOPE_LOGGER_LEVEL are dropped (unset: all are kept). If the file cannot be opened, every message
 * is dropped and the path is null; nothing is thrown.
 */
public class FileScopeLogger implements ScopeLogger {
    private final ScopeLoggerLevel threshold;
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized log method.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private String logPathFile;
    private Writer writer;

    FileScopeLogger() {
        // The setting is cast to ScopeLoggerLevel; null means no threshold.
        threshold = (ScopeLoggerLevel) ScopeSettingsResolver.INSTANCE.get().getSetting("SCOPE_LOGGER_LEVEL");
        try {
            File file = new File(System.getProperty("java.io.tmpdir"), "scope-agent-" + SystemProps.AGENT_ID + ".log");
            // Opened in append mode, so another run with the same agent id adds to the same file.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            logPathFile = file.getAbsolutePath();
        } catch (Exception e) {
            // Writer and path stay null: messages are dropped.
        }
    }

    public String getLogPathFile() {
        return logPathFile;
    }

    @Override
    public void trace(String msg) {
        log(ScopeLoggerLevel.TRACE, msg);
    }

    @Override
    public void debug(String msg) {
        log(ScopeLoggerLevel.DEBUG, msg);
    }

    @Override
    public void info(String msg) {
        log(ScopeLoggerLevel.INFO, msg);
    }

    @Override
    public void warn(String msg) {
        log(ScopeLoggerLevel.WARN, msg);
    }

    @Override
    public void error(String msg) {
        log(ScopeLoggerLevel.ERROR, msg);
    }

    private synchronized void log(ScopeLoggerLevel level, String msg) {
        // Compared by ordinal: with threshold WARN, INFO (2) is below WARN (3) and is dropped.
        if (writer == null || (threshold != null && level.ordinal() < threshold.ordinal())) {
            return;
        }
        try {
            writer.write(dateFormat.format(new Date()) + " [" + level + "] [" + Thread.currentThread().getName() + "] " + msg + "\n");
            // Flushed per message, so the file stays current even if the JVM stops abruptly.
            writer.flush();
        } catch (IOException e) {
            // A failed write drops the message.
        }
    }
}
