package ru.torreza.blackgroup.greeenway.core.notifications

import android.content.Context
import android.media.MediaPlayer
import dagger.hilt.android.qualifiers.ApplicationContext
import ru.torreza.blackgroup.greeenway.R
import javax.inject.Inject

/** Короткий звук нового уведомления по его важности. */
class NotificationSoundPlayer @Inject constructor(@ApplicationContext private val context: Context) {

    fun play(severity: BannerSeverity) {
        val res = when (severity) {
            BannerSeverity.ERROR -> R.raw.notify_error
            BannerSeverity.WARNING -> R.raw.notify_warning
            BannerSeverity.INFO -> R.raw.notify_info
        }
        val player = MediaPlayer.create(context, res) ?: return
        player.setOnCompletionListener { it.release() }
        player.start()
    }
}
