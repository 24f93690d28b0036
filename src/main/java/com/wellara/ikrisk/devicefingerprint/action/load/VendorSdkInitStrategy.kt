/*
 * Installs the collection agents, then loads each installed agent with its own settings taken from
 * the remote config's sdk_list. Installation runs before sdk_list is checked, so agents are
 * installed even when the remote config is unusable. Each agent is parsed and loaded on its own,
 * so a failure with one agent is reported and skipped without stopping the others. Every outcome
 * is reported through the optional listeners; a null listener silently ignores that kind of
 * result.
 */
package com.wellara.ikrisk.devicefingerprint.action.load

import android.content.Context

import com.wellara.ikrisk.devicefingerprint.model.RiskServiceRemoteConfig

import risk.sdk.core.fingerprint.agent.CollectAgent
import risk.sdk.core.fingerprint.config.SdkRemoteConfig
import risk.sdk.core.fingerprint.install.handle.VendorSdkHandle
import risk.sdk.core.fingerprint.log.DeviceFingerprintLogger

open class VendorSdkInitStrategy(private val installStrategy: VendorSdkHandle) {

    fun loadVendorSdks(
        context: Context,
        remoteConfig: RiskServiceRemoteConfig,
        onInstalledListener: ((agentName: String, agent: CollectAgent) -> Unit)?,
        onLoadedListener: ((CollectAgent, SdkRemoteConfig, msg: String?) -> Unit)?,
        onFailedListener: ((msgTag: String?, msg: String?) -> Unit)?
    ) {

        DeviceFingerprintLogger.log("装载指纹信息采集插件")

        installStrategy.install(context, onInstalledListener)

        DeviceFingerprintLogger.log("拉取动态的风控配置")

        val sdkRemoteConfigs = remoteConfig.data?.sdk_list
        // When either data or sdk_list is missing, no agent is loaded, and the failure is reported
        // once with a null tag instead of an agent name.
        if (sdkRemoteConfigs == null) {
            onFailedListener?.invoke(null, "风控远程配置: 动态配置解析失败, 无法加载任何sdk remoteConfig=${remoteConfig.data?.sdk_list?.keys}")
            return
        }

        installStrategy.agents.values.forEach { agent ->

            val sdkRemoteConfig = agent.parseConfig(sdkRemoteConfigs)
            // A failed parse only skips this agent; the loop continues with the next one.
            if (sdkRemoteConfig == null) {
                onFailedListener?.invoke(agent.name, "无法解析远程配置, 进而无法完成加载")
                return@forEach
            }

            DeviceFingerprintLogger.log("正在加载 ${agent.name}")

            loadVendorSdk(context, agent, sdkRemoteConfig, onLoadedListener, onFailedListener)
        }
    }

    private fun loadVendorSdk(
        context: Context,
        agent: CollectAgent,
        sdkRemoteConfig: SdkRemoteConfig,
        onLoadedListener: ((CollectAgent, SdkRemoteConfig, msg: String?) -> Unit)?,
        onFailedListener: ((msgTag: String?, msg: String?) -> Unit)?
    ) {

        // The agent reports asynchronously through this callback, and isSuccess decides which
        // listener runs. A failure message carries the config name plus msg, or "no msg" when msg
        // is null.
        agent.load(context, sdkRemoteConfig) { isSuccess: Boolean, msg: String? ->
            if (isSuccess) {
                onLoadedListener?.invoke(agent, sdkRemoteConfig, msg)
            } else {
                onFailedListener?.invoke(agent.name, "风控远程开关=${sdkRemoteConfig.name}, msg = ${msg ?: "no msg"}")
            }
        }
    }
}
