/*
 * Keeps an in-memory set of experiment entries in step between app processes and the database.
 * Changes are spread by broadcasts limited to the app's own package. The registered receiver
 * applies "begin", "reload" and "finish" in whichever process gets them. Only the main process
 * writes entries back through DbManager. In that process, an entry's preload flag is set to true
 * once a save returns true, and set to false while it still needs saving. Other processes reload
 * the set from the database when told the data changed. init() must run first, so the receiver is
 * registered and the set is loaded.
 */
package app.catalog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import app.core.AppContext
import app.db.DbManager
import app.hooks.ExperimentHooks
import app.sync2.ExperimentCache
import app.sync2.SyncConstants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

object ExperimentCenter {

    /**
     * Shared set, changed both by receiver callbacks and by coroutines on SyncConstants.scope;
     * getExperiments() returns this same instance.
     */
    private val experiments = HashSet<CacheEntry>()

    class ExperimentMainProcessReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) return
            if ("action_experiment_begin" == intent.action) { // 开启实验
                val fid = intent.getStringExtra("ext_fid")
                val lid = intent.getStringExtra("ext_lid")
                val vid = intent.getStringExtra("ext_vid")
                beginExperiment(fid, lid, vid)
                return
            }
            if ("act_exper_data_reload" == intent.action) { // 重载数据
                reloadExperiments()
                return
            }
            if ("action_experiment_finish" == intent.action) {
                val fid = intent.getStringExtra("ext_fid")
                val lid = intent.getStringExtra("ext_lid")
                val vid = intent.getStringExtra("ext_vid")
                // Matches on name, version and hash whether or not the entry is required, so a
                // repeated finish only clears flags that are already clear.
                val experiment = getExperiments().find {
                    it.name == fid && it.version == lid && it.hash == vid
                }
                if (experiment != null) {
                    experiment.preload = false
                    experiment.required = false
                    ExperimentCache.evict(experiment.tags)
                }
                // Only the main process saves the cleared entry and removes its tag keys; other
                // processes only change their in-memory copy.
                if (experiment != null && AppContext.isMainProcess()) {
                    GlobalScope.launch(SyncConstants.scope) {
                        DbManager.saveBatch(listOf(experiment), false)
                        DbManager.removeKeys(experiment.tags)
                    }
                }
            }
        }
    }

    object ExperimentNameProvider : ExperimentHooks.NameSource {
        override fun getName(): String? {
            return collectActiveExperimentsJson()
        }
    }

    fun init() {

        val context = AppContext.context

        val receiver = ExperimentMainProcessReceiver()

        val filter = IntentFilter("action_experiment_begin")
        filter.addAction("act_exper_data_reload")
        filter.addAction("action_experiment_finish")
        // From API 33 the receiver is registered as not exported, so it only takes broadcasts from
        // inside the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }

        ExperimentHooks.setNameSource(ExperimentNameProvider)

        // The set is filled asynchronously, so calls made just after init() may still see it
        // empty.
        GlobalScope.launch(SyncConstants.scope) {
            getExperiments().addAll(DbManager.getSessionSet())
        }
    }

    /**
     * Clears the flags locally first, then broadcasts so every process's copy and the stored row
     * are cleared by the receiver.
     */
    private fun finishExperiment(entry: CacheEntry) {
        entry.required = false
        entry.preload = false
        logExperimentEvent(entry.name, entry.version, entry.hash, "finish")

        val intent = Intent("action_experiment_finish").apply {
            setPackage(AppContext.context.packageName)
            putExtra("ext_fid", entry.name)
            putExtra("ext_lid", entry.version)
            putExtra("ext_vid", entry.hash)
        }
        AppContext.context.sendBroadcast(intent)
    }

    /**
     * Only unexpired entries that are not yet required and carry the tag are started. Each one is
     * begun through a broadcast.
     */
    fun startExperimentsFor(tag: String) {
        val starting = getExperiments().filter {
            !it.required && it.tags.contains(tag)
        }.filter {
            !it.isExpired()
        }
        // All matches are marked unsaved before any broadcast is sent, so beginExperiment's
        // unsaved filter picks them up.
        for (entry in starting) {
            entry.preload = false
        }
        for (entry in starting) {
            val intent = Intent("action_experiment_begin").apply {
                setPackage(AppContext.context.packageName)
                putExtra("ext_fid", entry.name)
                putExtra("ext_lid", entry.version)
                putExtra("ext_vid", entry.hash)
            }
            AppContext.context.sendBroadcast(intent)
        }
    }

    /**
     * Any null id makes this a no-op. Only an entry that is not yet required is matched, so a
     * repeated begin changes nothing. Even with no match, the main process still saves any other
     * required but unsaved entries and logs the event.
     */
    fun beginExperiment(name: String?, version: String?, hash: String?) {
        if (name == null || version == null || hash == null) return
        var experiment = getExperiments().find {
            !it.required && name == it.name && version == it.version && hash == it.hash
        }
        experiment?.preload = false
        experiment?.required = true

        if (AppContext.isMainProcess()) {
            // Snapshot taken before the launch, so only these entries get preload = true when
            // saveBatch succeeds.
            val unsaved = getExperiments().filter {
                it.required && !it.preload
            }

            GlobalScope.launch(SyncConstants.scope) {
                if (DbManager.saveBatch(unsaved, true)) {
                    unsaved.forEach {
                        it.preload = true
                    }
                }
            }

            logExperimentEvent(name, version, hash, "begin")
        }
    }

    private fun logExperimentEvent(name: String?, version: String?, hash: String?, action: String) {
        Bundle().apply {
            putString("action_s", action)
            putString("fid_s", name)
            putString("lid_s", version)
            putString("vid_s", hash)
        }.also {
            AppContext.logEvent("Cloud", 84017269, it)
        }
    }

    /**
     * Merges a fresh list into the set. Example: set {A,B}, list [B',C]. The sizes are equal, but
     * A is removed, which sets changed. B takes B''s expiresAt and tags. The list shrinks to [C].
     * C is started if its flags equal 1, then added. The list now holds {B,C}. This set is saved,
     * a reload is broadcast, and A is finished if it was required.
     */
    fun updateExperiments(list: ArrayList<CacheEntry>) {
        val before = HashSet<CacheEntry>(experiments)
        var changed = experiments.size != list.size
        val old = experiments subtract list
        old.filter { it.required }
        changed = changed or experiments.removeAll(old)
        for (entry in experiments) {
            // After the removal every remaining entry equals some list element, so indexOf does
            // not return -1 here.
            val newEntry = list[list.indexOf(entry)]
            var needSaved = false
            if (entry.expiresAt != newEntry.expiresAt) {
                entry.expiresAt = newEntry.expiresAt
                needSaved = true
            }
            if (entry.tags != newEntry.tags) {
                entry.tags = newEntry.tags
                needSaved = true
            }
            changed = changed or needSaved
        }
        // Leaves only entries that are new to the set; existing instances keep their flags.
        list.removeAll(experiments)
        list.forEach { entry ->
            if (entry.flags == 1) {
                entry.required = true
                logExperimentEvent(entry.name, entry.version, entry.hash, "begin")
            }
        }
        changed = changed or experiments.addAll(list)
        list.clear()
        // The caller's list is refilled with the set's own instances, so it reflects the merged
        // result.
        list.addAll(experiments)
        // update db at here
        if (DbManager.saveSet(list)) {
            for (entry in list) {
                entry.preload = true
            }
        }
        // Reload is sent only when membership or an expiry or tags value changed; a save alone
        // does not trigger it.
        if (changed) {
            val intent = Intent("act_exper_data_reload").apply {
                setPackage(AppContext.context.packageName)
            }
            AppContext.context.sendBroadcast(intent)
            // Entries dropped from the set that were still required are finished, which logs and
            // broadcasts their end.
            for (entry in before subtract experiments) {
                if (entry.required) {
                    finishExperiment(entry)
                }
            }
        }
    }

    fun reloadExperiments() {
        // The main process already holds the authoritative set, so only other processes re-read it
        // from the database.
        if (!AppContext.isMainProcess()) {
            GlobalScope.launch(SyncConstants.scope) {
                getExperiments().clear()
                getExperiments().addAll(DbManager.getSessionSet())
            }
        }
    }

    /**
     * Counts any unexpired entry carrying the tag, whether or not it has been begun.
     */
    fun hasActiveExperiment(tag: String): Boolean {
        return getExperiments().any {
            it.tags.contains(tag) && !it.isExpired()
        }
    }

    fun getExperiments(): HashSet<CacheEntry> {
        return experiments
    }

    /**
     * Finishes required entries that have expired, then returns the remaining required, unexpired
     * ones as a JSON array of {fid, lid, vid}, or null when none are left. Example: two required
     * entries with one expired give a finish broadcast plus a one-element array.
     */
    fun collectActiveExperimentsJson(): String? {

        val expired = getExperiments().filter {
            it.required
        }.filter {
            it.isExpired()
        }
        for (entry in expired) {
            finishExperiment(entry)
        }
        val result = getExperiments().filter {
            it.required
        }.filter {
            !it.isExpired()
        }
        if (result.isEmpty()) return null
        val arr = JSONArray()
        for (entry in result) {
            val obj = JSONObject().apply {
                put("fid", entry.name)
                put("lid", entry.version)
                put("vid", entry.hash)
            }
            arr.put(obj)
        }
        return arr.toString()
    }
}
