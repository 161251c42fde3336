/*
 * Holds fixed pieces of Compose UI for the waybill screen as lambda values on a singleton, so
 * callers pass the same instances as content slots. The vehicle and subscription notices share one
 * layout: an icon, a 12 dp gap, and a column with a bold title over a smaller explanation. The
 * empty-waybill placeholder stacks a tinted circular icon over centered text. The other lambdas
 * have receivers that limit where they may be called: RowScope for button labels and
 * AnimatedVisibilityScope for the expand hint.
 */
package ru.torreza.blackgroup.greeenway.ui.main.waybill

import ru.torreza.blackgroup.greeenway.ui.notifications.ReviewAmber
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CardMembership
import androidx.compose.material.icons.rounded.Description
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletons {
    /**
     * Notice that no vehicle is linked. It explains that a waybill needs an active vehicle and
     * directs the driver to the branch manager. Colors other than the icon tint are read from
     * MaterialTheme when composed, so they follow the current theme.
     */
    internal val noVehicleNotice: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With a null contentDescription, screen readers skip the icon and rely on the title.
            // The tint comes from ReviewAmber, not from the color scheme.
            Icon(
                imageVector = Icons.Rounded.WarningAmber,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = ReviewAmber
            )
            Spacer(Modifier.width(12.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Нет привязанного автомобиля",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
                // The explanation uses onSurfaceVariant at 13 sp with an 18 sp line height.
                // subscriptionNeededNotice repeats this style pair.
                Text(
                    text = "Получить путевой лист можно только с активным ТС. Обратитесь к менеджеру филиала.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }

    /**
     * Shown when there is no active waybill. It says the driver needs one to go on the line,
     * obtained after a medical check and a photo inspection of the car.
     */
    internal val noWaybillPlaceholder: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A 64 dp circle filled with primary at 14% alpha. The 34 dp icon is centered inside,
            // leaving a (64 − 34) / 2 = 15 dp ring on each side.
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .background(
                        color = MaterialTheme.colorScheme.primary.copy(alpha = 0.14f),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Rounded.Description,
                    contentDescription = null,
                    modifier = Modifier.size(34.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            Spacer(Modifier.height(16.dp))
            // The column centers only each child's box, so textAlign Center is what centers the
            // wrapped lines inside the text.
            Text(
                text = "Активного путевого листа нет",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Чтобы выйти на линию, получите путевой лист — пройдите медицинский осмотр и фотоконтроль автомобиля.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        }
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so this lambda can be
     * passed directly as the label of a waybill-history button.
     */
    internal val historyButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "История путевых листов",
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * This can only run inside AnimatedVisibility content, so the "tap to expand" hint appears and
     * disappears with that animation. fillMaxWidth lets the centered alignment span the full
     * width.
     */
    internal val expandHint: @Composable AnimatedVisibilityScope.() -> Unit = {
        Text(
            text = "Нажмите, чтобы развернуть",
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
    }

    /**
     * Notice that an active subscription is required, pointing to the wallet or a manager. Its
     * layout copies noVehicleNotice line for line, so spacing changes made to one do not reach the
     * other.
     */
    internal val subscriptionNeededNotice: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tinted with the theme's primary color, unlike the amber icon in noVehicleNotice.
            Icon(
                imageVector = Icons.Rounded.CardMembership,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(12.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Нужна активная подписка",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "Получить путевой лист можно по активной подписке. Оформите подписку в кошельке или обратитесь к менеджеру.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }

    /**
     * Label for the close-waybill button. It sets no color, so it takes the button's content
     * color.
     */
    internal val closeWaybillButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Закрыть путевой лист")
    }

    /**
     * Label for the show-points button, styled by the enclosing button in the same way.
     */
    internal val showPointsButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Показать пункты")
    }
}
