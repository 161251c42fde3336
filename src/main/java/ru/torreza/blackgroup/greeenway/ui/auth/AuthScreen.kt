package ru.torreza.blackgroup.greeenway.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.torreza.blackgroup.greeenway.BuildConfig
import ru.torreza.blackgroup.greeenway.ui.auth.components.PhoneField
import ru.torreza.blackgroup.greeenway.ui.auth.components.PhoneVisualTransformation
import ru.torreza.blackgroup.greeenway.ui.components.BrandLogo
import ru.torreza.blackgroup.greeenway.ui.components.BuildFooter
import ru.torreza.blackgroup.greeenway.ui.components.PrimaryButton
import ru.torreza.blackgroup.greeenway.ui.components.SupportContactList

/** Вход: телефон → PIN, смена PIN, согласие с политикой, контакты поддержки. */
@Composable
fun AuthScreen(
    state: AuthUiState,
    onPhoneChanged: (String) -> Unit,
    onSubmitPhone: () -> Unit,
    onPinDigit: (Char) -> Unit,
    onPinBackspace: () -> Unit,
    onBackToPhone: () -> Unit,
    onAcceptPolicy: () -> Unit,
    onOpenSupport: () -> Unit,
    onCloseSupport: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        BrandLogo()
        Spacer(Modifier.height(32.dp))
        when (state.stage) {
            AuthStage.PHONE -> {
                Title("Вход для водителя", "Введите номер телефона")
                PhoneField(
                    digits = state.phone,
                    onDigitsChange = onPhoneChanged,
                    onDone = onSubmitPhone,
                    enabled = !state.loading,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(20.dp))
                PrimaryButton("Далее", onSubmitPhone, enabled = state.isPhoneValid, loading = state.loading)
                TextButton(onClick = onOpenSupport, content = CONTACT_SUPPORT_LABEL)
            }
            AuthStage.PIN -> {
                val shown = PhoneVisualTransformation().filter(AnnotatedString(state.phone))
                Title("Введите PIN-код", "+7 ${shown.text.text}")
                PinEntry(state.pin.length, state.loading, onPinDigit, onPinBackspace)
                TextButton(onClick = onBackToPhone, content = CHANGE_NUMBER_LABEL)
            }
            AuthStage.SET_PIN -> {
                if (state.confirmingNewPin) {
                    Title("Повторите новый PIN", "Введите его ещё раз")
                    PinEntry(state.newPinConfirm.length, state.loading, onPinDigit, onPinBackspace)
                } else {
                    Title("Придумайте новый PIN", "Четыре цифры, не совпадающие с текущим")
                    PinEntry(state.newPin.length, state.loading, onPinDigit, onPinBackspace)
                }
            }
            AuthStage.POLICY -> {
                Title("Политика конфиденциальности", null)
                PolicyText()
                Spacer(Modifier.height(20.dp))
                PrimaryButton("Принимаю", onAcceptPolicy, loading = state.loading)
            }
            AuthStage.SUPPORT -> {
                Title("Поддержка", "Свяжитесь с нами удобным способом")
                SupportContactList(Modifier.fillMaxWidth())
                Spacer(Modifier.height(12.dp))
                TextButton(onClick = onCloseSupport, content = BACK_TO_LOGIN_LABEL)
            }
        }
        Spacer(Modifier.height(24.dp))
        BuildFooter()
    }
}

@Composable
private fun Title(title: String, subtitle: String?) {
    Text(title, fontSize = 24.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
    if (subtitle != null) {
        Spacer(Modifier.height(6.dp))
        Text(subtitle, fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
    }
    Spacer(Modifier.height(24.dp))
}

/** Четыре точки (заполнено [filled]) и цифровая клавиатура. */
@Composable
private fun PinEntry(filled: Int, loading: Boolean, onDigit: (Char) -> Unit, onBackspace: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
        repeat(PIN_LENGTH) { i ->
            val color = if (i < filled) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
            Box(Modifier.size(16.dp).background(color, CircleShape))
        }
    }
    Spacer(Modifier.height(28.dp))
    Box(Modifier.height(24.dp)) {
        if (loading) CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.5.dp)
    }
    Spacer(Modifier.height(12.dp))
    val rows = listOf("123", "456", "789", " 0<")
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        rows.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                row.forEach { key ->
                    val label = when (key) {
                        '<' -> "⌫"
                        ' ' -> ""
                        else -> key.toString()
                    }
                    Box(
                        modifier = Modifier
                            .size(72.dp)
                            .background(
                                if (key == ' ') MaterialTheme.colorScheme.background else MaterialTheme.colorScheme.surfaceVariant,
                                CircleShape,
                            )
                            .clickable(enabled = key != ' ' && !loading) {
                                if (key == '<') onBackspace() else onDigit(key)
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(label, fontSize = 26.sp, color = MaterialTheme.colorScheme.onSurface)
                    }
                }
            }
        }
    }
}

/** Текст согласия со ссылками на документы; ссылки открываются в браузере. */
@Composable
private fun PolicyText() {
    val uriHandler = LocalUriHandler.current
    val open = AuthLinkInteractionListener { link -> (link as? LinkAnnotation.Url)?.let { uriHandler.openUri(it.url) } }
    val styles = TextLinkStyles(SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold))
    val base = BuildConfig.BASE_URL.trimEnd('/')
    val text = buildAnnotatedString {
        append("Чтобы продолжить, примите ")
        withLink(LinkAnnotation.Url("$base/docs/privacy-policy", styles, open)) {
            append("политику конфиденциальности")
        }
        append(" и дайте ")
        withLink(LinkAnnotation.Url("$base/docs/personal-data", styles, open)) {
            append("согласие на обработку персональных данных")
        }
        append(". Данные нужны для медосмотра, фотоконтроля и оформления путевого листа.")
    }
    Text(text, fontSize = 15.sp, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center)
}

internal const val PIN_LENGTH = 4
