/*
 * Buffers AtData records on disk and uploads them in batches to a server over OkHttp. saveData
 * posts a save message to a single background HandlerThread, and a Timer posts an upload message
 * to that same thread every 30 seconds, so saving, batching, uploading and deleting all run one
 * after another on one looper. Each record is Java-serialized into its own file named after the
 * current time. An upload tick reads the files back, groups them by count and total size, and
 * deletes a batch's files only after the server returns result code 0. A daily success count and
 * the last upload time kept in SharePreUtils, together with sendCount and Wi-Fi state, decide
 * whether records are saved and uploads sent.
 */
package com.dorvitec.business.atc

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.resource.ui.core.CoreHelper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.net.okhttp.HttpClient
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.NetworkUtils
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Timer
import java.util.TimerTask
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class AntiCheatProcessor {

    /**
     * Assigned in init only after the thread has started, because the handler needs that thread's
     * looper.
     */
    private val mWorkingHandler: WorkingHandler
    private val mHandlerThread: HandlerThread = HandlerThread(StringFog.decrypt(""))
    private val mGson: Gson = GsonBuilder().disableHtmlEscaping().create()
    /**
     * Counts HTTP calls that returned a response, whatever the outcome; only resetSendCount sets
     * it back to zero.
     */
    private var sendCount: Int = 0
    /**
     * Null until startTimerCheck runs; stopTimerCheck sets it back to null so a later start builds
     * a new Timer, since a cancelled Timer cannot schedule again.
     */
    private var mTimer: Timer? = null

    companion object {
        private var CONTENT_TYPE_JSON: String =
            StringFog.decrypt("")
        private var SERVER_API: String = StringFog.decrypt("")
        private var WHAT_UPLOAD: Int = 1
        private var WHAT_SAVE: Int = 2
        /**
         * 30,000 ms, used both as the first delay and as the period of the upload tick.
         */
        private var CHECK_PERIOD: Long = 30 * 1000L

        private var PATH_ANTICHEAT: String = StringFog.decrypt("")

        /**
         * Once today's limit is reached and this many calls have gone out, uploads continue only
         * on Wi-Fi.
         */
        private var MAX_SEND_COUNT_NOT_WIFI = 6
        /**
         * A batch is closed when it would exceed 100 files or 1,048,576 bytes in total.
         */
        private var SINGLE_MAXIMUM_UPLOAD_FILE_COUNT = 100
        private var SINGLE_MAXIMUM_UPLOAD_FILE_SIZE = 1 * 1024 * 1024
        /**
         * 40 successful uploads per day.
         */
        private var MAX_SEND_COUNT_ONE_DAY = 20 * 2
    }

    init {
        // The thread must start first: HandlerThread.getLooper returns null for a thread that has
        // not started, and the Handler constructor would then fail.
        mHandlerThread.start()
        mWorkingHandler = WorkingHandler(mHandlerThread.looper)

        startTimerCheck()
    }

    inner class WorkingHandler(looper: Looper) : Handler(looper) {

        /**
         * Runs on the background thread; any exception is caught and printed so one bad message
         * cannot end the looper thread.
         */
        override fun handleMessage(msg: Message) {
            try {
                val what = msg.what
                if (WHAT_UPLOAD == what) {
                    if (canUpload()) {
                        prepareUpload()
                    }

                    // 重置移动状态
                    AntiCheatHelper.get()?.resetMoveState()
                } else if (WHAT_SAVE == what) {
                    val data = msg.obj as AtData
                    saveToFile(data)
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    private fun startTimerCheck() {
        if (mTimer == null) {
            mTimer = Timer().also {
                it.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the Timer's own thread, so it only posts a message and
                        // leaves the real work to the handler thread.
                        mWorkingHandler.sendEmptyMessage(WHAT_UPLOAD)
                    }
                }, CHECK_PERIOD, CHECK_PERIOD)
            }
        }
    }

    private fun stopTimerCheck() {
        mTimer?.cancel()
        mTimer = null
    }

    fun quit() {
        // Quitting the looper discards any messages still queued.
        mHandlerThread.quit()
    }

    fun saveData(data: AtData?) {
        // Records whose mes is null are dropped without being posted.
        data?.mes ?: return

        val message = mWorkingHandler.obtainMessage(WHAT_SAVE, data)
        mWorkingHandler.sendMessage(message)

        if (wwkk.isDebug()) {
            Log.i(StringFog.decrypt(""), StringFog.decrypt("") + data)
        }
    }

    /**
     * Blocks the handler thread through call.execute. It returns true only for HTTP 200 with
     * result code 0; every other path reports through onUploadFailed and returns false.
     */
    private fun upload(readyList: ArrayList<AtData>?): Boolean {
        if (readyList.isNullOrEmpty()) return false

        // 备份一份上传列表
        val backupList = ArrayList(readyList)

        // 用后即清
        readyList.removeAll(backupList)

        // Besides the records, the payload carries screen width and height, the move state from
        // AntiCheatHelper, proxy, downstream bandwidth, a fixed value and the app version code.
        var outerMap = HashMap<String, Any>()
        outerMap[StringFog.decrypt("")] = backupList
        outerMap[StringFog.decrypt("")] =
            Utils.getTrueScreenWidth(wwkk.app()).toString() + ""
        outerMap[StringFog.decrypt("")] =
            Utils.getTrueScreenHeight(wwkk.app()).toString() + ""
        outerMap[StringFog.decrypt("")] = if (AntiCheatHelper.get()
                ?.isMoveInSection == true
        ) StringFog.decrypt("") else StringFog.decrypt("")
        outerMap[StringFog.decrypt("")] =
            AntiCheatHelper.getProxy()
        outerMap[StringFog.decrypt("")] =
            AntiCheatHelper.getLinkDownstreamBandwidthKbps().toString() + ""
        outerMap[StringFog.decrypt("")] =
            StringFog.decrypt("")
        outerMap[StringFog.decrypt("")] =
            Utils.getVersionCode(wwkk.app().applicationContext).toString() + ""

        // If CoreHelper.set throws or returns an empty string, the plain outerMap is sent instead
        // of the wrapped form.
        val innerStr = try {
            val json = mGson.toJson(outerMap)
            CoreHelper.set(json)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        var finalMap: Map<String, Any>? = outerMap
        if (!TextUtils.isEmpty(innerStr)) {
            finalMap = HashMap()
            finalMap[StringFog.decrypt("")] =
                innerStr ?: ""
            finalMap[StringFog.decrypt("")] =
                StringFog.decrypt("")
        }

        val requestMap = HashMap<String, Any?>()
        // finalMap is first turned into a JSON string, and that string becomes a value inside
        // requestMap, which is serialized again for the body.
        requestMap[StringFog.decrypt("")] = mGson.toJson(finalMap)
        requestMap[StringFog.decrypt("")] =
            StringFog.decrypt("")

        val body =
            RequestBody.create(MediaType.parse(CONTENT_TYPE_JSON), mGson.toJson(requestMap))

        val client: OkHttpClient? = HttpClient.getClient()
        if (client != null) {
            var response: Response
            try {
                val req = Request.Builder().url(StringFog.decrypt("") + DavinciHelper.domain + SERVER_API)
                    .post(body)
                val token = wwkk.getToken()
                if (!TextUtils.isEmpty(token)) {
                    req.addHeader(StringFog.decrypt(""), StringFog.decrypt("") + token)
                }
                val call = client.newCall(req.build())
                response = call.execute()
                // Counted before the response is checked, so rejected responses also count toward
                // MAX_SEND_COUNT_NOT_WIFI.
                sendCount++

                val responseBody = response.body()
                if (response.code() == 200 && responseBody != null) {
                    val resultStr = responseBody.string()
                    val jsonObject = JSONObject(resultStr)
                    // A missing key makes getInt throw JSONException, which is reported below as a
                    // failure.
                    val resultCode = jsonObject.getInt(StringFog.decrypt(""))
                    if (resultCode == 0) {
                        return true
                    } else {
                        onUploadFailed(StringFog.decrypt("") + resultCode)
                    }
                } else {
                    onUploadFailed(StringFog.decrypt("") + response.code())
                }
            } catch (e: IOException) {
                onUploadFailed(StringFog.decrypt(""))
                e.printStackTrace()
            } catch (e: JSONException) {
                onUploadFailed(StringFog.decrypt(""))
                e.printStackTrace()
            } catch (e: Exception) {
                onUploadFailed(StringFog.decrypt(""))
                e.printStackTrace()
            }
        } else {
            onUploadFailed(StringFog.decrypt(""))
        }
        return false
    }

    private fun onUploadFailed(reason: String) {
        if (wwkk.isDebug()) {
            Log.i(StringFog.decrypt(""), StringFog.decrypt("") + reason)
        }
    }

    fun resetSendCount() {
        sendCount = 0
    }

    private fun prepareUpload() {
        // 遍历所有文件
        val fileList = getFolder(wwkk.app())
            .listFiles()

        if (fileList.isNullOrEmpty()) return

        // 上传分片
        var oneSize = ArrayList<File>()

        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("")+fileList.size)

        // Example: with 150 small files, adding the 101st makes the count 101, which is over 100.
        // The first 100 files are uploaded, and a new batch starts with file 101. The remaining 50
        // files go out after the loop. A file over 1 MiB on its own ends up in a batch by itself.
        fileList.forEach {
            oneSize.add(it)

            // 如果达到上传阈值，进行该片上传
            if (isReachedThreshold(oneSize)) {
                // 移除当前这个阈值文件
                oneSize.remove(it)

                wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + oneSize.size)

                generateAndUpload(oneSize)

                // 然后使用剩余本文件进行下一轮阈值构建
                oneSize = ArrayList<File>().also { list -> list.add(it) }
            }
        }

        wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + oneSize.size)

        // 循环遍历结束后，进行最后一片的上传
        generateAndUpload(oneSize)
    }

    private fun isReachedThreshold(readyList: ArrayList<File>?): Boolean {

        if (readyList.isNullOrEmpty()) {
            return false
        }

        // The comparisons are strict, so exactly 100 files or exactly 1 MiB still fits.
        val reachedCount = readyList.size > SINGLE_MAXIMUM_UPLOAD_FILE_COUNT

        val totalLength = readyList.sumOf {
            it.length()
        }

        val reachedSize = totalLength > SINGLE_MAXIMUM_UPLOAD_FILE_SIZE

        return reachedCount || reachedSize
    }

    private fun canUpload(): Boolean {
        // 达到今日上传次数上限且非 WiFi 下发送次数过多时不上传
        if (checkUploadCountExceeding() && sendCount >= MAX_SEND_COUNT_NOT_WIFI) {
            val isWifi = NetworkUtils.isWifi(wwkk.app().applicationContext)
            return isWifi
        }
        return true
    }

    private fun checkUploadCountExceeding(): Boolean {
        // The stored time is the last successful upload, with a default of 0 when none exists. If
        // that day is not today, the count is reset to 0 and false is returned.
        val isToday =
            DateUtils.isToday(SharePreUtils.getInstance().getLong(StringFog.decrypt(""), 0))

        if (isToday) {
            val today = SharePreUtils.getInstance().getInt(StringFog.decrypt(""), 0)
            wwkk.log(StringFog.decrypt(""), StringFog.decrypt("") + today)

            if (today >= MAX_SEND_COUNT_ONE_DAY) {
                return true
            }
        } else {
            SharePreUtils.getInstance().putInt(StringFog.decrypt(""), 0)
        }

        return false
    }

    private fun saveToFile(data: AtData) {
        try {
            // 判断今日上传次数是否超过今日上限
            val exceeding = checkUploadCountExceeding()
            if (exceeding) {
                return
            }

            // 检查缓存文件数量是否过多
            checkCacheFileSize()

            val oos = ObjectOutputStream(
                FileOutputStream(getSaveFile(getFolder(wwkk.app())))
            )
            oos.use {
                it.writeObject(data)
                it.flush()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Locks on this instance. In this class it is called only from the handler thread.
     */
    @Synchronized
    private fun checkCacheFileSize() {
        val fileList = getFolder(wwkk.app())
            .listFiles()

        // 文件数量超过 5000
        if (fileList.size > 5000) {
            wwkk.dp()
                .record(DPConst.BASE_PATH + StringFog.decrypt(""), fileList.size)

            // File.compareTo compares pathnames, and every name here is a millisecond timestamp of
            // the same length, so the oldest files come first.
            fileList.sort()
            // 删除最开始的 1000 条数据
            for (i in 0..999) {
                try {
                    fileList[i].delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun generateAndUpload(fileList: ArrayList<File>) {
        val readyList = ArrayList<AtData>()
        fileList.forEach {
            try {
                // A file that cannot be read is skipped for the payload but stays in fileList, so
                // it is deleted along with the batch after a successful upload.
                val ois = ObjectInputStream(FileInputStream(it))
                val antiCheat = ois.use { iss ->
                    iss.readObject()
                }
                readyList.add(antiCheat as AtData)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }

        // On failure the files stay on disk and are retried on a later tick.
        if (upload(readyList)) {
            recordUploadCount()

            fileList.forEach {
                try {
                    it.delete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The stored time marks which day the counter belongs to; checkUploadCountExceeding uses it to
     * reset the counter on a new day.
     */
    private fun recordUploadCount() {
        // 记录上传时间
        SharePreUtils.getInstance().putLong(
            StringFog.decrypt(""),
            System.currentTimeMillis()
        )

        // 累计上传次数
        var today =
            SharePreUtils.getInstance().getInt(StringFog.decrypt(""), 0)
        today += 1
        SharePreUtils.getInstance()
            .putInt(StringFog.decrypt(""), today)
    }

    private fun getSaveFile(currentFolder: File): File {
        // Starts at the current millisecond and counts down to the first free name, so two saves
        // in the same millisecond still get separate files.
        var name = System.currentTimeMillis()
        while (true) {
            val file = File(currentFolder, name.toString())
            if (!file.exists()) {
                return file
            } else {
                name--
            }
        }
    }

    private fun getFolder(context: Context): File {
        val fileDir = File(context.filesDir, PATH_ANTICHEAT)
        if (!fileDir.exists()) {
            // mkdir creates only the last directory, which is enough because filesDir is its
            // parent.
            fileDir.mkdir()
        }

        return fileDir
    }
}
