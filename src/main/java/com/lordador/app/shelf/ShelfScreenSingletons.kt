package com.lordador.app.shelf

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Autorenew
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CollectionsBookmark
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every value here is a composable that captures no state, so one shared instance serves every
 * call site and keeps its identity across recompositions. Anything that needs per-call data cannot
 * live in this object.
 */
object ShelfScreenSingletons {
    internal val `lambda$1371526235`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.CollectionsBookmark, contentDescription = "书库")
    }

    internal val `lambda$1505216071`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "退出浏览历史")
    }

    internal val `lambda$1933452762`: @Composable () -> Unit = @Composable {
        Text(text = "搜索…")
    }

    /**
     * A null contentDescription marks the icon as decorative, so screen readers skip it. Any
     * spoken label has to come from the surrounding text or control.
     */
    internal val `lambda$_427951077`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Close, contentDescription = null)
    }

    internal val `lambda$2029103559`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Search, contentDescription = "搜索")
    }

    internal val `lambda$1901590444`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Sort, contentDescription = "排序")
    }

    internal val `lambda$_327712321`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Visibility, contentDescription = "过滤")
    }

    internal val `lambda$1958874294`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Refresh, contentDescription = "重扫")
    }

    /**
     * The icon's description and the menu text further down use the same wording. Keep them
     * matching so the spoken label and the visible label agree.
     */
    internal val `lambda$_1193745417`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Autorenew, contentDescription = "重提失败封面")
    }

    internal val `lambda$_1222075768`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.MoreVert, contentDescription = "更多功能")
    }

    internal val `lambda$1262392807`: @Composable () -> Unit = @Composable {
        Text(text = "重扫本库")
    }

    internal val `lambda$1787198918`: @Composable () -> Unit = @Composable {
        Text(text = "重提失败封面")
    }

    internal val `lambda$716075648`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Label,
            contentDescription = "E-Hentai 标签检索"
        )
    }

    internal val `lambda$1587150115`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Settings, contentDescription = "设置")
    }

    internal val `lambda$309604405`: @Composable () -> Unit = @Composable {
        Text(text = "添加书库")
    }

    internal val `lambda$_1554612426`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Add, contentDescription = null)
    }

    /**
     * The RowScope receiver means this only fits slots that supply a row receiver, such as button
     * content. The error colour is read from MaterialTheme when this runs, not when the value is
     * created, so a theme switch still recolours it.
     */
    internal val `lambda$_1160591353`: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = "移除",
            color = MaterialTheme.colorScheme.error
        )
    }

    /**
     * Several "取消" labels exist as separate values. Editing one leaves the others unchanged.
     */
    internal val `lambda$_2034256955`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "取消")
    }

    internal val `lambda$994968736`: @Composable () -> Unit = @Composable {
        Text(text = "移除书库？")
    }

    /**
     * The LazyItemScope receiver limits this to lazy-list item bodies. Its padding and colour
     * match the other list headers and the empty hint, so keep the 24dp/8dp insets in step across
     * them.
     */
    internal val `lambda$60027287`: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = "书库",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
    }

    /**
     * The fixed 11sp bypasses the typography scale but, being sp, still follows the user's
     * font-size setting.
     */
    internal val `lambda$_1718538879`: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = "重扫",
            fontSize = 11.sp
        )
    }

    internal val `lambda$_2033585928`: @Composable RowScope.() -> Unit = @Composable {
        Text(
            text = "移除",
            fontSize = 11.sp
        )
    }

    /**
     * This hint names the "添加书库" label used for the add action. If that text changes, update this
     * sentence to match.
     */
    internal val `lambda$2125618546`: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = "还没有书库。点右下角“添加书库”。",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    internal val `lambda$_1964038285`: @Composable () -> Unit = @Composable {
        Text(text = "浏览历史")
    }

    internal val `lambda$2098294135`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.History, contentDescription = null)
    }

    internal val `lambda$_107348232`: @Composable () -> Unit = @Composable {
        Text(text = "≤50")
    }

    internal val `lambda$976752847`: @Composable LazyItemScope.() -> Unit = @Composable {
        Text(
            text = "目录",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
    }

    internal val `lambda$1142136437`: @Composable () -> Unit = @Composable {
        Text(text = "<全部>")
    }

    /**
     * At 15dp the icon is drawn smaller than the default icon size, so it sits inline with text
     * rather than at full button size.
     */
    internal val `lambda$962663625`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "刷新此目录",
            modifier = Modifier.size(15.dp)
        )
    }

    internal val `lambda$_1675853851`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "去授权")
    }

    /**
     * An 18dp size keeps this close icon smaller than the full-size close icons elsewhere in this
     * object.
     */
    internal val `lambda$_247992812`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "取消",
            modifier = Modifier.size(18.dp)
        )
    }

    internal val `lambda$_1842262607`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Translate, contentDescription = "翻译")
    }

    internal val `lambda$1981336489`: @Composable () -> Unit = @Composable {
        Text(text = "为选中书籍启用翻译")
    }

    internal val `lambda$22700882`: @Composable () -> Unit = @Composable {
        Text(text = "关闭选中书籍的翻译")
    }

    internal val `lambda$604708196`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.MoreVert, contentDescription = "更多")
    }

    internal val `lambda$_719867800`: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.FavoriteBorder,
            contentDescription = "收藏"
        )
    }

    internal val `lambda$_596963863`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.DoneAll, contentDescription = "标记")
    }

    internal val `lambda$1561825376`: @Composable () -> Unit = @Composable {
        Text(text = "标记未读")
    }

    internal val `lambda$508682697`: @Composable () -> Unit = @Composable {
        Text(text = "标记在读")
    }

    internal val `lambda$165798888`: @Composable () -> Unit = @Composable {
        Text(text = "标记读完")
    }

    internal val `lambda$_474059926`: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "取消")
    }

    internal val `lambda$61363964`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "取消")
    }

    internal val `lambda$_523407686`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "取消")
    }

    internal val `lambda$1556898946`: @Composable () -> Unit = @Composable {
        Text(text = "本机目录")
    }

    internal val `lambda$1543776555`: @Composable () -> Unit = @Composable {
        Text(text = "SMB 共享")
    }

    /**
     * Icon, spacer and text are laid out left to right in the row. Without the 6dp spacer the icon
     * would touch the text.
     */
    internal val `lambda$_512888516`: @Composable RowScope.() -> Unit = @Composable {
        Icon(
            imageVector = Icons.Filled.Folder,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "浏览… 选择文件夹")
    }

    internal val `lambda$_1200404076`: @Composable () -> Unit = @Composable {
        Text(text = "路径")
    }

    internal val `lambda$_624513794`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "添加并扫描")
    }

    internal val `lambda$1765731530`: @Composable () -> Unit = @Composable {
        Text(text = "地址（可整段粘贴）")
    }

    internal val `lambda$_2133075327`: @Composable () -> Unit = @Composable {
        Text(text = "主机 host[:端口]（如 192.168.1.10）")
    }

    internal val `lambda$_1444722258`: @Composable () -> Unit = @Composable {
        Text(text = "共享名 share（第一段路径）")
    }

    internal val `lambda$2036195985`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "列出共享")
    }

    internal val `lambda$702320229`: @Composable () -> Unit = @Composable {
        Text(text = "子目录（可留空 = 整个共享）")
    }

    internal val `lambda$85228168`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "浏览…")
    }

    internal val `lambda$_1409784894`: @Composable () -> Unit = @Composable {
        Text(text = "用户名")
    }

    internal val `lambda$_686494461`: @Composable () -> Unit = @Composable {
        Text(text = "域（可留空；域账号填 WORKGROUP 或 AD 域名）")
    }

    internal val `lambda$36795972`: @Composable () -> Unit = @Composable {
        Text(text = "密码")
    }

    internal val `lambda$839454974`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "测试连接")
    }

    internal val `lambda$2030017840`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "关闭")
    }

    internal val `lambda$1854305289`: @Composable () -> Unit = @Composable {
        Text(text = "选择共享")
    }

    internal val `lambda$_1789730012`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "选定此目录")
    }

    internal val `lambda$735765670`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "取消")
    }

    internal val `lambda$622310635`: @Composable () -> Unit = @Composable {
        Text(text = "浏览目录")
    }

    internal val `lambda$_1399362830`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "⬆ 上一级")
    }
}
