/*
 * Supplies the works screen with paged works for the current query, a count that starts at 0, and
 * draw events. Each new query cancels the previous repository flow, and cachedIn keeps the loaded
 * pages across new collections.
 */
package com.syvalio.pixel.coloring.ui.works

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import dagger.hilt.android.lifecycle.HiltViewModel
import data.AppPreferences
import data.PixelRepository
import events.DrawEvent
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import sharing.SIFE

@HiltViewModel
class WorksViewModel @Inject constructor(
    repository: PixelRepository,
    appPreferences: AppPreferences
) : ViewModel() {

    /**
     * Conflated: while no one collects, only the newest event waits.
     */
    private val eventChannel = Channel<DrawEvent>(Channel.CONFLATED)
    val drawEvents = eventChannel.receiveAsFlow()

    val preferencesState = appPreferences.countFlow()
        .stateIn(viewModelScope, SIFE, 0)

    val uiState = appPreferences.queryFlow()
        .flatMapLatest { repository.works(it) }
        .cachedIn(viewModelScope)
}
