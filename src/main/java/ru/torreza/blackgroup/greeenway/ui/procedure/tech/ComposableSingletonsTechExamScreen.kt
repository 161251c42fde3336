/*
 * Holds three fixed composable lambdas for the vehicle photo and mileage step: an instruction
 * paragraph, a mileage field label and a kilometre suffix. As object values, each lambda is
 * created once and reused by every caller.
 */
package ru.torreza.blackgroup.greeenway.ui.procedure.tech

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsTechExamScreen {
  internal val intro: @Composable () -> Unit =
    @Composable {
      Text(text = "Сделайте фотографии автомобиля в нужных проекциях и укажите актуальный пробег, чтобы продолжить.", modifier = Modifier.padding(all = 16.dp), color = MaterialTheme.colorScheme.onSurface, lineHeight = 20.sp, fontSize = 14.sp)
    }

  /**
   * The label and suffix set no style of their own, so they take the text style of the component
   * that hosts them.
   */
  internal val mileageLabel: @Composable () -> Unit =
    @Composable {
      Text(text = "Укажите пробег автомобиля")
    }

  internal val kilometresSuffix: @Composable () -> Unit =
    @Composable {
      Text(text = "км")
    }
}
