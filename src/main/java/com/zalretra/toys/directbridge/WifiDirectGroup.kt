/*
 * Creates and holds a Wi-Fi Direct group with this device as owner, and reports its lifecycle to a
 * Listener. start() saves the credentials, opens a P2P channel, registers a receiver for P2P state
 * and connection broadcasts, removes any existing group and then calls create, which retries BUSY
 * failures with growing delays. Connection broadcasts go to onConnectionChanged, which uses the
 * created and ready flags to fire onGroupReady once and onGroupLost once per loss. stop() cancels
 * pending retries, unregisters the receiver, removes the group and resets every flag.
 */
package com.zalretra.toys.directbridge

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.WifiP2pManager.ActionListener
import android.net.wifi.p2p.WifiP2pManager.Channel
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat

/**
 * The Wi-Fi Direct group this device owns; clients join it.
 */
internal class WifiDirectGroup(
    private val context: Context,
    private val listener: Listener,
) {
    /**
     * onGroupReady fires once per ready transition, while onClientsChanged can repeat with the
     * same list on every broadcast or refresh.
     */
    interface Listener {
        fun onGroupReady(ownerAddress: String)
        fun onClientsChanged(clients: List<GroupClient>)
        fun onGroupLost()
        fun onError(error: BridgeError)
    }

    /**
     * Null when the service is unavailable; start reports UNSUPPORTED in that case and creates
     * nothing.
     */
    private val manager = context.getSystemService(WifiP2pManager::class.java)
    /**
     * Runs the delayed create calls; stop clears everything it has queued.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The current channel, compared by identity in callbacks so that events from a channel
     * replaced or cleared by stop are ignored.
     */
    private var channel: Channel? = null
    private var receiverRegistered = false
    /**
     * Set only when createGroup succeeds; connection broadcasts before then are ignored.
     */
    private var created = false
    /**
     * True between onGroupReady and the next loss or error, so ready is reported only once.
     */
    private var ready = false

    /**
     * Kept so that create and its retries reuse the credentials given to start.
     */
    private var name = ""
    private var pass = ""

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            when (intent.action) {
                WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION -> {
                    // The default of -1 never matches DISABLED, and enabled transitions are not
                    // handled.
                    if (intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) ==
                        WifiP2pManager.WIFI_P2P_STATE_DISABLED
                    ) {
                        ready = false
                        listener.onError(BridgeError.WIFI_OFF)
                    }
                }
                WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {
                    val info = IntentCompat.getParcelableExtra(
                        intent, WifiP2pManager.EXTRA_WIFI_P2P_INFO, WifiP2pInfo::class.java,
                    )
                    val group = IntentCompat.getParcelableExtra(
                        intent, WifiP2pManager.EXTRA_WIFI_P2P_GROUP, WifiP2pGroup::class.java,
                    )
                    onConnectionChanged(info, group)
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun start(networkName: String, passphrase: String) {
        name = networkName
        pass = passphrase
        created = false
        val mgr = manager
        if (mgr == null) {
            listener.onError(BridgeError.UNSUPPORTED)
            return
        }

        // lateinit lets the lost-channel callback check that its own channel is still current, so
        // a dropped channel that start or stop has already replaced reports nothing.
        lateinit var ch: Channel
        ch = mgr.initialize(context, Looper.getMainLooper()) {
            // The framework dropped our channel.
            if (channel == ch) {
                ready = false
                listener.onError(BridgeError.LOST)
            }
        }
        // A channel left by a start without stop is closed once ours is current.
        val previous = channel
        channel = ch
        previous?.close()

        // Prevents a second registration when start is called again without stop.
        if (!receiverRegistered) {
            val filter = IntentFilter().apply {
                addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
            }
            ContextCompat.registerReceiver(
                context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED
            )
            receiverRegistered = true
        }

        // Remove any existing group, pause, then create ours.
        mgr.removeGroup(ch, object : ActionListener {
            // After removing a group, waits 500 ms before creating. A failed removal, for example
            // when there is no group, creates at once.
            override fun onSuccess() {
                handler.postDelayed({ create(0) }, 500)
            }
            override fun onFailure(reason: Int) = create(0)
        })
    }

    @SuppressLint("MissingPermission")
    private fun create(attempt: Int) {
        // A create that arrives after stop does nothing because the channel is null.
        val ch = channel ?: return
        val config = WifiP2pConfig.Builder()
            .setNetworkName(name)
            .setPassphrase(pass)
            .setGroupOperatingBand(WifiP2pConfig.GROUP_OWNER_BAND_AUTO)
            .enablePersistentMode(false)
            .build()
        try {
            manager!!.createGroup(ch, config, object : ActionListener {
                override fun onSuccess() {
                    created = true
                }

                override fun onFailure(reason: Int) {
                    // BUSY: wait and retry.
                    if (reason == WifiP2pManager.BUSY && attempt < 3) {
                        // Delays grow with the attempt: 1000, 2000 and 3000 ms. A BUSY result on
                        // attempt 3 reports BUSY, so createGroup is called at most four times.
                        handler.postDelayed({ create(attempt + 1) }, 1000L * (attempt + 1))
                        return
                    }
                    listener.onError(reasonError(reason))
                }
            })
        } catch (_: SecurityException) {
            // Thrown when the needed permission has not been granted.
            listener.onError(BridgeError.PERMISSION)
        }
    }

    private fun onConnectionChanged(info: WifiP2pInfo?, group: WifiP2pGroup?) {
        if (!created) return
        if (info?.groupFormed == true && info.isGroupOwner) {
            // Falls back to a fixed address when the owner address is missing from the broadcast.
            val address = info.groupOwnerAddress?.hostAddress ?: BridgeConfig.DEFAULT_OWNER_ADDRESS
            if (!ready) {
                ready = true
                listener.onGroupReady(address)
            }
            listener.onClientsChanged(clientsOf(group))
        } else if (ready) {
            ready = false
            listener.onGroupLost()
        }
    }

    /**
     * Re-read the client list.
     */
    @SuppressLint("MissingPermission")
    fun refresh() {
        val ch = channel ?: return
        // Nothing to read until the group is formed and owned.
        if (!ready) return
        try {
            manager?.requestGroupInfo(ch) { group ->
                // Guard against a callback that raced with stop().
                if (ready && channel === ch && group != null && group.isGroupOwner) {
                    listener.onClientsChanged(clientsOf(group))
                }
            }
        } catch (_: SecurityException) {
        }
    }

    /**
     * A null group gives an empty list. The client IP is read only on SDK 35 and later and is null
     * otherwise.
     */
    private fun clientsOf(group: WifiP2pGroup?): List<GroupClient> =
        group?.clientList.orEmpty().map { device ->
            GroupClient(
                address = device.deviceAddress,
                name = device.deviceName,
                ip = if (Build.VERSION.SDK_INT >= 35) device.ipAddress?.hostAddress else null,
                kind = Devices.kindOfWps(device.primaryDeviceType),
            )
        }

    @SuppressLint("MissingPermission")
    fun stop() {
        // Cancels pending create retries before teardown.
        handler.removeCallbacksAndMessages(null)
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(receiver)
            } catch (_: IllegalArgumentException) {
            }
            receiverRegistered = false
        }
        // Clears channel and created first, so callbacks that arrive late see the stopped state.
        val ch = channel
        channel = null
        created = false
        if (ch != null) {
            manager?.removeGroup(ch, null)
            ch.close()
        }
        ready = false
    }

    /**
     * Any other reason code maps to FAILED.
     */
    private fun reasonError(reason: Int): BridgeError = when (reason) {
        WifiP2pManager.P2P_UNSUPPORTED -> BridgeError.UNSUPPORTED
        WifiP2pManager.BUSY -> BridgeError.BUSY
        else -> BridgeError.FAILED
    }
}
