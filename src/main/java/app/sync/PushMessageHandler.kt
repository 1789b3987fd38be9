/*
 * Parses a binary push message and applies the attribute changes it carries. A header version
 * other than 0 rejects the message with false. Otherwise the header fields are reported, and each
 * record becomes an AttributeGroup whose version is compared with the counts held by the attribute
 * request. Only groups whose version differs, or that have no earlier count, have their attributes
 * sorted into save, delete and key-value lists. Every group and key is still logged to analytics.
 * After the loop, catalog entries are loaded from the same reader, and the results are written
 * through DbManager and AttributeStore.
 */
package app.sync

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import app.analytics.AnalyticsLogger
import app.analytics.ReportSender
import app.catalog.CatalogLoader
import app.db.DbManager
import app.message.MessageAttribute
import app.message.MessageReader
import app.message.MessageRecord
import app.sync2.AttributeStore
import app.sync2.ResponseHandler
import app.sync2.SyncTask
import org.cloud.library.attribute.model.AttributeEntry
import org.cloud.library.attribute.model.AttributeGroup
import java.nio.ByteBuffer

@SuppressLint("LongLogTag")
class PushMessageHandler(
    context: Context,
    trigger: SyncTask.Trigger
) : ResponseHandler(context, trigger) {

    companion object {}

    override fun parseMessage(data: ByteBuffer): Any {
        val reader = MessageReader.read(data)
        reader.readHeader()
        val version = reader.version()
        if (version != 0) {
            return false
        }
        val minutes: Short = reader.readShort()
        // Minutes become milliseconds, so 5 gives 300000.
        val asit = minutes.toLong() * 60L * 1000L
        val adc: Int = reader.readInt()
        val recordCount: Int = reader.recordCount()
        val serverTime = reader.readLong()
        val msgID: String? = reader.readString()
        run {
            val bundle = Bundle().apply {
                putString("t", msgID)
                putLong("asit", asit)
                putInt("adc", adc)
            }
            ReportSender.report(context, bundle)
        }
        val apps = ArrayList<AttributeGroup>()
        val entriesToSave = ArrayList<AttributeEntry>()
        val attrsToDelete = ArrayList<AttributeEntry>()
        val nameSet = HashSet<String>()
        val keysMap = HashMap<String, ArrayList<AttributeEntry.KeyValue>>()
        val now = System.currentTimeMillis()
        val summary = StringBuilder()
        // counts maps each group name to the version last held for it; groups missing from it
        // count as needing sync.
        val attributeRequest = attributeRequest() as AttributeUpdateRequest
        val oldVersions = attributeRequest.counts
        var totalPushKeyCount = 0
        for (i in 0 until recordCount) {
            val record: MessageRecord = reader.record(i)
            val attributeCount = record.attributeCount()
            val app = AttributeGroup(record)
            // the same bundle is reused for the per-key reports below
            val statBundle = Bundle().apply {
                putString("action_s", "AUM")
                putString("name_s", app.name)
            }
            AnalyticsLogger.log(statBundle)
            val version = app.version
            val oldVersion = oldVersions[app.name]
            // Groups are added to apps and nameSet whether or not they sync, so they are saved and
            // stored even when unchanged.
            val needSync = oldVersion == null || version != oldVersion
            nameSet.add(app.name)
            apps += app
            if (summary.isNotEmpty()) {
                summary.append('|')
            }
            summary.append(app.name)
                .append('=')
                .append(app.version)
            totalPushKeyCount += attributeCount
            for (j in 0 until attributeCount) {
                val attr: MessageAttribute = record.attribute(j)
                val entry = AttributeEntry(attr, app.name, now)
                // Type 0 saves, 1 deletes and -1 collects a key-value pair under the group name;
                // any other type is dropped.
                when {
                    !needSync -> Unit
                    entry.type == 0 -> entriesToSave += entry
                    entry.type == 1 -> attrsToDelete += entry
                    entry.type == -1 -> keysMap.getOrPut(app.name) { ArrayList() }
                        .add(AttributeEntry.KeyValue(entry.key, entry.value))
                }
                val isTracked = AttributeStore.isTracked(entry.key)
                if (isTracked) {
                    val bundle = Bundle().apply {
                        putString("action_s", "AU")
                        putString("source_s", AnalyticsLogger.sourceOf(trigger))
                        putString("name_s", app.name)
                        putString("key_s", entry.key)
                        putString("value_s", entry.value)
                        putLong("publish_time_l", app.publishTime)
                        val publish = app.publishTime
                        // Delay from publish to server time, so publishing at 9200 with serverTime
                        // 10000 gives 800; a publishTime of 0 reports 0.
                        val recvCost = if (publish == 0L) 0L else (serverTime - app.publishTime)
                        putLong("receive_time_cost_l", recvCost)
                    }
                    AnalyticsLogger.log(bundle, false)
                }
                // Clearing removes the AUM fields before the per-key AMK report is built in the
                // same bundle.
                statBundle.clear()
                statBundle.putString("action_s", "AMK")
                statBundle.putString("name_s", entry.key)
                statBundle.putString("flag_s", isTracked.toString())
                AnalyticsLogger.log(statBundle)
            }
        }
        // Runs after every record is read; the groups are saved before the entry saves and
        // deletes, and AttributeStore gets the same timestamp used for each entry.
        CatalogLoader.loadEntries(reader)
        AnalyticsLogger.logSummary(trigger, summary.toString(), nameSet.size, totalPushKeyCount)
        DbManager.saveEntries(apps)
        DbManager.saveAndNotify(entriesToSave)
        DbManager.deleteAndNotify(attrsToDelete)
        AttributeStore.save(context, nameSet, now, keysMap)
        return true
    }
}
