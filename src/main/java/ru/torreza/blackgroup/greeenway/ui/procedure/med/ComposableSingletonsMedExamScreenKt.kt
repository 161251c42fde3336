package ru.torreza.blackgroup.greeenway.ui.procedure.med

import android.graphics.Bitmap
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared composable lambdas of the med exam screen, created once and reused.
object ComposableSingletonsMedExamScreen {

    // Shows the captured photo cropped to fill, or an empty filler when there is none.
    internal val frozenPhoto: @Composable (Bitmap?) -> Unit = { bmp: Bitmap? ->
            if (bmp != null) {
                // Crop scales the bitmap to cover the whole box and trims the overflow, so the
                // photo keeps its aspect ratio with no letterbox bands.
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // With no bitmap, a filler of the same full size keeps the layout from collapsing
                // while no photo has been taken yet.
                Spacer(modifier = Modifier.fillMaxSize())
            }
        }

    // Animated label text.
    internal val stageTitle: @Composable AnimatedContentScope.(String) -> Unit = { targetState: String ->
            // The text is the animation's target state, so each new label string is what the
            // transition animates to; 17 sp semibold.
            Text(
                text = targetState,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
}
