package ru.torreza.blackgroup.greeenway.core.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import ru.torreza.blackgroup.greeenway.R

/** Каналы системных уведомлений приложения. */
object NotificationChannels {
    const val EXAM_UPLOAD = "exam_upload"
    const val SUBSCRIPTION_EXPIRY = "subscription_expiry"
    const val WAYBILL_EXPIRY = "waybill_expiry"

    /** Создаёт каналы; повторный вызов ничего не меняет. */
    fun ensure(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannels(
            listOf(
                NotificationChannel(EXAM_UPLOAD, "Отправка осмотров", NotificationManager.IMPORTANCE_LOW),
                NotificationChannel(SUBSCRIPTION_EXPIRY, "Подписка", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel(WAYBILL_EXPIRY, "Путевой лист", NotificationManager.IMPORTANCE_HIGH),
            ),
        )
    }
}

/** Показывает напоминание; без [sound] — беззвучно. Без разрешения на уведомления — ничего. */
fun postReminderNotification(
    context: Context,
    channelId: String,
    notifId: Int,
    title: String,
    body: String,
    sound: Boolean,
) {
    NotificationChannels.ensure(context)
    val notification = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_stat_greenway)
        .setContentTitle(title)
        .setContentText(body)
        .setStyle(NotificationCompat.BigTextStyle().bigText(body))
        .setAutoCancel(true)
        .setSilent(!sound)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .build()
    runCatching { NotificationManagerCompat.from(context).notify(notifId, notification) }
}

/** Напоминание о сроке путевого листа, запланированное WaybillExpiryScheduler. */
class ExpiryNotificationWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        postReminderNotification(
            applicationContext,
            NotificationChannels.WAYBILL_EXPIRY,
            inputData.getInt("notif_id", 0),
            inputData.getString("title").orEmpty(),
            inputData.getString("body").orEmpty(),
            inputData.getBoolean("sound", true),
        )
        return Result.success()
    }
}
