package ru.torreza.blackgroup.greeenway.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.torreza.blackgroup.greeenway.core.permissions.AppPermission
import ru.torreza.blackgroup.greeenway.ui.components.PrimaryButton

/** Права, без которых нет путевого листа: что и зачем, и одна кнопка, чтобы их выдать. */
@Composable
fun PermissionsScreen(onPermissionsSatisfied: () -> Unit) {
    val context = LocalContext.current
    // Перечитываем выданные права после каждого ответа системы.
    var answers by remember { mutableIntStateOf(0) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        answers++
        onPermissionsSatisfied()
    }
    val missing = remember(answers) { AppPermission.ESSENTIAL.filterNot { it.isGranted(context) } }
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
    ) {
        Text("Нужны разрешения", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
        Spacer(Modifier.height(8.dp))
        Text(
            "Без них не получится пройти осмотр и получить путевой лист.",
            fontSize = 15.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(20.dp))
        AppPermission.entries.forEach { permission ->
            val granted = permission !in missing
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(16.dp))
                    .padding(16.dp),
            ) {
                Text(
                    (if (granted) "✓ " else "• ") + permission.title,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = if (granted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.height(4.dp))
                Text(permission.rationale, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        Spacer(Modifier.height(20.dp))
        PrimaryButton(
            text = if (missing.isEmpty()) "Продолжить" else "Разрешить",
            onClick = {
                val request = AppPermission.ESSENTIAL.filterNot { it.isGranted(context) }
                    .flatMap { it.requestPermissions().toList() }
                if (request.isEmpty()) onPermissionsSatisfied() else launcher.launch(request.toTypedArray())
            },
        )
    }
}
