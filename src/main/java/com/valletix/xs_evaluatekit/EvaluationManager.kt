/*
 * Drives one speech-evaluation session at a time on a SingEngine core, tied to the lifecycle of a
 * Fragment or FragmentActivity. Construction checks the caller and credentials, then builds and
 * configures the engine on the IO dispatcher; the engine's ResultListener later reports readiness,
 * results, volume and errors. startEval either queues its parameters until onReady, or sends a
 * start config and begins recording (or reads a local file) with a timeout job that calls
 * stopEval. engineState is the shared gate read by startEval, stopEval and isEvaluating. Callbacks
 * go back through dispatchMainThread, and onDestroy releases the engine and resets all session
 * fields.
 */
package com.valletix.xs_evaluatekit

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.text.TextUtils
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.constraint.ResultBody
import com.valletix.xs_evaluatekit.constant.EngineState
import com.valletix.xs_evaluatekit.data.Detail
import com.valletix.xs_evaluatekit.data.DetailsBean
import com.valletix.xs_evaluatekit.data.EvalResult
import com.valletix.xs_evaluatekit.data.EvaluationCoreType
import com.valletix.xs_evaluatekit.data.EvaluationEngineConfig
import com.valletix.xs_evaluatekit.data.EvaluationErrorCode
import com.valletix.xs_evaluatekit.data.EvaluationParam
import com.valletix.xs_evaluatekit.data.EvaluationServerType
import com.valletix.xs_evaluatekit.data.ParagraphDetailsBean
import com.valletix.xs_evaluatekit.data.ParagraphResult
import com.valletix.xs_evaluatekit.data.XSResult
import com.valletix.xs_evaluatekit.data.XSWordResult
import com.valletix.xs_evaluatekit.util.EncipherUtils
import com.valletix.xs_evaluatekit.util.MoshiUtil
import com.valletix.xs_evaluatekit.util.TypeReference
import com.xs.SingEngine
import com.xs.impl.ResultListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * @Description    评测引擎管理类
 */
