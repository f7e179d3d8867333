// Stand-in for the maker's performance monitor (com.space.common.performance.IMonitorConfig): only the members this project implements.
package com.space.common.performance;

import java.util.List;
import java.util.Map;

/** What the host gives the performance monitor: methods to watch and a sink for measurements. */
public interface IMonitorConfig {
    List<String> getMonitorMethodList();

    void recordUsage(String key, Map<?, ?> perfData);
}
