/*
 * Session configurator that adds nothing of its own, passing the task runner, scheduler, config
 * listener, event sink and clock straight to SessionConfiguratorBase.
 */
package unnamed;

import ads_mobile_sdk.Clock;
import ads_mobile_sdk.ConfigListener;
import ads_mobile_sdk.Scheduler;
import ads_mobile_sdk.SessionConfiguratorBase;
import ads_mobile_sdk.TaskRunner;

public final class SessionConfigurator extends SessionConfiguratorBase {
    public SessionConfigurator(TaskRunner executor, Scheduler scheduler, ConfigListener configListener, EventSink events, Clock clock) {
        super(executor, scheduler, configListener, events, clock);
    }
}
