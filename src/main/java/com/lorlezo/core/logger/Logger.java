package com.lorlezo.core.logger;

/**
 * <pre>
 * <b>abstract class Logger</b>
 * Implement this to define log used in the application
 * </pre>
 *
 */
public abstract class Logger {

    /**
     * log factory. default value is used if not set
     */
    private static LogFactory factory;

    /**
     * use this to provide your own Log Factory.
     */
    @SuppressWarnings("unused")
    public void setLogFactory(LogFactory factory) {
        // Sets the shared static factory for all loggers. Loggers created earlier keep the factory
        // that made them, so set it before the first getLogger call.
        Logger.factory = factory;
    }

    /**
     * <pre>
     * <b>static final Logger getLogger(Class<?> clazz)</b>
     *
     * </pre>
     *
     * @param clazz class
     * @return {@link Logger} logger
     */
    public static final Logger getLogger(Class<?> clazz) {
        // if factory is null that means no log factory provided. so default
        // implementation is used
        if (factory == null) {
            // The default is installed lazily on first use, and the warning below is logged only
            // that once.
            factory = new AndroidLogFactory();
            factory.create(LogFactory.class)
                    .warn(" default factory is not set so all log messages will be directed to stout or sterr");
        }
        // A new Logger is created on every call; callers usually keep it in a static field.
        return factory.create(clazz);
    }

    public abstract boolean isDebugEnabled();

    public abstract void debug(Object log);

    public abstract boolean isInfoEnabled();

    public abstract void info(Object log);

    public abstract boolean isErrorEnabled();

    public abstract void error(Object log);

    public abstract void error(Object log, Throwable throwable);

    public abstract boolean isWarnEnabled();

    public abstract void warn(Object log);

    public abstract boolean isTraceEnabled();

    public abstract void trace(Object log);

    @SuppressWarnings("unused")
    public interface LogFactory {
        Logger create(Class<?> clazz);
    }
}
