/*
 * Drives device discovery for one session at a time. start creates a Session whose single-thread
 * executor runs tick immediately and then again after each tick ends. Each tick may refresh the
 * group, reads the usage tally, prunes state for departed addresses, looks up unnamed ones through
 * NameFinder with backoff, merges through Devices.merge, saves learned names to DeviceNames and
 * publishes. update sends new membership through the same executor, and the session field is
 * checked before publishing so a replaced session stays silent.
 */
package com.zalretra.toys.directbridge

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Keeps the device list alive while a session runs: a tick every [TICK_SECONDS] refreshes the
 * group's member list, reads the usage tally, identifies only the addresses not named yet, and
 * publishes. Closing it is the only way it stops.
 */
class DeviceTracker(
  private val names: DeviceNames,
  private val usage: () -> Map<String, Long>,
  private val refreshGroup: () -> Unit,
  private val publish: (List<ConnectedDevice>) -> Unit,
) {

  /** The live session, or null between sessions. */
  @Volatile
  private var session: Session? = null

  /** Starts a session; it ticks every [TICK_SECONDS], immediately first of all. */
  fun start(ownerAddress: String) {
    // Shuts down the previous session's executor before replacing it.
    session?.close()
    session = Session(ownerAddress).also(Session::open)
  }

  /**
   * Replaces the session's group membership snapshot and publishes the merged list immediately,
   * not at the next tick.
   */
  fun update(clients: List<GroupClient>) {
    // With no session open, the list is dropped, not kept for the next start.
    session?.update(clients)
  }

  /** Closes the current session and publishes an empty list. Safe to call with no session open. */
  fun stop() {
    session?.close()
    // Clearing the field before publishing makes any tick still running in the old session skip
    // its own publish.
    session = null
    publish(emptyList())
  }

  /**
   * One session: a single-thread executor runs the tick loop and the updates, so ticks never
   * overlap — and closing shuts it down.
   */
  inner class Session(ownerAddress: String) {

    /**
     * A daemon thread does not keep the JVM alive on its own.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor {
      Thread(it, "devices").apply { isDaemon = true }
    }

    // Confined to the executor thread, like everything else in Session.
    private val finder = NameFinder(ownerAddress)

    /** The group's members as last reported. Confined to the executor thread. */
    private var clients: List<GroupClient> = emptyList()

    /** What the network has said back. Confined to the executor thread. */
    private val found = HashMap<String, FoundName>()

    /** Failed lookups per address, and when to ask again. Confined to the executor thread. */
    private val tries = HashMap<String, Try>()

    fun open() {
      // With a fixed delay, the next tick waits TICK_SECONDS after the previous one finishes, so
      // slow lookups stretch the interval instead of queueing ticks.
      executor.scheduleWithFixedDelay({ tick(refresh = true) }, 0, TICK_SECONDS, TimeUnit.SECONDS)
    }

    /** The snapshot arrives from a callback, never from the executor: hand it over and merge. */
    fun update(list: List<GroupClient>): Result<Unit> = runCatching {
      // After close, execute throws RejectedExecutionException, which runCatching returns as a
      // failure.
      executor.execute {
        clients = list
        tick(refresh = false)
      }
    }

    fun close() {
      // Interrupts a running tick and drops any queued updates.
      executor.shutdownNow()
    }

    private fun tick(refresh: Boolean) {
      if (refresh) refreshGroup()

      val usage = usage()
      // When some members have no address yet, the addresses in the usage tally stand in for them.
      val ips = clients.mapNotNull(GroupClient::ip)
      // Example: with 3 clients of which 2 have an ip, fresh is those 2 addresses plus every usage
      // key.
      val fresh = (if (ips.size < clients.size) ips + usage.keys else ips).toSet()
      // Pruning forgets departed addresses, so a returning device is looked up again with a fresh
      // try count.
      found.keys.retainAll(fresh)
      tries.keys.retainAll(fresh)
      val now = System.currentTimeMillis()
      // An address with no Try entry counts as due at once, since its next time defaults to 0.
      val unknown = fresh.filter { it !in found && (tries[it]?.next ?: 0L) <= now }
      if (unknown.isNotEmpty()) {
        found += finder.lookup(unknown)
        // The first misses are retried soon, later ones slowly.
        unknown.filter { it !in found }.forEach { ip ->
          val tried = (tries[ip]?.count ?: 0) + 1
          // Misses 1 and 2 wait QUICK_RETRY_MS (5 s); from the third on, count 3 is not below
          // QUICK_TRIES, so each waits SLOW_RETRY_MS (30 s).
          tries[ip] = Try(tried, now + if (tried < QUICK_TRIES) QUICK_RETRY_MS else SLOW_RETRY_MS)
        }
      }

      // names::remembered lets devices named in earlier sessions show before this session finds
      // them.
      val devices = Devices.merge(clients, found, usage, names::remembered)
      for (device in devices) {
        // Remember what has been learned so it survives the session — and only what has.
        device.ip?.let { found[it]?.let { known -> names.remember(device.key, known) } }
      }
      // A session that ended mid-lookup published its own emptiness on the way out; this late
      // list must not bring the old devices back.
      if (session === this) publish(devices)
    }
  }

  /**
   * The number of failed lookups so far, and the epoch-millis time before which the address is not
   * asked again.
   */
  private data class Try(val count: Int, val next: Long)

  companion object {
    private const val TICK_SECONDS = 3L

    private const val QUICK_TRIES = 3
    private const val QUICK_RETRY_MS = 5_000L
    private const val SLOW_RETRY_MS = 30_000L
  }
}
