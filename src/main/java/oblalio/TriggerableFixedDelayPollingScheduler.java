/*
 * Keeps the last polling task handed to the fixed-delay scheduler so callers can run one poll
 * immediately, outside the regular delay.
 */
package oblalio;

import com.netflix.config.FixedDelayPollingScheduler;

import java.util.concurrent.atomic.AtomicReference;

public class TriggerableFixedDelayPollingScheduler extends FixedDelayPollingScheduler {

    /**
     * Stays null until schedule is called, so triggerNow does nothing before then.
     */
    private final AtomicReference<Runnable> runnerReference = new AtomicReference<Runnable>(null);

    public TriggerableFixedDelayPollingScheduler() {
        super();
    }

    public TriggerableFixedDelayPollingScheduler(int initialDelayMillis, int delayMillis, boolean ignoreDeletesFromSource) {
        super(initialDelayMillis, delayMillis, ignoreDeletesFromSource);
    }

    @Override
    synchronized protected void schedule(Runnable runnable) {
        // Stored before delegating so triggerNow runs the same task the base class schedules.
        runnerReference.set(runnable);
        super.schedule(runnable);
    }

    public void triggerNow() {
        final Runnable runnable = runnerReference.get();
        if (runnable == null) {
            return;
        }
        // Runs synchronously on the caller's thread.
        try {
            runnable.run();
        } catch (Throwable e) {
            // Errors from a manually triggered poll are ignored
        }
    }

}
