/*
 * Tests a triggerable polling scheduler through DynamicConfiguration with a stub source that
 * counts polls and can be made to throw: triggerNow must not poll before polling starts, a failed
 * poll must not block later ones, and timed polling must keep running.
 */
package oblalio;

import com.netflix.config.*;
import java.util.*;
import org.junit.Test;

import static org.junit.Assert.*;

public class TriggerableFixedDelayPollingSchedulerTest {

    final Map<String, Object> values = new HashMap<>();
    volatile int polls;
    volatile boolean failing;
    /**
     * Copies the map so each result is a snapshot; while failing is set, the poll is counted and
     * then throws.
     */
    final PolledConfigurationSource source = (initial, checkPoint) -> {
        polls++;
        if (failing) throw new Exception("down");
        return PollResult.createFull(new HashMap<>(values));
    };

    @Test
    public void triggerNowPollsOnlyAfterStartAndSurvivesFailedPolls() {
        TriggerableFixedDelayPollingScheduler scheduler = new TriggerableFixedDelayPollingScheduler(3600000, 3600000, false);
        scheduler.triggerNow();
        assertEquals(0, polls);
        DynamicConfiguration config = new DynamicConfiguration(source, scheduler);
        values.put("k", "1");
        failing = true;
        // This poll throws, and the next trigger must still load k.
        scheduler.triggerNow();
        failing = false;
        scheduler.triggerNow();
        assertEquals("1", config.getString("k"));
    }

    @Test
    public void fixedDelayPollingStillRuns() throws Exception {
        TriggerableFixedDelayPollingScheduler scheduler = new TriggerableFixedDelayPollingScheduler(10, 10, false);
        new DynamicConfiguration(source, scheduler);
        // Waits at most about five seconds (500 × 10 ms) for three polls.
        for (int i = 0; i < 500 && polls < 3; i++) Thread.sleep(10);
        scheduler.stop();
        assertTrue(polls >= 3);
    }
}
