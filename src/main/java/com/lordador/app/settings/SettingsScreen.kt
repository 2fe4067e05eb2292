/*
 * Builds the app's settings screen: a scrolling column of titled sections, each followed by a
 * divider. Text settings are remembered field states seeded once from CsSettings and written back
 * only when a save button calls save, which trims each value before persisting. Network, native
 * and file work runs in coroutines on Dispatchers.IO, and results land in MutableState values that
 * Note shows under the buttons. Engine choice in the translate section is the one setting saved
 * straight away, without a button.
 */
package com.lordador.app.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.lordador.app.core.CsSettings
import com.lordador.app.core.NativeBridge
import com.lordador.app.core.SmbCreds
import com.lordador.app.reader.OnDeviceTranslator
import com.lordador.app.reader.localTranslateSources
import com.lordador.app.settings.SettingsScreenSingletons as S
import com.lordador.app.util.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

fun contextCacheDir(): File = AppContextHolder.cacheDir

/**
 * The launch uses the caller's scope, only the lookup moves to IO, and status keeps its old text
 * until the lookup returns; if it throws, status is not assigned.
 */
fun refreshLocalLlmStatus(scope: CoroutineScope, path: MutableState<String>, status: MutableState<String>) {
    scope.launch { status.value = withContext(Dispatchers.IO) { localLlmStatusText(path) } }
}

/** The sidecar's /health at the address being edited: its answer (220 characters at most) or the failure. */
fun translateSectionHealth(urlState: MutableState<String>): String {
    val base = urlState.value.trim().trimEnd('/')
    // A blank address returns a prompt before any connection is tried.
    if (base.isEmpty()) return "请先填写旁车地址"
    return try {
        // Both timeouts are 3000 ms, bounding how long this blocking call can hold its thread; it
        // does network I/O, so callers run it off the main thread.
        val c = (URL("$base/health").openConnection() as HttpURLConnection).apply { connectTimeout = 3000; readTimeout = 3000 }
        // HttpURLConnection throws on reading an error status, so 4xx or 5xx answers reach the
        // catch below, as do malformed addresses.
        c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }.take(220)
    } catch (t: Throwable) { "连接失败: ${t.message}" }
}

/** A text setting: its field's state, read from and saved to CsSettings. */
@Composable
private fun setting(key: String, default: String = "") = remember { mutableStateOf(CsSettings.get(key, default)) }

/**
 * Only the stored copy is trimmed: the field keeps the text as typed, and CsSettings.save runs
 * once after all pairs are set.
 */
private fun save(vararg kv: Pair<String, MutableState<String>>) { kv.forEach { CsSettings.set(it.first, it.second.value.trim()) }; CsSettings.save() }

/**
 * Secret fields mask their text with the password transformation; every field is a single line.
 */
@Composable
private fun Field(s: MutableState<String>, label: @Composable () -> Unit, secret: Boolean = false) =
    OutlinedTextField(s.value, { s.value = it }, Modifier.fillMaxWidth(), label = label, singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None)

/**
 * The divider sits outside the padded column, so it spans the full width while the title and
 * content are inset 16dp.
 */
@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.padding(16.dp)) { Text(title, style = MaterialTheme.typography.titleMedium); content() }
    HorizontalDivider()
}

/**
 * An empty string draws nothing, so a cleared state hides its line completely.
 */
@Composable
private fun Note(s: String) { if (s.isNotEmpty()) Text(s, style = MaterialTheme.typography.bodySmall) }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    // The Scaffold padding is applied first so the content clears the top bar, and the whole list
    // scrolls as one column.
    Scaffold(topBar = { TopAppBar(title = S.settingsTitle, navigationIcon = { IconButton(onBack, content = S.backIcon) }) }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState())) {
            // The first five sections come from the singletons object in this fixed order;
            // StorageSection is the private one defined below.
            S.translateSection()
            S.localLlmSection()
            S.smbSection()
            S.offlineOcrSection()
            S.ehSettingsSection()
            StorageSection()
            // The self-test scale starts at "1000" each time the section enters composition; it is
            // not read from CsSettings.
            Section("数据库自检") {
                val scale = remember { mutableStateOf("1000") }
                val report = remember { mutableStateOf("") }
                val scope = rememberCoroutineScope()
                Field(scale, S.selftestScaleLabel)
                // Report shows the running text before the IO launch, and runSelftest is handed
                // both the scale and the report state.
                TextButton({ report.value = "运行中…"; scope.launch(Dispatchers.IO) { runSelftest(scale, report) } }, content = S.runSelftestLabel)
                Note(report.value)
            }
            Section("关于") { S.aboutText() }
        }
    }
}

