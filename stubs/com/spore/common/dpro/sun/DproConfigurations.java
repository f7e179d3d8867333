// Stand-in for the maker's keep-alive library (com.spore.common.dpro.sun.DproConfigurations): only the members this project calls.
package com.spore.common.dpro.sun;

/** Holds the process/service/receiver names handed to {@link DproApplication}; the stand-in only keeps them. */
public class DproConfigurations {
    private final DproConfiguration persistent;
    private final DproConfiguration daemon;
    private final DproConfiguration job;
    private final Object listener;

    public DproConfigurations(DproConfiguration persistent, DproConfiguration daemon, DproConfiguration job,
            Object listener) {
        this.persistent = persistent;
        this.daemon = daemon;
        this.job = job;
        this.listener = listener;
    }

    public DproConfigurations(DproConfiguration persistent, DproConfiguration daemon, DproConfiguration job) {
        this(persistent, daemon, job, null);
    }

    public static class DproConfiguration {
        private final String processName;
        private final String serviceName;
        private final String receiverName;

        public DproConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }

        public DproConfiguration(String processName, String serviceName) {
            this(processName, serviceName, null);
        }
    }
}