class EvaluationManager(
    private val lifecycleOwner: LifecycleOwner,
    var engineConfig: EvaluationEngineConfig
) :
    DefaultLifecycleObserver {

    private val TAG: String = "VoiceEngineManager"

    // 评测类型
    private var evalType: EvaluationCoreType = EvaluationCoreType.ENGLISH_SENTENCE

    //记录未初始化时候的评测参数
    internal var evaluationParamWhenNotReady: EvaluationParam? = null

    //当前的定时器
    private var evalTimer: Job? = null

    //评测内核
    private var singEngine: SingEngine? = null
    /**
     * Last server type actually pushed to the engine, so the serverType setter only calls
     * setServerType on a change; releaseEngine sets it back to null so the next assignment is
     * pushed again.
     */
    private var lastTypeEnum: EvaluationServerType? = null

    //评测引擎内部状态
    private var engineState: EngineState = EngineState.DEFAULT

    //评测回调
    private var evaluationCallback: EvaluationCallback? = null

    //录音保存路径,本地url
    private var wavPath: String? = null

    //评测工具类
    private val evaluationUtil: EvaluationUtil by lazy { EvaluationUtil() }

    //从Fragment或FragmentActivity获取Context
    private val context: Context by lazy {
        // The owner must be a Fragment or a FragmentActivity; any other LifecycleOwner fails the
        // cast when context is first read. requireContext also throws if the Fragment is not
        // attached at that point.
        when (lifecycleOwner) {
            is Fragment -> lifecycleOwner.requireContext()
            else -> lifecycleOwner as FragmentActivity
        }
    }
    /**
     * Both values are only passed through EncipherUtils.decrypt when the init config is built, and
     * init refuses to create the engine if either is empty.
     */
    private var key: String = "YOUR_ENCRYPTED_APP_KEY"
    private var secret: String = "YOUR_ENCRYPTED_SECRET_KEY"

    // 服务器类型，变化时同步给引擎
    private var serverType: EvaluationServerType? = null
        set(value) {
            field = value
            // The comparison is against lastTypeEnum, not the old field, and while singEngine is
            // still null the safe call does nothing but lastTypeEnum is still updated. A value
            // equal to the last one pushed is stored without another engine call.
            if (lastTypeEnum != value) {
                singEngine?.setServerType(value?.value)
                lastTypeEnum = field
            }
        }

    /**
     * 评测内核回调
     */
    private val resultListener: ResultListener by lazy {
        // Lazy so the listener can reference the manager's fields; it is created the first time
        // init hands it to setListener.
        object : ResultListener {
            override fun onReady() {
                Log.d(TAG, "ResultListener 初始化评测引擎成功")
                // Clears any callback left from earlier, so a queued evaluation started just below
                // installs its own callback from the saved parameters.
                this@EvaluationManager.evaluationCallback = null
                setEngineState(EngineState.READY)
                dispatchMainThread {
                    engineConfig.engineInitCallback?.onInitResult(true, 0, "初始化评测引擎成功")
                }
                //初始化完成之后马上评测
                if (evaluationParamWhenNotReady != null) {
                    // State is READY by now, so this replay passes the DEFAULT check in startEval
                    // instead of being queued again; permission and empty-text checks run once
                    // more.
                    startEval(evaluationParamWhenNotReady!!)
                }
            }

            override fun onBegin() {
                Log.d(TAG, "ResultListener onBegin:开始录音评测")
            }

            override fun onResult(result: JSONObject?) {
                Log.d(
                    TAG, "ResultListener onResult 评测结果完成：${result}," +
                            "callback:${evaluationCallback}"
                )
                setEngineState(EngineState.GET_RESULT)
                // parseResult runs inside the main-thread block, so it reads evalType and wavPath
                // as they are when the block runs, not when the engine delivered the JSON.
                dispatchMainThread {
                    evaluationCallback?.onResult(parseResult(result))
                }
            }

            override fun onEnd(result: ResultBody?) {
                setEngineState(EngineState.END)
                val code = result?.code
                val errorMsg = result?.message
                Log.d(
                    TAG,
                    "ResultListener onEnd 本次评测结束：code=${code},msg=${errorMsg}"
                )
                // A null ResultBody gives a null code, which is also not 0, so it is reported as
                // error -1 with an empty message.
                if (code != 0) {
                    handleEngineError(code ?: -1, errorMsg ?: "")
                }

            }

            override fun onUpdateVolume(volume: Int) {
                dispatchMainThread {
                    evaluationCallback?.onVolume(volume)
                }

            }

            override fun onFrontVadTimeOut() {
                Log.d(TAG, "ResultListener onFrontVadTimeOut")
            }

            override fun onBackVadTimeOut() {
                Log.d(TAG, "ResultListener onBackVadTimeOut")
            }

            override fun onRecordLengthOut() {
                Log.e(TAG, "ResultListener onRecordLengthOut，评测超长，自动停止并获取结果")
                // Goes through stopEval, whose state guard keeps this from stopping twice if the
                // user or the timer already stopped.
                stopEval()
            }

            override fun onPlayCompeleted() {
                Log.d(TAG, "ResultListener onPlayCompeleted")
            }

            override fun onRecordStop() {
                Log.d(TAG, "ResultListener onRecordStop：录音结束，等待评测结果")
            }

            override fun onRecordingBuffer(buffer: ByteArray?, length: Int) {}
        }
    }


    init {
        Log.d(TAG, "初始化参数：${engineConfig}")
        var canInit = true
        // Both checks always run so each failure is logged, and a single failed check blocks
        // creation.
        if (!EvaluationUtil.verifyCaller(context)) {
            canInit = false
            Log.e(TAG, "非法调用者")
        }
        if (key.isEmpty() || secret.isEmpty()) {
            canInit = false
            Log.e(TAG, "key 或secret 为空")
        }

        if (!canInit) {
            Log.d(TAG, "引擎验证失败")
            // On failure the observer is not registered and no engine is created, so engineState
            // stays DEFAULT and later startEval calls only queue their parameters. This callback
            // is invoked directly on the constructing thread, not through dispatchMainThread.
            engineConfig.engineInitCallback?.onInitResult(
                false,
                0,
                "引擎验证失败"
            )
        } else {
            // 注册生命周期监听
            lifecycleOwner.lifecycle.addObserver(this)
            //初始化评测内核配置参数
            evalType = engineConfig.evalType
            //根据配置参数创建不同内核引擎
            if (singEngine == null) {
                // Launched on the owner's lifecycleScope, so a destroy before this finishes
                // cancels construction. Success is not reported here; it is reported only when the
                // listener's onReady fires.
                lifecycleOwner.lifecycleScope.launch {
                    try {
                        withContext(Dispatchers.IO) {
                            singEngine = SingEngine.newInstance(context)
                            singEngine?.run {
                                setListener(resultListener)
                                setAudioErrorCallback {
                                    handleEngineError(it)
                                }
                                // Set inside run, so singEngine is already non-null and the setter
                                // pushes the type. If engineConfig.serverType is null it equals
                                // the initial lastTypeEnum, so nothing is pushed.
                                this@EvaluationManager.serverType = engineConfig.serverType
                                //设置本地日志等级
                                setLogEnable(4L)
                                // ENGLISH_PRED, CHINESE_SENT and CHINESE_PRED get 30 and every
                                // other type gets 5, chosen from the evalType set from the config
                                // at construction.
                                val timeout: Long = when (evalType) {
                                    EvaluationCoreType.ENGLISH_PRED,
                                    EvaluationCoreType.CHINESE_SENT,
                                    EvaluationCoreType.CHINESE_PRED -> {
                                        30
                                    }

                                    else -> {
                                        5
                                    }
                                }
                                //设置与服务器的超时时间
                                setServerTimeout(timeout)

                                // The key and secret are decrypted only here, just before they are
                                // handed to the init config.
                                setNewCfg(
                                    buildInitJson(
                                        EncipherUtils.decrypt(key),
                                        EncipherUtils.decrypt(secret),
                                    )
                                )
                                // 是否使用前后VAD
                                if (engineConfig.useVad) {
                                    // The VAD resource is loaded only when useVad is set; openVad
                                    // checks the same flag, so per-evaluation VAD toggling only
                                    // has an effect on engines built this way.
                                    setOpenVad(true, "vad.0.1.bin")
                                    setFrontVadTime(engineConfig.frontVadTime)
                                    setBackVadTime(engineConfig.backVadTime)
                                }

                                setNativeZip("pdp_3.0.3_resources_en.zip")
                                // Called after every setter above, so the engine is created with
                                // the full configuration.
                                createEngine()
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception from creation or configuration ends up here and is
                        // reported on the main thread as an init failure with code 0.
                        Log.e(TAG, "初始化评测引擎失败：$e")
                        dispatchMainThread {
                            engineConfig.engineInitCallback?.onInitResult(
                                false,
                                0,
                                "初始化评测引擎失败"
                            )
                        }
                    }
                }
            } else {
                Log.d(TAG, "引擎已经实例化")
            }
        }
    }

    /**
     * STOP, while a result is still pending, already counts as not evaluating.
     */
    fun isEvaluating(): Boolean {
        return engineState == EngineState.START
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Releases the engine when the owner is destroyed, which is why init registers this object
        // as an observer.
        releaseEngine()
    }

    /**
     * 开始评测
     * @param evalParam 评测参数
     */
    fun startEval(evalParam: EvaluationParam) {
        Log.d(TAG, "startEval ,开始评测 engineState:${engineState},参数：${evalParam}")

        // 没有录音权限，直接触发回调
        val hasPermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
        // Permission is checked before queuing, so a call made before the engine is ready can fail
        // at once. The error goes straight to the parameter's callback on the calling thread.
        if (!hasPermission) {
            evalParam.evaluationCallback?.onError(EvaluationErrorCode.EvaluationErrorNoPermission)
            return
        }
        // 评测文本为空
        val tip = evalParam.text
        // Only an empty string is rejected; whitespace-only text passes.
        if (tip.isEmpty()) {
            Log.d(TAG, "startEval 评测验证失败，文本：${tip}")
            evalParam.evaluationCallback?.onError(EvaluationErrorCode.CustomError(msg = "评测文本错误"))
            return
        }
        // 重置

        evalTimer?.cancel()
        //字母评测处理，替换

        val text = handleEvalText(evalParam.evalType ?: this.evalType, evalParam.text)
        // A single slot: if startEval is called twice before onReady, only the second parameters
        // are replayed. Cancelling evalTimer above and converting alpha text still happen on this
        // queued path.
        if (engineState == EngineState.DEFAULT) {
            this.evaluationParamWhenNotReady = evalParam
            return
        }
        Log.d(TAG, "startEval 评测文本：${text}")
        // 重置
        evaluationParamWhenNotReady = null

        // Replaces the previous session's callback, so results or errors still arriving for an
        // earlier run are delivered to this one.
        this.evaluationCallback = evalParam.evaluationCallback
        // A null vad in the parameters means VAD off for this run.
        openVad(evalParam.vad ?: false)

        //文件路径
        this.wavPath =
            evalParam.wavPath ?: EvaluationUtil.initWavPath(context, engineConfig.defaultBaseFile)
        //评测类型
        this.evalType = evalParam.evalType ?: this.evalType
        // Per-call overrides persist: the evalType and serverType set here become the defaults for
        // later calls that leave them null.
        this.serverType = evalParam.serverType ?: this.serverType

        singEngine?.run {
            setHttpsDNSRequest()
            val json = JSONObject()
            json.apply {
                // ENGLISH_WORD is sent to the engine with the sentence core type, while
                // parseResult still uses ENGLISH_WORD and reports its own coreType as enginetype.
                if (
                    this@EvaluationManager.evalType == EvaluationCoreType.ENGLISH_WORD
                    || this@EvaluationManager.evalType == EvaluationCoreType.ENGLISH_SENTENCE
                ) {
                    put("coreType", EvaluationCoreType.ENGLISH_SENTENCE.coreType) // 核心类型
                } else {
                    put("coreType", this@EvaluationManager.evalType.coreType) // 核心类型
                }
                put("symbol", 1)
                put("refText", text) // 评测文本
                put("rank", 100) // 满分分数
                put("typeThres", 2)
            }
            setStartCfg(
                buildStartJson(
                    engineConfig.userId,
                    json,
                )
            )
            setWavPath(this@EvaluationManager.wavPath) // 设置音频保存路径
            setEnableContonative(1)
            // A non-empty localWavPath evaluates that file instead of recording from the
            // microphone.
            if (!evalParam.localWavPath.isNullOrEmpty()) {
                //使用本地音频评测
                startWithPCM(evalParam.localWavPath)
            } else {
                start() // 开始录音评测
            }

            // Set after the engine call, so isEvaluating reports true only once recording or file
            // input has been started.
            setEngineState(EngineState.START)

            //启动超时定时器
            evalTimer = delayJob(evalParam.timeOutMillis) {
                Log.d(TAG, "评测超时，停止评测")
                stopEval()
            }
        }
    }

    /**
     * 文本处理
     */
    private fun handleEvalText(evalType: EvaluationCoreType?, text: String): String {
        // Only ENGLISH_ALPHA text is transformed; updateSourceMap runs first so evaluationUtil's
        // state matches this text. If replacement or conversion yields nothing, the original text
        // is used.
        return if (evalType == EvaluationCoreType.ENGLISH_ALPHA) {
            evaluationUtil.updateSourceMap(text)
            val replaceStr = evaluationUtil.replaceAlpha(text)
            val charToVoice = if (!replaceStr.isNullOrEmpty()) {
                evaluationUtil.convertAlpha(replaceStr)
            } else {
                ""
            }
            if (TextUtils.isEmpty(charToVoice)) {
                text
            } else {
                charToVoice
            }
        } else {
            text
        }
    }


    /**
     * 主动结束评测
     */
    fun stopEval() {
        Log.d(TAG, "停止评测，等待结果回调:$engineState")
        // Makes repeated stops harmless, for example the timer firing after onRecordLengthOut
        // already stopped. Any other state, READY or CANCEL included, goes on to call stop.
        if (engineState == EngineState.STOP || engineState == EngineState.END) {
            Log.d(TAG, "stopEval 评测已经停止,不重复停止")
            return
        }
        setEngineState(EngineState.STOP)
        evalTimer?.cancel()
        singEngine?.stop()
    }

    /**
     * 取消评测
     */
    fun cancelEval() {
        Log.d(TAG, "取消评测，丢弃结果")
        // Has no state guard, so it also runs after STOP or END.
        setEngineState(EngineState.CANCEL)
        evalTimer?.cancel()
        singEngine?.cancel()
    }


    /**
     * 释放引擎
     */
    private fun releaseEngine() {
        // Not on the owner's scope: that is cancelled at its destroy, before this could run.
        GlobalScope.launch(Dispatchers.IO) {
            // The engine is deleted in the background, while the resets below run at once on the
            // caller's thread; engineState reads DEFAULT before deletion finishes.
            singEngine?.deleteSafe()
            singEngine = null
        }
        engineConfig.clearConfig()
        this.lastTypeEnum = null
        evalType = EvaluationCoreType.ENGLISH_SENTENCE
        setEngineState(EngineState.DEFAULT)
        evaluationParamWhenNotReady = null
        wavPath = null
        // 移除
        evaluationCallback = null
    }

    /**
     * 设置是否开启VAD
     */
    private fun openVad(open: Boolean) {
        if (engineConfig.useVad) {
            // Only changes anything when the engine was built with VAD; otherwise the request is
            // silently ignored.
            singEngine?.setVadEnable(if (open) 1 else 0)
        }

    }

    /**
     * 引擎内部错误
     */
    private fun handleEngineError(errorCode: Int = -1, errorMsg: String = "") {
        Log.e(TAG, "handleEngineError errorCode = ${errorCode},errorMsg = ${errorMsg}")
        //中文引擎，且出现网络错误
        if (isChineseEval() && errorCode == 28700 && !isNetworkConnected()) {
            dispatchMainThread {
                evaluationCallback?.onError(EvaluationErrorCode.EvaluationErrorNoNetwork)
                evaluationCallback = null
            }

        } else if (errorCode == 60001) {
            dispatchMainThread {
                engineConfig.engineInitCallback?.onInitResult(false, errorCode, errorMsg)
                // Each branch clears the callback after delivering, so later result or error
                // events for this run reach no one until startEval sets a new one.
                evaluationCallback = null
            }
        } else {
            dispatchMainThread {
                evaluationCallback?.onError(EvaluationErrorCode.CustomError(errorCode, errorMsg))
                evaluationCallback = null
            }

        }

    }

    /**
     * 网络状态检查
     */
    fun isNetworkConnected(): Boolean {
        val connectivityManager =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network means not connected; a network that exists but is not connected also
        // returns false.
        val networkInfo = connectivityManager.activeNetworkInfo;
        if (networkInfo == null) {
            return false;
        } else if (networkInfo.isConnected) {
            return true;
        }
        return false;
    }


    //是否为中文评测
    private fun isChineseEval(): Boolean {
        // CHINESE_RAW is not in this list, so its network errors go through the generic error
        // path.
        return when (evalType) {
            EvaluationCoreType.CHINESE_SENT,
            EvaluationCoreType.CHINESE_PRED,
            EvaluationCoreType.CHINESE_WORD,
            EvaluationCoreType.CHINESE_POET -> true
            else -> false
        }
    }



    /**
     * The single place engineState changes, so every transition is logged with before and after
     * values.
     */
    private fun setEngineState(value: EngineState) {
        Log.d(TAG, "engineState:before:${engineState},after:${value}")
        engineState = value
    }

    /**
     * 解析结果JSON
     */
    private fun parseResult(obj: Any?): EvalResult {
        // Fields not set by a branch keep EvalResult's defaults, for example url when the server
        // sends no audioUrl.
        val result = EvalResult()
        when (evalType) {
            EvaluationCoreType.ENGLISH_WORD,
            EvaluationCoreType.ENGLISH_SENTENCE,
            EvaluationCoreType.ENGLISH_ALPHA,
            EvaluationCoreType.CHINESE_SENT,
            EvaluationCoreType.CHINESE_PRED
            -> {
                // A null obj becomes the text "null", which is not empty and so still reaches the
                // parser; without a parsed result the outcome is "exception".
                val content = obj.toString()
                var xsResult: XSResult? = null
                if (content.isNotEmpty()) {
                    try {
                        xsResult =
                            MoshiUtil.moshi.adapter<XSResult?>(object : TypeReference<XSResult>() {}.type)
                                .fromJson(content)
                    } catch (e: Exception) {
                        // A parse failure is only logged; xsResult stays null and the result is
                        // marked "exception" below.
                        e.printStackTrace()
                        Log.d("MoshiUtil", "fromJson: content:$content, e:$e")
                    }
                }

                if (xsResult?.result != null) {
                    val resultBeanSentence = xsResult.result
                    result.result_type = "success"
                    // Uses the current evalType, so ENGLISH_WORD reports its own coreType even
                    // though the engine was started with the sentence core type.
                    result.enginetype = evalType.coreType

                    // Prefers the top-level refText and falls back to the one echoed in
                    // params.request.
                    if (!xsResult.refText.isNullOrEmpty()) {
                        result.content = xsResult.refText
                    } else {
                        result.content = xsResult.params?.request?.refText
                    }
                    val isAlphaType = evalType == EvaluationCoreType.ENGLISH_ALPHA
                    if (resultBeanSentence != null) {

                        result.wavetime = resultBeanSentence.wavetime
                        result.score = resultBeanSentence.overall.toFloat()
                        // Letter evaluation reports the pron score; every other type in this
                        // branch reports accuracy.
                        result.pron = if (isAlphaType) {
                            resultBeanSentence.pron
                        } else {
                            resultBeanSentence.accuracy
                        }
                        // 流利度
                        result.fluency = resultBeanSentence.fluency?.overall ?: 0f
                        // 完整
                        result.integrity = if (isAlphaType) {
                            -1f
                        } else {
                            // Letter evaluation marks integrity as -1f instead of a score.
                            resultBeanSentence.integrity.toFloat()
                        }

                        val details: List<DetailsBean>? = resultBeanSentence
                            .details
                        // The detail list is created only when details exist, so a missing array
                        // leaves detail at its default rather than an empty list.
                        if (details != null) {
                            result.detail = arrayListOf()
                            for (bean in details) {
                                val detail = Detail()
                                detail.word = bean.char
                                detail.chWord = bean.chn_char
                                detail.score = bean.score.toString()
                                result.detail!!.add(detail)
                            }
                        }
                    }

                    if (!xsResult.audioUrl.isNullOrEmpty()) {
                        if (!xsResult.audioUrl.startsWith("http")) {
                            result.url = "http://" + xsResult.audioUrl + ".mp3"
                        } else {
                            result.url = xsResult.audioUrl + ".mp3"
                        }
                    }

                    // The local path is the one chosen in startEval, so it is set even when the
                    // server returned no audio.
                    wavPath?.let {
                        result.localpath = it
                    }
                } else {
                    result.result_type = "exception"
                }
            }

            // Paragraph results use their own model and, unlike the other branches, take audioUrl
            // as-is, with no prefix or .mp3 added.
            EvaluationCoreType.ENGLISH_PRED -> {
                val content = obj.toString()
                var xsResult: ParagraphResult? = null
                if (content.isNotEmpty()) {
                    try {
                        xsResult =
                            MoshiUtil.moshi.adapter<ParagraphResult?>(object : TypeReference<ParagraphResult>() {}.type)
                                .fromJson(content)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d("MoshiUtil", "fromJson: content:$content, e:$e")
                    }
                }
                if (xsResult?.result != null) {
                    val resultBeanParagraph = xsResult.result!!
                    result.result_type = "success"
                    result.wavetime = resultBeanParagraph.wavetime
                    result.score = resultBeanParagraph.overall.toFloat()
                    result.content = xsResult.refText
                    result.pron = resultBeanParagraph.pron
                    result.fluency = resultBeanParagraph.fluency.toFloat()
                    result.integrity = resultBeanParagraph.integrity.toFloat()
                    xsResult.audioUrl?.let {
                        result.url = it
                    }
                    wavPath?.let {
                        result.localpath = it
                    }
                    if (!resultBeanParagraph.details.isNullOrEmpty()) {
                        // Null entries in the details array are dropped before mapping.
                        val list: List<ParagraphDetailsBean> = resultBeanParagraph.details!!.filterNotNull()
                        result.detail = arrayListOf()
                        for (bean in list) {
                            val detail = Detail()
                            detail.word = bean.text
                            detail.score = bean.score.toString()
                            result.detail!!.add(detail)
                        }
                    }
                } else {
                    result.result_type = "exception"
                }
            }

            EvaluationCoreType.CHINESE_RAW,
            EvaluationCoreType.CHINESE_WORD -> {
                val content = obj.toString()
                var xsResult: XSWordResult? = null
                if (content.isNotEmpty()) {
                    try {
                        xsResult =
                            MoshiUtil.moshi.adapter<XSWordResult?>(
                                object : TypeReference<XSWordResult>() {}.type
                            ).fromJson(content)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d("MoshiUtil", "fromJson: content:$content, e:$e")
                    }
                }
                // For CHINESE_WORD, integrity and fluency are never set here; only CHINESE_RAW
                // fills them and sets raw.
                if (xsResult?.result != null) {
                    val resultBeanWord = xsResult.result!!
                    result.result_type = "success"
                    result.content = xsResult.refText
                    result.wavetime = resultBeanWord.wavetime
                    result.score = resultBeanWord.overall.toFloat()
                    result.pron = resultBeanWord.pron
                    if (!xsResult.audioUrl.isNullOrEmpty()) {
                        if (!xsResult.audioUrl.startsWith("http")) {
                            result.url = "http://" + xsResult.audioUrl + ".mp3"
                        } else {
                            result.url = xsResult.audioUrl + ".mp3"
                        }
                    }
                    var isRaw = false
                    if (evalType == EvaluationCoreType.CHINESE_RAW) {
                        isRaw = true
                        result.integrity = resultBeanWord.integrity.toFloat()
                        resultBeanWord.fluency?.let {
                            result.fluency = it.overall
                        }
                        result.raw = true
                    }
                    wavPath?.let {
                        result.localpath = it
                    }
                    val details: List<DetailsBean>? = resultBeanWord.details
                    if (details != null) {
                        result.detail = arrayListOf()
                        for (bean in details) {
                            val detail = Detail()
                            //原音原字处理
                            if (isRaw) {
                                bean.char?.let {
                                    // In raw mode each char is converted and chWord repeats the
                                    // converted word; if char is null, both keep their defaults.
                                    detail.word = EvaluationUtil.convertRawWord(it)
                                }
                                detail.chWord = detail.word
                            } else {
                                detail.word = bean.char
                                detail.chWord = bean.chn_char
                            }

                            detail.score = bean.score.toString()
                            result.detail!!.add(detail)
                        }
                    }
                } else {
                    result.result_type = "exception"
                }

            }

            else -> {
            }
        }
        // Types with no branch above, CHINESE_POET among them, return the new EvalResult
        // untouched, with no result_type.
        return result
    }

    /**
     * 切换到主线程执行
     */
    private fun dispatchMainThread(block: () -> Unit) {
        // Bound to the owner's lifecycleScope, so blocks still pending when the owner is destroyed
        // never run.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            block()
        }
    }

    /**
     * 延时执行
     */
    private fun delayJob(delayMillis: Long, block: () -> Unit): Job {
        // Uses the same lifecycleScope as dispatchMainThread, so a pending timeout is dropped when
        // the owner is destroyed.
        return lifecycleOwner.lifecycleScope.launch {
            delay(delayMillis)
            block()
        }
    }

}