/**
 * Each setting call reads CsSettings only once, when the section first composes, and later edits
 * live only in these states until saved.
 */
@Composable
fun TranslateSection() = Section("翻译") {
    val scope = rememberCoroutineScope()
    val engine = setting("translate_engine", "sidecar")
    val sidecar = setting("sidecar_url"); val src = setting("src_lang", "ja"); val tgt = setting("tgt_lang", "zh")
    val backend = setting("backend_url")
    val llmUrl = setting("llm_url"); val llmKey = setting("llm_key"); val llmModel = setting("llm_model")
    val health = remember { mutableStateOf("") }
    val sideHealth = remember { mutableStateOf("") }
    val backHealth = remember { mutableStateOf("") }
    val sample = remember { mutableStateOf("") }
    // Runs once on entering composition, and only when a sidecar address is already saved; it
    // checks the saved value, not the field.
    LaunchedEffect(Unit) { if (CsSettings.get("sidecar_url", "").isNotEmpty()) withContext(Dispatchers.IO) { checkTranslateHealth(health) } }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Picking an engine saves it immediately, unlike the text fields, which wait for their
        // save buttons.
        listOf("sidecar" to "旁车", "backend" to "后端", "local" to "本地模型").forEach { (k, t) ->
            val pick = { engine.value = k; save("translate_engine" to engine) }
            Row(Modifier.clickable(onClick = pick), verticalAlignment = Alignment.CenterVertically) { RadioButton(engine.value == k, pick); Text(t) }
        }
    }
    // Tests the saved address rather than the field, so the not-configured text stays until an
    // address is saved or a check has filled health.
    if (CsSettings.get("sidecar_url", "").isEmpty() && health.value.isEmpty()) S.sidecarNotConfiguredText() else Note("翻译健康度：${health.value}")
    Field(sidecar, S.sidecarUrlLabel); Field(src, S.sourceLangLabel); Field(tgt, S.targetLangLabel)
    Row {
        // Values are written before the check launches, so the check follows the save.
        TextButton({ save("sidecar_url" to sidecar, "src_lang" to src, "tgt_lang" to tgt); scope.launch(Dispatchers.IO) { checkTranslateHealth(health) } }, content = S.saveTranslateLabel)
        // Gets the field state itself, so an address can be tested before it is saved.
        TextButton({ scope.launch { translateSectionHealthCheck(sidecar, sideHealth) } }, content = S.testSidecarLabel)
    }
    Note(sideHealth.value)
    Field(backend, S.backendUrlLabel)
    Row {
        // The normalized text is put back into the field before saving, so the user sees what was
        // stored.
        TextButton({ backend.value = OnDeviceTranslator.normalizedBackend(backend.value); save("backend_url" to backend) }, content = S.saveBackendLabel)
        TextButton({ scope.launch { backHealth.value = withContext(Dispatchers.IO) { checkBackendHealth(backend) } } }, content = S.testBackendLabel)
    }
    Note(backHealth.value)
    Field(llmUrl, S.llmUrlLabel); Field(llmKey, S.apiKeyLabel, true); Field(llmModel, S.modelLabel)
    Row {
        TextButton({ save("llm_url" to llmUrl, "llm_key" to llmKey, "llm_model" to llmModel) }, content = S.saveLlmLabel)
        TextButton({
            // The sample clock covers failures too: for a call taking 1,234,000,000 ns, the note
            // ends with 1234 ms, after either the joined translations or the failure text.
            sample.value = "翻译中…"
            scope.launch(Dispatchers.IO) {
                val t0 = System.nanoTime()
                sample.value = runCatching { localTranslateSources(arrayListOf("あっ、先輩！おはようございます！", "だって今日は特別な日ですから！")).joinToString("\n") }
                    .getOrElse { "失败: ${it.message}" } + "\n（${(System.nanoTime() - t0) / 1_000_000} ms）"
            }
        }, content = S.sampleTranslateLabel)
    }
    Note(sample.value)
}

/**
 * Before every action, act marks the section busy and saves path and threads, so the load, sample
 * and unload actions follow the saved values; busy disables all three buttons and is handed on to
 * the action.
 */
