package ru.torreza.blackgroup.greeenway.ui.main.waybill

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

import ru.torreza.blackgroup.greeenway.core.epl.EplDownloadException
import ru.torreza.blackgroup.greeenway.core.epl.EplStore
import ru.torreza.blackgroup.greeenway.data.remote.dto.WaybillDto

/**
 * Загрузка и показ документа путевого листа во вьюере.
 */
@HiltViewModel
class EplViewModel @Inject constructor(
    private val store: EplStore,
) : ViewModel() {

    /**
     * Kept in Compose state so the viewer recomposes on each change, including every download
     * progress update.
     */
    var state: EplViewerState by mutableStateOf<EplViewerState>(EplViewerState.Hidden)
        private set

    /**
     * Путевой лист и ревизия документа, открытого во вьюере.
     */
    private var shownWaybillId: String? = null
    /**
     * A null revision means the waybill had no document info; the cache and store are still
     * queried with null.
     */
    private var shownRevision: String? = null

    /**
     * Увеличивается, когда показанный документ подменяется новой ревизией.
     */
    private var viewToken = 0

    /** Открывает документ из кэша, а если его там нет — начинает загрузку. */
    fun open(waybill: WaybillDto) {
        // Any open viewer, download or error blocks a second open until close.
        if (state !is EplViewerState.Hidden) return
        val revision = waybill.epl?.revision
        shownWaybillId = waybill.id
        shownRevision = revision

        val cached = store.cached(waybill.id, revision)
        if (cached != null) {
            // A cached hit reuses the current token, so the viewer is not treated as replaced.
            state = EplViewerState.Viewing(cached, viewToken)
            return
        }
        download(waybill)
    }

    /** Повторная загрузка, если она сейчас не идёт. */
    fun retry(waybill: WaybillDto) {
        // A Done, Failed or Viewing state may restart the download; only an active one is skipped.
        if (state is EplViewerState.Downloading) return
        download(waybill)
    }

    /**
     * Если у показанного путевого листа готова новая ревизия документа, подгружает её
     * и обновляет вьюер.
     */
    fun onActiveWaybillChanged(waybill: WaybillDto?) {
        waybill ?: return
        val epl = waybill.epl ?: return
        if (state !is EplViewerState.Viewing) return
        // The check ignores revisions that are not yet ready and updates for any other waybill
        // than the one shown.
        if (!epl.ready || waybill.id != shownWaybillId) return
        if (epl.revision == shownRevision) return

        val revision = epl.revision
        viewModelScope.launch {
            // Failures are dropped here and the old revision stays on screen.
            store.obtain(waybill.id, revision) {}.onSuccess { file ->
                if (state is EplViewerState.Viewing && waybill.id == shownWaybillId) {
                    shownRevision = revision
                    // The token is bumped so the viewer can tell the same Viewing state now holds
                    // a different file.
                    viewToken++
                    state = EplViewerState.Viewing(file, viewToken)
                }
            }
        }
    }

    /** Заранее скачивает готовый документ в кэш. */
    fun prefetch(waybill: WaybillDto) {
        val epl = waybill.epl ?: return
        if (!epl.ready) return
        // The fire-and-forget result is discarded; it only warms the store.
        viewModelScope.launch { store.obtain(waybill.id, epl.revision) {} }
    }

    /**
     * Показывает скачанный документ во вьюере.
     */
    fun revealViewer() {
        // Only a finished download can be revealed; in any other state the call does nothing.
        val done = state as? EplViewerState.Done ?: return
        state = EplViewerState.Viewing(done.file, viewToken)
    }

    fun close() {
        state = EplViewerState.Hidden
        shownWaybillId = null
        shownRevision = null
    }

    fun reset() = close()

    private fun download(waybill: WaybillDto) {
        val revision = waybill.epl?.revision
        shownWaybillId = waybill.id
        shownRevision = revision
        // Progress restarts at 0 before the coroutine begins, so the UI leaves Failed at once.
        state = EplViewerState.Downloading(0f)

        // A viewer closed meanwhile stays closed: the download only warms the cache then.
        viewModelScope.launch {
            store.obtain(waybill.id, revision) { fraction ->
                if (waybill.id == shownWaybillId) state = EplViewerState.Downloading(fraction)
            }.onSuccess { file ->
                if (waybill.id == shownWaybillId) state = EplViewerState.Done(file)
            }.onFailure { throwable ->
                if (waybill.id == shownWaybillId) state = EplViewerState.Failed(messageFor(throwable))
            }
        }
    }

    /**
     * A 404 is taken to mean the document is not ready yet, and any other error as a connection
     * problem.
     */
    private fun messageFor(throwable: Throwable): String =
        if (throwable is EplDownloadException && throwable.code == 404) {
            "Документ ещё формируется. Подождите несколько секунд и попробуйте снова."
        } else {
            "Не удалось загрузить документ. Проверьте соединение и попробуйте снова."
        }
}
