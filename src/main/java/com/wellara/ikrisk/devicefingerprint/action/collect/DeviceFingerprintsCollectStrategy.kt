/*
 * Runs one initial fingerprint collection through a CollectAgent and reports its result to the
 * first-refresh callback. It then optionally schedules repeated collections on the given executor,
 * and reports those results to the later-refresh callback. The repeating schedule is set up from
 * inside the first collect callback, so it only exists once that first result has arrived. The
 * class keeps no state between calls other than the two callbacks.
 */
package com.wellara.ikrisk.devicefingerprint.action.collect

import android.text.TextUtils

import risk.sdk.core.fingerprint.agent.CollectAgent
import risk.sdk.core.fingerprint.log.DeviceFingerprintLogger

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class DeviceFingerprintsCollectStrategy(private val onFirstRefreshCallback: (String, String) -> Unit,
                                        private val onLatterRefreshCallback: (String, String) -> Unit,
) {

    private fun collectDeviceFingerprint(
        deviceFingerprintCollector: CollectAgent,
        refreshInterval: Long?,
        scheduledExecutorService: ScheduledExecutorService
    ) {
        DeviceFingerprintLogger.log("${deviceFingerprintCollector.name} 开始更新设备指纹")

        // Periodic refresh is scheduled inside this callback, so the first refresh period only
        // starts counting once the initial result is delivered.
        deviceFingerprintCollector.collect { agentName, content ->
            DeviceFingerprintLogger.log("$agentName 完成更新${if (TextUtils.isEmpty(content)) ", 内容为空!!" else ""}")
            // A null initial result is passed on as an empty string, while later refreshes drop
            // null results instead.
            onFirstRefreshCallback(agentName, content ?: "")

            schedulePeriodicRefresh(deviceFingerprintCollector, refreshInterval, scheduledExecutorService, onLatterRefreshCallback)
        }
    }

    private fun schedulePeriodicRefresh(
        collectAgent: CollectAgent,
        interval: Long?, scheduler: ScheduledExecutorService,
        onLatterCallback: (String, String) -> Unit
    ) {
        // A null, zero or negative interval disables refreshing. For example, interval=300 runs
        // collect every 300 seconds, with the first run 300 seconds after scheduling.
        if (interval != null && interval > 0) {
            DeviceFingerprintLogger.log("${collectAgent.name}开始周期性刷新，间隔${interval}s")
            scheduler.scheduleAtFixedRate({
                collectAgent.collect { name, content ->
                    if (content == null) {
                        DeviceFingerprintLogger.log("${name}刷新失败，内容为null")
                        // A null refresh result is only logged, so onLatterCallback never receives
                        // null, and the next scheduled run tries again.
                        return@collect
                    }
                    onLatterCallback(name, content)
                }
            }, interval, interval, TimeUnit.SECONDS)
        } else {
            DeviceFingerprintLogger.log("未配置正确的刷新周期，因此${collectAgent.name}将不会进行周期性刷新, 目前的配置: interval=${interval ?: "null"}")
        }
    }

    fun startCollection(deviceFingerprintCollector: CollectAgent,
                        refreshInterval: Long?,
                        scheduledExecutorService: ScheduledExecutorService,) {

        collectDeviceFingerprint(deviceFingerprintCollector, refreshInterval, scheduledExecutorService)
    }
}
