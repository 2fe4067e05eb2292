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
@Suppress("UNUSED_PARAMETER", "ktlint", "ktlint:standard:function-naming", "ktlint:standard:max-line-length", "ktlint:standard:property-naming", "detekt:klint:NoPrint", "detekt:LongMethod", "detekt:MagicNumber", "detekt:MaxLineLength", "detekt:WildcardImport", "detekt:TooManyFunctions", "detekt:UnusedPrivateMember")
object SettingsScreenSingletons {
  /**
   * Each lambda is built once and kept in this object, so every recomposition gets the same
   * instance. A lambda created inside the calling composable would be a new object on each call
   * and would not compare equal to the previous one.
   */
  @JvmField
  val lambda480504435: @Composable() () -> Unit = @Composable {
    -> Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
  }

  @JvmField
  val lambdaNeg149539308: @Composable() () -> Unit = @Composable {
    -> Text("设置")
  }

  /**
   * The RowScope receiver matches content slots laid out in a Row, such as Material3 button
   * content. The plain () -> Unit entries fit label, title and icon slots.
   */
  @JvmField
  val lambda492544811: @Composable() RowScope.() -> Unit = @Composable {
    Text("重新检测")
  }

  @JvmField
  val lambdaNeg792332430: @Composable() () -> Unit = @Composable {
    -> Text("规模（行数）")
  }

  @JvmField
  val lambdaNeg164819713: @Composable() () -> Unit = @Composable {
    -> Text("后端地址 http://Mac-IP:8787 (adb reverse 可用 127.0.0.1)")
  }

  @JvmField
  val lambda1816342366: @Composable() () -> Unit = @Composable {
    -> Text("未配置")
  }

  @JvmField
  val lambdaNeg1169991495: @Composable() RowScope.() -> Unit = @Composable {
    Text("保存后端地址")
  }

  @JvmField
  val lambdaNeg919944336: @Composable() RowScope.() -> Unit = @Composable {
    Text("测试")
  }

  @JvmField
  val lambdaNeg810660: @Composable() RowScope.() -> Unit = @Composable {
    Text("运行数据库自检")
  }

  @JvmField
  val lambda2011652813: @Composable() () -> Unit = @Composable {
    -> Text("LordaDor for Android\n核心与 Windows 版同源（SQLite WAL · 增量扫描 · 三级封面缓存 · miniz/UnRAR · stb/WebP/AVIF 解码链）。", style = MaterialTheme.typography.bodySmall)
  }

  @JvmField
  val lambdaNeg1890600074: @Composable() () -> Unit = @Composable {
    -> Text("LLM 地址 http://IP:PORT/v1/chat/completions")
  }

  @JvmField
  val lambda787719370: @Composable() () -> Unit = @Composable {
    -> Text("GGUF 路径")
  }

  @JvmField
  val lambda553915482: @Composable() () -> Unit = @Composable {
    -> Text("API Key")
  }

  @JvmField
  val lambdaNeg1685755183: @Composable() () -> Unit = @Composable {
    -> Text("模型")
  }

  @JvmField
  val lambdaNeg1612108212: @Composable() RowScope.() -> Unit = @Composable {
    Text("保存 LLM 配置")
  }

  @JvmField
  val lambdaNeg1455518257: @Composable() () -> Unit = @Composable {
    -> Text("线程数")
  }

  @JvmField
  val lambda919311671: @Composable() () -> Unit = @Composable {
    -> Text("旁车地址 http://IP:8674")
  }

  @JvmField
  val lambdaNeg880517006: @Composable() RowScope.() -> Unit = @Composable {
    Text("试翻一句")
  }

  @JvmField
  val lambdaNeg931140069: @Composable() () -> Unit = @Composable {
    -> Text("源语言")
  }

  @JvmField
  val lambda1124156562: @Composable() () -> Unit = @Composable {
    -> Text("目标语言")
  }

  @JvmField
  val lambda1298002600: @Composable() RowScope.() -> Unit = @Composable {
    Text("保存")
  }

  @JvmField
  val lambdaNeg471108363: @Composable() RowScope.() -> Unit = @Composable {
    Text("测试连接")
  }

  @JvmField
  val lambdaNeg991742086: @Composable() RowScope.() -> Unit = @Composable {
    Text("释放全部翻译与封面")
  }

  @JvmField
  val lambda1034583351: @Composable() RowScope.() -> Unit = @Composable {
    Text("取消")
  }

  /**
   * Confirmation title that goes with the cancel and release entries next to it.
   */
  @JvmField
  val lambdaNeg1720757742: @Composable() () -> Unit = @Composable {
    -> Text("释放全部翻译与封面？")
  }

  /**
   * The section entries capture nothing, so one shared instance fits every call.
   */
  @JvmField
  val lambda1166369993: @Composable() () -> Unit = @Composable {
    -> SmbSection()
  }

  /**
   * The error color marks the destructive confirm action, set apart from the neutral cancel.
   */
  @JvmField
  val lambda563227001: @Composable() RowScope.() -> Unit = @Composable {
    Text("释放", color = MaterialTheme.colorScheme.error)
  }

  @JvmField
  val lambdaNeg1988102447: @Composable() () -> Unit = @Composable {
    -> OfflineOcrSection()
  }

  @JvmField
  val lambdaNeg296146208: @Composable() RowScope.() -> Unit = @Composable {
    Text("卸载")
  }

  @JvmField
  val lambdaNeg1843534774: @Composable() () -> Unit = @Composable {
    -> TranslateSection()
  }

  @JvmField
  val lambdaNeg558472245: @Composable() () -> Unit = @Composable {
    -> EhSettingsSection()
  }

  @JvmField
  val lambdaNeg118692536: @Composable() () -> Unit = @Composable {
    -> LocalLlmSection()
  }
}
