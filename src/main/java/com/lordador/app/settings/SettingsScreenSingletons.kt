/*
 * Holds the settings screen's fixed labels, titles and section wrappers as composable lambdas,
 * each created once when the object initializes. Callers pass these shared instances into slot
 * parameters, so the same lambda object is reused on every recomposition instead of a new one
 * being allocated each time. Lambdas with a RowScope receiver fit button-style slots whose content
 * is laid out in a row. The others fit plain slots such as titles, field labels and body text.
 * Five entries only call a section composable, so whole settings sections can be handed around as
 * values.
 */
package com.lordador.app.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.lordador.app.ehmeta.EhSettingsSection

/**
 * SettingsScreenSingletons —— SettingsScreen.kt 中各 lambda 的单例聚合类。
 */
object SettingsScreenSingletons {
  @JvmField
  val backIcon: @Composable () -> Unit = @Composable {
    // The contentDescription gives accessibility services a spoken name, since the icon shows no
    // visible text.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
  }

  @JvmField
  val settingsTitle: @Composable () -> Unit = @Composable {
    Text("设置")
  }

  @JvmField
  val recheckLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("重新检测")
  }

  @JvmField
  val selftestScaleLabel: @Composable () -> Unit = @Composable {
    Text("规模（行数）")
  }

  @JvmField
  val backendUrlLabel: @Composable () -> Unit = @Composable {
    Text("后端地址 http://Mac-IP:8787 (adb reverse 可用 127.0.0.1)")
  }

  @JvmField
  val sidecarNotConfiguredText: @Composable () -> Unit = @Composable {
    Text("未配置")
  }

  @JvmField
  val saveBackendLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("保存后端地址")
  }

  @JvmField
  val testBackendLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("测试")
  }

  @JvmField
  val runSelftestLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("运行数据库自检")
  }

  @JvmField
  val aboutText: @Composable () -> Unit = @Composable {
    // The "\n" splits the text into two lines. Its bodySmall style is read from the current
    // MaterialTheme when it composes, so it follows theme changes.
    Text("LordaDor for Android\n核心与 Windows 版同源（SQLite WAL · 增量扫描 · 三级封面缓存 · miniz/UnRAR · stb/WebP/AVIF 解码链）。", style = MaterialTheme.typography.bodySmall)
  }

  @JvmField
  val llmUrlLabel: @Composable () -> Unit = @Composable {
    Text("LLM 地址 http://IP:PORT/v1/chat/completions")
  }

  @JvmField
  val ggufPathLabel: @Composable () -> Unit = @Composable {
    Text("GGUF 路径")
  }

  @JvmField
  val apiKeyLabel: @Composable () -> Unit = @Composable {
    Text("API Key")
  }

  @JvmField
  val modelLabel: @Composable () -> Unit = @Composable {
    Text("模型")
  }

  @JvmField
  val saveLlmLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("保存 LLM 配置")
  }

  @JvmField
  val threadsLabel: @Composable () -> Unit = @Composable {
    Text("线程数")
  }

  @JvmField
  val sidecarUrlLabel: @Composable () -> Unit = @Composable {
    Text("旁车地址 http://IP:8674")
  }

  @JvmField
  val sampleTranslateLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("试翻一句")
  }

  @JvmField
  val sourceLangLabel: @Composable () -> Unit = @Composable {
    Text("源语言")
  }

  @JvmField
  val targetLangLabel: @Composable () -> Unit = @Composable {
    Text("目标语言")
  }

  @JvmField
  val saveTranslateLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("保存")
  }

  @JvmField
  val testSidecarLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("测试连接")
  }

  @JvmField
  val releaseStorageLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("释放全部翻译与封面")
  }

  @JvmField
  val releaseCancelLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("取消")
  }

  @JvmField
  val releaseStorageTitle: @Composable () -> Unit = @Composable {
    Text("释放全部翻译与封面？")
  }

  @JvmField
  val smbSection: @Composable () -> Unit = @Composable {
    // This takes no arguments, so it fits any slot that expects a plain no-argument composable.
    // The four other section wrappers below work the same way.
    SmbSection()
  }

  @JvmField
  val releaseConfirmLabel: @Composable RowScope.() -> Unit = @Composable {
    // The theme's error color sets this confirm label apart from the neutral cancel label used in
    // the same release dialog.
    Text("释放", color = MaterialTheme.colorScheme.error)
  }

  @JvmField
  val offlineOcrSection: @Composable () -> Unit = @Composable {
    OfflineOcrSection()
  }

  @JvmField
  val unloadLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("卸载")
  }

  @JvmField
  val translateSection: @Composable () -> Unit = @Composable {
    TranslateSection()
  }

  @JvmField
  val ehSettingsSection: @Composable () -> Unit = @Composable {
    EhSettingsSection()
  }

  @JvmField
  val localLlmSection: @Composable () -> Unit = @Composable {
    LocalLlmSection()
  }
}
