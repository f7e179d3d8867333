/*
 * Shows a splash ad with a countdown label and a skip button, and calls a finish listener when the
 * countdown ends, the ad is clicked or closed, or skip is pressed. A single shared instance is
 * bound to an activity's lifecycle through init. getView resets the per-show state, inflates the
 * layout and, when the SDK is initialised and the network is up, fetches an embedded material.
 * ON_CREATE reads the countdown length from a function config in the background and saves it to
 * shared preferences, where a later successful fetch picks it up. ON_RESUME starts one-second
 * ticks, ON_PAUSE stops them, and ON_DESTROY detaches the view and unregisters the observer.
 */
package com.dorvitec.business.func.material.enterskip

import android.os.AsyncTask
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.`fun`.pocket.games.StringFog
import com.gardavio.android.armada.api.IEmbeddedMaterial
import com.gardavio.android.armada.api.OnMaterialClickListener
import com.gardavio.android.armada.api.OnMaterialCloseListener
import com.dorvitec.business.R
import com.dorvitec.business.func.fluyt.FluytManager
import com.dorvitec.business.func.fluyt.WKBaseMaterialViewCompat
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.dorvitec.business.wwkk
import org.json.JSONArray
import org.json.JSONException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SplashCounterMaterial private constructor() : LifecycleObserver {
    private var mRoot: View? = null

    private var mLaunchTimer: TextView? = null

    private var mVanishContainer: View? = null

    private var mFluytView: WKBaseMaterialViewCompat? = null
    var isShownEnterMaterial: Boolean = false
        private set

    var isEnable: Boolean = false

    /**
     * Seconds left on the countdown, decremented by the tick posts on the label; the fetch
     * callback also overwrites it with the stored duration.
     */
    @Volatile
    private var mCurrentTime = DEFAULT_MATERIAL_LOAD_TIME
    
    private var enterSkipDavinciId: Int = 0

    private var mOnFinishListener: OnFinishListener? = null
    private val mTimer = Timer()
    private var mTimerTask: TimerTask? = null
    private var mLifecycle: Lifecycle? = null
    /**
     * Stays false until the first ON_START after initData, so only a later ON_START, such as
     * returning to the activity, counts as coming back.
     */
    private var mIsStart: Boolean = false

    /**
     * Must run before ON_RESUME so the label exists; otherwise the tick posts go nowhere because
     * mLaunchTimer is null.
     */
    fun getView(): View? {
        initData()
        initView()
        return mRoot
    }

    private fun cancelTask() {
        // A cancelled TimerTask cannot be scheduled again, so the reference is cleared and
        // startCountDown creates a fresh task on the next resume.
        mTimerTask?.run {
            cancel()
            mTimerTask = null
        }
    }

    fun init(activity: AppCompatActivity, listener: OnFinishListener){
        // sInstance is the object INSTANCE returns, so this sets the listener on the same shared
        // instance.
        sInstance!!.onFinishListener = listener
        mLifecycle = activity.lifecycle
        mLifecycle!!.addObserver(sInstance!!)
    }

    private fun initData(){
        mCurrentTime = DEFAULT_MATERIAL_LOAD_TIME
        mTimerTask = LTimerTask()
        isShownEnterMaterial = false
        mIsStart = false
    }

    private fun startToNext() {
        mOnFinishListener?.onFinish()
    }

    private fun startCountDown(){
        // The first tick comes one second after scheduling, then one each second; a null task, for
        // example after a pause, is replaced by a new one.
        mTimer.schedule(mTimerTask ?: LTimerTask().apply {
            mTimerTask = this
        }, 1000, 1000)
    }

    // Ticks once per second and updates the countdown label on the UI thread
    inner class LTimerTask : TimerTask(){
        override fun run(){
            // Timer threads cannot touch views, so each tick posts its work to the label's UI
            // thread.
            mLaunchTimer?.post{
                wwkk.log(StringFog.decrypt(""), "$mCurrentTime" + StringFog.decrypt(""))
                if(mCurrentTime > 0){
                    mLaunchTimer?.run {
                        mCurrentTime--
                        text = String.format(Locale.getDefault(), StringFog.decrypt(""), mCurrentTime)
                    }
                }

                // With a stored duration of 5, ticks show 4, 3, 2, 1, 0, and the fifth tick both
                // shows 0 and finishes in the same post.
                if(mCurrentTime <= 0){
                    onTimerTrigger()
                    // The task is cancelled after finishing, so later ticks do not call the
                    // listener again.
                    cancelTask()
                }
            }
        }
    }

    private fun onTimerTrigger() {
        startToNext()
    }

    private fun initView(){
        mCurrentTime = DEFAULT_MATERIAL_LOAD_TIME
        mRoot = LayoutInflater.from(wwkk.app()).inflate(R.layout.item_enterskip, null)
        mLaunchTimer = mRoot!!.findViewById(R.id.tv_launch_timer)
        mLaunchTimer!!.text = String.format(Locale.getDefault(), StringFog.decrypt(""), mCurrentTime)
        // isCountDown always returns true, so the label is always visible.
        mLaunchTimer!!.visibility = if (isCountDown()) View.VISIBLE else View.GONE

        mFluytView = mRoot!!.findViewById(R.id.av_launch_ad_container)

        mVanishContainer = mRoot!!.findViewById(R.id.tv_aut_vanish_container)

        val adContainer: View = mRoot!!.findViewById(R.id.rl_ad_container)
        val dm: DisplayMetrics = wwkk.app().resources.displayMetrics
        val wight: Int = dm.widthPixels
        // Keeps a 360:480 aspect for the ad area, e.g. a 1080 px wide screen gives a minimum
        // height of 1440 px.
        adContainer.minimumHeight = wight * 480 / 360

        val btnSkip: View = mRoot!!.findViewById(R.id.btn_launch_skip)
        btnSkip.setOnClickListener {
            startToNext()
            wwkk.dp().record(DPConst.ENTER_SKIP_CLICK_SKIP)
        }

        // The hash of token, separator and current time tags this one impression, so the
        // should-show, shown and click records share the same key.
        val uniqueTag = Utils.getStringMD5(wwkk.token + StringFog.decrypt("") + System.currentTimeMillis())
        val adSpace = enterSkipDavinciId
        wwkk.dp().recordADFeaturePv(adSpace)
        val canLoad = checkCanLoad()
        if(canLoad){
            wwkk.dp().recordADShouldShow(adSpace, uniqueTag)
            wwkk.fluyt().fetchEmbeddedMaterialByNet(adSpace, object : FluytManager.OnEmbeddedMaterialFetchCallback{
                override fun onFailed() {
                }

                override fun onSuccess(material: IEmbeddedMaterial) {
                    // A destroy before the fetch returns nulls mRoot, and this check stops the
                    // callback from using views that were released.
                    if(mRoot == null) return
                    // Replaces the loading countdown with the duration that UpdateConfigTask
                    // saved, or 3 when nothing has been saved yet.
                    mCurrentTime = SharePreUtils.getInstance().getInt(KEY_COUNTDOWN, DEFAULT_SPLASH_TIME)
                    mVanishContainer!!.visibility = View.VISIBLE
                    mLaunchTimer!!.text = String.format(Locale.getDefault(), StringFog.decrypt(""), mCurrentTime)
                    material.setOnMaterialClickListener(object : OnMaterialClickListener{
                        override fun onMaterialClick() {
                            wwkk.dp().recordEDClick(adSpace, uniqueTag)
                            startToNext()
                        }
                    })
                    material.setOnMaterialCloseListener(object : OnMaterialCloseListener{
                        override fun onMaterialClose() {
                            startToNext()
                        }
                    })
                    mFluytView!!.registerCustomMaterialView(EnterSkipTemplate(), material)
                    wwkk.dp().recordADShown(adSpace, uniqueTag)

                    // Read in ON_START to end the splash when the user comes back after leaving,
                    // for example through an ad click.
                    isShownEnterMaterial = true
                }
            })
        }
    }

    private fun processFunctionConfig() {
        UpdateConfigTask(enterSkipDavinciId).executeOnExecutor(sExecutorService)
    }

    private fun checkCanLoad(): Boolean {
        val networkAvailable = Utils.isNetworkAvailable(wwkk.app().applicationContext)
        // Load only when the init status is neither null nor NONE; in that case the network check
        // decides.
        if(!(wwkk.initStatus() == null ||
                        wwkk.initStatus() == wwkk.WKBaseInitStatus.NONE)){
            return networkAvailable
        }

        return false
    }

    fun setAdSpace(adSpace: Int){
        enterSkipDavinciId = adSpace
    }

    var onFinishListener: OnFinishListener?
        get() = mOnFinishListener
        set(listener) {
            mOnFinishListener = listener
        }

    /**
     * Asks for a material only when none is cached yet for the current ad space, so repeated calls
     * do not request it twice.
     */
    fun cacheMaterial(){
        if (!wwkk.fluyt().hasCache(enterSkipDavinciId)) {
            wwkk.fluyt().requestMaterialBySourceName(enterSkipDavinciId)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onActivityCreate(){
        processFunctionConfig()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume(){
        // checkCanShowMaterial always returns true, so every resume schedules the countdown.
        if(checkCanShowMaterial()){
            startCountDown()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onActivitySTART(){
        // The first start only sets the flag; a later start with an ad shown skips the rest of the
        // countdown and finishes at once.
        if(isShownEnterMaterial && mIsStart){
            cancelTask()
            startToNext()
        }
        mIsStart = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onActivityPause(){
        cancelTask()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onActivityDestroy(){
        // Detaches the inflated root from whatever parent holds it so the activity's views are not
        // kept by the shared instance.
        if(mRoot != null){
            (mRoot!!.parent as ViewGroup).removeView(mRoot)
            mRoot = null
        }
        
        mOnFinishListener = null
        // Tells the material manager that this ad space is done before the observer is removed.
        wwkk.fluyt().finish(enterSkipDavinciId)
        mLifecycle?.run {
            removeObserver(sInstance!!)
            mLifecycle = null
        }
        cancelTask()
    }

    private inner class UpdateConfigTask internal constructor(private val mAdSpace: Int) : AsyncTask<Any, Any, Int>() {

        override fun doInBackground(vararg params: Any?): Int {
            // Falls back to 3 seconds when the ad space is unset, the manager is missing or the
            // config yields no number.
            var duration = DEFAULT_SPLASH_TIME
            if (mAdSpace > 0 && wwkk.fluyt().armadaManager != null) {
                val functionConfig = wwkk.fluyt().armadaManager?.updateFunctionConfig(enterSkipDavinciId)
                // Only a non-empty config string is parsed; null or empty keeps the default.
                if (functionConfig?.functionConfig?.isNotEmpty() == true) {
                    val jsonArray: JSONArray
                    try {
                        jsonArray = JSONArray(functionConfig.functionConfig ?: "")
                        if(jsonArray.length() > 0){
                            // Only the first entry of the JSON array is read for the countdown
                            // field.
                            val jsonObject = jsonArray.getJSONObject(0)
                            val countdown = jsonObject.optString(StringFog.decrypt(""))
                            if (!TextUtils.isEmpty(countdown)) {
                                try {
                                    // A value that is not a number is logged and the default is
                                    // kept, e.g. "abc" leaves 3.
                                    duration = countdown.toInt()
                                } catch (e: java.lang.NumberFormatException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
            return duration
        }

        override fun onPostExecute(integer: Int?) {
            // doInBackground never returns null, so the saved value is always present for the next
            // successful fetch.
            SharePreUtils.getInstance().putInt(KEY_COUNTDOWN, integer!!)
            wwkk.log(StringFog.decrypt("") + integer)
        }
    }

    private fun checkCanShowMaterial(): Boolean {
        return true
    }

    companion object {
        private var KEY_COUNTDOWN = StringFog.decrypt("")
        /**
         * Default for the countdown once a material is shown, used until a config value is saved.
         */
        private var DEFAULT_SPLASH_TIME = 3
        /**
         * Default countdown used while the material is still loading or when none is fetched.
         */
        private var DEFAULT_MATERIAL_LOAD_TIME = 3
        /**
         * A single thread runs the config updates one after another rather than in parallel.
         */
        private val sExecutorService: ExecutorService = Executors.newSingleThreadExecutor()

        @Volatile
        private var sInstance: SplashCounterMaterial? = null

        /**
         * The value is set once, when the companion object is initialised, and stores the same
         * object in sInstance for init and onActivityDestroy.
         */
        val INSTANCE: SplashCounterMaterial = sInstance ?: synchronized(this) {
            sInstance ?: SplashCounterMaterial().also { sInstance = it }
        }
    }

    private fun isCountDown(): Boolean {
        return true
    }


}
