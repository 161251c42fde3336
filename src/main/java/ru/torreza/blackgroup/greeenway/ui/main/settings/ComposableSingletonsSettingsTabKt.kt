/*
 * Holds three composable lambdas as fields of a singleton object. Each lambda is created once,
 * when the object loads, and the same instance is reused wherever it is referenced. Two are
 * row-scoped button bodies, and one is a column-scoped body that delegates to AboutContent.
 */
package ru.torreza.blackgroup.greeenway.ui.main.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("FunctionName", "KotlinRedundantDiagnosticSuppress")
object ComposableSingletonsSettingsTabKt {
  @JvmField
  val reinstallButtonContent: @Composable() RowScope.() -> Unit = @Composable {
    // The 18 dp icon and the 8 dp spacer after it keep the icon apart from the label in the row.
    Icon(Icons.Rounded.SystemUpdate, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Переустановить приложение")
  }

  @JvmField
  val clearStorageButtonContent: @Composable() RowScope.() -> Unit = @Composable {
    // This button shows only a label, with no icon or spacer.
    Text("Очистить хранилище")
  }

  @JvmField
  val aboutContent: @Composable() ColumnScope.() -> Unit = @Composable {
    AboutContent()
  }
}