@Composable
fun LocalLlmSection() = Section("本地模型") {
    val scope = rememberCoroutineScope()
    val path = setting("llm_gguf"); val threads = setting("llm_threads", "4")
    val status = remember { mutableStateOf("") }
    val sample = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Status is fetched once on entering composition, through the shared helper above.
    LaunchedEffect(Unit) { refreshLocalLlmStatus(scope, path, status) }
    Field(path, S.ggufPathLabel); Field(threads, S.threadsLabel)
    fun act(block: suspend () -> Unit) { busy.value = true; save("llm_gguf" to path, "llm_threads" to threads); scope.launch { block() } }
    Row {
        TextButton({ act { localLlmLoadAction(path, threads, status, scope, busy) } }, enabled = !busy.value) { Text("加载") }
        TextButton({ act { localLlmSampleAction(path, threads, sample, scope, status, busy) } }, enabled = !busy.value) { Text("试运行") }
        TextButton({ act { localLlmUnloadAction(scope, path, status, busy) } }, enabled = !busy.value, content = S.unloadLabel)
    }
    Note(status.value); Note(sample.value)
}

@Composable
fun SmbSection() = Section("SMB 共享") {
    val scope = rememberCoroutineScope()
    val status = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Checking again reuses this lambda, which fills status from the same fetch that runs on
    // entry.
    val refetch = { scope.launch { status.value = withContext(Dispatchers.IO) { fetchAutoSyncStatusOff() } } }
    LaunchedEffect(Unit) { refetch() }
    // SmbCreds.all() is read during composition, so the list reflects credentials at the latest
    // recomposition.
    SmbCreds.all().forEach { Text("smb://${it.host}/${it.share}  ${it.user}", style = MaterialTheme.typography.bodyMedium) }
    Note(status.value)
    Row {
        // Busy is set before the launch, so a second tap is blocked as soon as the first one
        // lands.
        TextButton({ busy.value = true; scope.launch { syncSmbStatus(status, busy) } }, enabled = !busy.value) { Text("立即同步") }
        TextButton({ refetch() }, content = S.recheckLabel)
    }
}

@Composable
fun OfflineOcrSection() = Section("离线 OCR") {
    val scope = rememberCoroutineScope()
    val status = remember { mutableStateOf("") }
    Row {
        TextButton({ status.value = "初始化中…"; scope.launch {
            val e = withContext(Dispatchers.IO) { OnDeviceTranslator.initEngines() }
            // An empty engine string counts as failure, so no working OCR engine yields the
            // failure message instead of an empty engine name.
            status.value = if (e.isEmpty()) "初始化失败：没有可用的 OCR 引擎" else "当前引擎：$e"
        } }) { Text("初始化离线 OCR") }
        // Unloading runs on the calling thread and the status changes at once.
        TextButton({ OnDeviceTranslator.unloadOcr(); status.value = "已卸载" }, content = S.unloadLabel)
    }
    Note(status.value)
}

@Composable
private fun StorageSection() = Section("存储") {
    val scope = rememberCoroutineScope()
    val storageTick = remember { mutableStateOf(0) }
    val result = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf(false) }
    // Keying produceState on storageTick reruns the measurement whenever the tick changes; until
    // it finishes, both numbers show 0.
    val sizes by produceState(0L to 0, storageTick.value) {
        // Cover size is summed in bytes and then divided by 1024 with integer division, so 3000
        // bytes shows as 2 KB.
        value = withContext(Dispatchers.IO) {
            (File(AppContextHolder.app.filesDir, "covers").walk().filter { it.isFile }.sumOf { it.length() } / 1024) to
                NativeBridge.textArchiveBooks()
        }
    }
    Note("封面缓存 ${sizes.first} KB · 翻译档案 ${sizes.second} 本")
    TextButton({ confirm.value = true }, content = S.releaseStorageLabel)
    Note(result.value)
    // Tapping outside the dialog or pressing cancel closes it; confirm starts the release on IO
    // and hands it the cover size, the tick and both states.
    if (confirm.value) AlertDialog({ confirm.value = false }, title = S.releaseStorageTitle,
        confirmButton = { TextButton({ scope.launch(Dispatchers.IO) { releaseTranslateStorage(sizes.first, storageTick, result, confirm) } }, content = S.releaseConfirmLabel) },
        dismissButton = { TextButton({ confirm.value = false }, content = S.releaseCancelLabel) })
}
